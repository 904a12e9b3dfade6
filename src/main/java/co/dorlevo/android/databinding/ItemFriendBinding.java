/*
 * Binds one friend row: name text, a photo image, and a text icon used when there is no photo. The
 * Friend is a plain variable that is never observed. A change inside the same Friend therefore
 * shows only after setFriend or invalidateAll is called again. With a photo, the image is VISIBLE
 * and the text icon is GONE with empty text. Without one, the image is INVISIBLE and the text icon
 * shows the upper-cased first letter of the name.
 */
package co.dorlevo.android.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import co.dorlevo.android.BR;

public class ItemFriendBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because all four views carry bindings and are found by their layout tags rather than by
     * id.
     */
    private static final android.util.SparseIntArray sViewsWithIds = null;
    public final android.widget.ImageView contactImageIcon;
    public final android.widget.TextView contactTextIcon;
    public final android.widget.TextView friendName;
    public final android.widget.RelativeLayout layout;
    private co.dorlevo.android.data.Friend mFriend;

    // 0x1: friend changed, 0x2: invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ItemFriendBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 0 observed objects, matching onFieldChange, which never reports a change.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.contactImageIcon = (android.widget.ImageView) bindings[1];
        this.contactImageIcon.setTag(null);
        this.contactTextIcon = (android.widget.TextView) bindings[2];
        this.contactTextIcon.setTag(null);
        this.friendName = (android.widget.TextView) bindings[3];
        this.friendName.setTag(null);
        // Slot 0 is the root layout; slots 1 to 3 are the two icons and the name.
        this.layout = (android.widget.RelativeLayout) bindings[0];
        this.layout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
            // friend is the only variable this layout accepts. Any other id returns false.
            case BR.friend :
                setFriend((co.dorlevo.android.data.Friend) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setFriend(co.dorlevo.android.data.Friend Friend) {
        // There is no updateRegistration, since the Friend is not observed.
        this.mFriend = Friend;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }
    public co.dorlevo.android.data.Friend getFriend() {
        return mFriend;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is registered, so there is never a change to act on.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean logicalNotHasPhoto = false;
        boolean friendHasPhoto = false;
        int contactTextIconVISIBLEContactTextIconGONE = 0;
        int contactImageIconVISIBLEContactImageIconINVISIBLE = 0;
        co.dorlevo.android.data.Friend friend = mFriend;
        java.lang.String friendNameSubstringToUpperCase = null;
        boolean hasPhoto = false;
        java.lang.String friendNameSubstring = null;
        java.lang.String friendName =  null;
        java.lang.String contactTextIconText = null;

        if ((dirtyFlags & 0x3L) != 0) {
                // A null friend leaves hasPhoto false and the name null. The image becomes
                // INVISIBLE, the text icon VISIBLE with null text, and the name text null.
                if (friend != null) {
                    friendHasPhoto = friend.hasPhoto();
                    hasPhoto = friend.hasPhoto();
                    friendName = friend.getName();
                }

            if((dirtyFlags & 0x3L) != 0) {
                if(friendHasPhoto) {
                        // Bits 0x10 to 0x40 only record branches. Of these, only 0x80, set when
                        // there is no photo, is tested later, where it gates building the initial.
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }

                contactImageIconVISIBLEContactImageIconINVISIBLE = ((friendHasPhoto) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            boolean logicalNotFriendHasPhoto = !friendHasPhoto;
            logicalNotHasPhoto = !hasPhoto;
            if((dirtyFlags & 0x3L) != 0) {
                if(logicalNotFriendHasPhoto) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(logicalNotHasPhoto) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }

                contactTextIconVISIBLEContactTextIconGONE = ((logicalNotFriendHasPhoto) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Example: name "ana" without a photo sets 0x80, so the substring is "a" and the icon text
        // "A". With a photo 0x40 is set instead, the substring is skipped and the text is "".
        if ((dirtyFlags & 0x80L) != 0) {
                // Without a photo the icon shows the upper-cased first letter of the name
                if (friendName != null && !friendName.isEmpty()) {
                    friendNameSubstring = friendName.substring(0, 1);
                }
                if (friendNameSubstring != null) {
                    friendNameSubstringToUpperCase = friendNameSubstring.toUpperCase();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
                contactTextIconText = logicalNotHasPhoto ? friendNameSubstringToUpperCase : "";
        }
        if ((dirtyFlags & 0x3L) != 0) {
                // INVISIBLE keeps the image's space in the layout, while GONE on the text icon
                // removes it from layout.
                this.contactImageIcon.setVisibility(contactImageIconVISIBLEContactImageIconINVISIBLE);
                this.contactTextIcon.setText(contactTextIconText);
                this.contactTextIcon.setVisibility(contactTextIconVISIBLEContactTextIconGONE);
                this.friendName.setText(friendName);
        }
    }
    public static ItemFriendBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ItemFriendBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ItemFriendBinding>inflate(inflater, co.dorlevo.android.R.layout.item_friend, root, attachToRoot, bindingComponent);
    }
    public static ItemFriendBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ItemFriendBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(co.dorlevo.android.R.layout.item_friend, null, false), bindingComponent);
    }
    public static ItemFriendBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ItemFriendBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Only a view tagged as the item_friend layout root is accepted; any other view throws.
        if (!"layout/item_friend_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemFriendBinding(bindingComponent, view);
    }
}
