/*
 * Binds the friends fragment layout to an observable friend count held in a BindableInteger. The
 * binding shows the text view only while the count is 0. Setting the count, or a property change
 * the count reports, ORs a bit into mDirtyFlags and requests a rebind. executeBindings later takes
 * and clears those bits under the object lock, then updates the view. The static inflate and bind
 * overloads create instances, and bind accepts only a view whose tag names this layout.
 */
package co.dorlevo.android.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import co.dorlevo.android.BR;
import co.dorlevo.android.R;

public class FragmentFriendsBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views without binding expressions, located by id into slots 2 and 3 of the bindings array.
     * Slot 0 is the root frame and slot 1 the text view, making the 4 slots passed to mapBindings.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.friends_recycler, 2);
        sViewsWithIds.put(R.id.addContactButton, 3);
    }
    public final android.support.design.widget.FloatingActionButton addContactButton;
    public final android.support.v7.widget.RecyclerView friendsRecycler;
    private final android.widget.FrameLayout mboundView0;
    public final android.widget.TextView textView;
    private co.dorlevo.android.app.BindableInteger mNumberOfFriends;

    // 0x1: numberOfFriends changed, 0x2: its value field changed, 0x4: invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentFriendsBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The final 1 is the number of observed objects; the count uses local field id 0.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.addContactButton = (android.support.design.widget.FloatingActionButton) bindings[3];
        this.friendsRecycler = (android.support.v7.widget.RecyclerView) bindings[2];
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clears the tag once mapBindings has found the view.
        this.mboundView0.setTag(null);
        this.textView = (android.widget.TextView) bindings[1];
        this.textView.setTag(null);
        setRootTag(root);
        // Ensures the first executeBindings applies the visibility even when no count has been
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so every earlier bit is replaced by the invalidate-all
                // bit.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            // numberOfFriends is the only variable this layout accepts. Any other id returns false.
            case BR.numberOfFriends :
                setNumberOfFriends((co.dorlevo.android.app.BindableInteger) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setNumberOfFriends(co.dorlevo.android.app.BindableInteger NumberOfFriends) {
        // Moves the change listener to the new object under local id 0, so its later property
        // changes arrive through onFieldChange.
        updateRegistration(0, NumberOfFriends);
        this.mNumberOfFriends = NumberOfFriends;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }
    public co.dorlevo.android.app.BindableInteger getNumberOfFriends() {
        return mNumberOfFriends;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Id 0 is the only one registered; any other id returns false and triggers no
                // rebind.
                return onChangeNumberOfFriends((co.dorlevo.android.app.BindableInteger) object, fieldId);
        }
        return false;
    }
    private boolean onChangeNumberOfFriends(co.dorlevo.android.app.BindableInteger NumberOfFriends, int fieldId) {
        // Field ids other than _all and integer return false and cause no rebind.
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case BR.integer: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Taking and zeroing under the lock means a change made while binding runs sets fresh
            // bits and gets its own later pass.
            mDirtyFlags = 0;
        }
        co.dorlevo.android.app.BindableInteger numberOfFriends = mNumberOfFriends;
        int textViewVISIBLETextViewGONE = 0;
        java.lang.Integer numberOfFriendsGetInteger = null;

        if ((dirtyFlags & 0x7L) != 0) {
                // Re-registers on each pass so the listener follows the object currently held.
                updateRegistration(0, numberOfFriends);

                if (numberOfFriends != null) {
                    numberOfFriendsGetInteger = numberOfFriends.getInteger();
                }

            boolean numberOfFriendsGetIntegerIntEq0 = numberOfFriendsGetInteger.intValue() == 0;
            if((dirtyFlags & 0x7L) != 0) {
                if(numberOfFriendsGetIntegerIntEq0) {
                        // Bits 0x8 and 0x10 only record the branch taken. The view update below
                        // tests just 0x7, so they change nothing here.
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }

                // The empty-list text is shown only when there are no friends
                textViewVISIBLETextViewGONE = ((numberOfFriendsGetIntegerIntEq0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // Example: a count of 0 gives VISIBLE and a count of 3 gives GONE.
            this.textView.setVisibility(textViewVISIBLETextViewGONE);
        }
    }
    public static FragmentFriendsBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentFriendsBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<FragmentFriendsBinding>inflate(inflater, co.dorlevo.android.R.layout.fragment_friends, root, attachToRoot, bindingComponent);
    }
    public static FragmentFriendsBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentFriendsBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent, then goes through bind, which checks the root tag.
        return bind(inflater.inflate(co.dorlevo.android.R.layout.fragment_friends, null, false), bindingComponent);
    }
    public static FragmentFriendsBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentFriendsBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Data binding tags the root of the layout with this value. Binding any other view throws
        // instead of casting the wrong views.
        if (!"layout/fragment_friends_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentFriendsBinding(bindingComponent, view);
    }
}
