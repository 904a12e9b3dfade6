/*
 * Supplies the main screen's pages. getCount is the length of titleIds (three); getItem maps
 * position 0 to the rules page, 1 to the friends page and any other position to MoreFragment;
 * getPageTitle looks up the localized title at the same position.
 */
package co.dorlevo.android.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;
import android.text.SpannableString;

import co.dorlevo.android.R;

public class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * Both arrays are indexed by page position, and titleIds alone sets the page count; a position
     * past the end of either array throws ArrayIndexOutOfBoundsException in getPageTitle.
     */
    private final int[] titleIds = {R.string.tabTitleRules, R.string.tabTitleFriends, R.string.tabTitleProfile};
    private final int[] imageIds = {R.drawable.ic_list_white_24dp, R.drawable.ic_person_white_24dp, R.drawable.ic_person_white_24dp};

    Context context;

    public MainPagerAdapter(FragmentManager mgr, Context cont) {
        super(mgr);
        context = cont;
    }

    @Override
    public int getCount() {
        return titleIds.length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = RulesFragment.newInstance(position);
                break;

            case 1:
                fragment = FriendsFragment.newInstance(position);
                break;

            default:
                fragment = MoreFragment.newInstance(position);
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        context.getResources().getDrawable(imageIds[position]);
        String title = context.getResources().getString(titleIds[position]);
        SpannableString sb = new SpannableString(title.toUpperCase());

        return title;
    }
}
