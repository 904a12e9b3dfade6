package android.databinding;

/**
 * Maps the app's data-binding layouts to their binding classes, for DataBindingUtil.
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    public android.databinding.ViewDataBinding getDataBinder(android.databinding.DataBindingComponent bindingComponent, android.view.View view, int layoutId) {
        switch(layoutId) {
                case co.dorlevo.android.R.layout.fragment_friends:
                    return co.dorlevo.android.databinding.FragmentFriendsBinding.bind(view, bindingComponent);
                case co.dorlevo.android.R.layout.item_friend:
                    return co.dorlevo.android.databinding.ItemFriendBinding.bind(view, bindingComponent);
        }
        return null;
    }

    // No layout of the app has a merge root, so none binds several root views.
    android.databinding.ViewDataBinding getDataBinder(android.databinding.DataBindingComponent bindingComponent, android.view.View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch(tag) {
            case "layout/fragment_friends_0":
                return co.dorlevo.android.R.layout.fragment_friends;
            case "layout/item_friend_0":
                return co.dorlevo.android.R.layout.item_friend;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    private static class InnerBrLookup {
        static String[] sKeys = new String[]{
            "_all"
            ,"friend"
            ,"integer"
            ,"numberOfFriends"};
    }
}
