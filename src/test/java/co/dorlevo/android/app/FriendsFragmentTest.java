/*
 * Tests the Friends page, tab 1 of the signed-in main screen. A fake contacts provider is
 * registered for the contacts authority, and the page's ACTION_PICK result is answered with a URI
 * that this provider resolves. The test then checks row order and text, duplicate picks, the empty
 * view, and removal through a confirmation dialog. Finally it detaches and reattaches the page to
 * check that the old list's adapter no longer receives changes.
 */
package co.dorlevo.android.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import co.dorlevo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Friends come from a picked contact, show live, and go on long-press + Yes. */
@RunWith(RobolectricTestRunner.class)
public class FriendsFragmentTest {
    /** The device's contacts: one phone row per contact id, named as the test last set it. */
    public static class Contacts extends ContentProvider {
        /**
         * Read on every query, so each pick shows whatever name the test stored just before it.
         */
        static String name;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the projection, selection and order, and always returns exactly one row. That
         * row's contact id is the last segment of the URI: a query for ".../7" gives id "7", the
         * current name and no photo.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.PHOTO_URI});
            cursor.addRow(new Object[] {uri.getLastPathSegment(), name, null});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clicks Add and checks that the page asked to pick from Phone.CONTENT_URI. It then returns
     * RESULT_OK with the data Phone.CONTENT_URI/<contactId>, which the fake provider answers.
     */
    private void pick(Activity activity, View addButton, String contactId) {
        addButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // receiveResult finds the waiting request by this same intent, so the popped request is
        // handed back to it unchanged.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals(Phone.CONTENT_URI, request.intent.getData());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, contactId)));
        // Lets the result handling and the list update run before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses a row and answers the removal dialog; returns its message. */
    private static String longPressAnd(View row, int button) {
        row.performLongClick();
        // The newest alert dialog is the removal confirmation the long-press just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void pickedContactsAreListedByNameAddedOnceAndLongPressYesRemovesThem() {
        // Registered before launch so that every query the page makes reaches the fake provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivityTest.signIn(app);
        MainActivity activity = MainActivityTest.launch(app, null);
        // "android:switcher:<pager id>:<position>" is the tag a FragmentPagerAdapter gives its
        // pages, and position 1 is Friends.
        ViewGroup root = (ViewGroup) activity.getFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
        RecyclerView list = root.findViewById(R.id.friends_recycler);
        View add = root.findViewById(R.id.addContactButton);
        // Child 1 of the page's root is the view shown when there are no friends.
        View noFriends = root.getChildAt(1);
        assertEquals(View.VISIBLE, noFriends.getVisibility());

        // Three picks: contact 3 "Zed", then contact 7 twice with different case. The second pick
        // of 7 adds no row, so two rows remain.
        for (String[] picked : new String[][] {{"3", "Zed"}, {"7", "ann lee"}, {"7", "Ann Lee"}}) {
            Contacts.name = picked[1];
            pick(activity, add, picked[0]);
        }
        assertEquals(2, list.getChildCount());
        // Row 0 is Ann Lee, ahead of Zed, so rows follow name order. Child 1 holds the initial
        // "A", and child 2 holds the name in the casing of the later pick.
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertEquals("A", ((TextView) row.getChildAt(1)).getText().toString());
        assertEquals("Ann Lee", ((TextView) row.getChildAt(2)).getText().toString());
        assertEquals(View.GONE, noFriends.getVisibility());

        // No keeps the friend: the list still has two rows.
        longPressAnd(row, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, list.getChildCount());
        // Yes removes the friend, and the dialog message names them.
        assertEquals("Remove Ann Lee from your friends?", longPressAnd(row, DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, list.getChildCount());
        // Zed is still listed, so the empty view stays hidden.
        assertEquals(View.GONE, noFriends.getVisibility());
        // Removing the last friend brings the empty view back.
        longPressAnd(list.getChildAt(0), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, noFriends.getVisibility());

        // A new view of the page lets the old list's live query go.
        RecyclerView.Adapter<?> old = list.getAdapter();
        Fragment page = activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        // commitNow applies the detach and attach at once, which builds a new view and list for
        // the same fragment.
        activity.getFragmentManager().beginTransaction().detach(page).attach(page).commitNow();
        Contacts.name = "Cleo";
        pick(activity, page.getView().findViewById(R.id.addContactButton), "9");
        assertEquals(1, ((RecyclerView) page.getView().findViewById(R.id.friends_recycler)).getChildCount());
        // The old adapter was empty and stays empty after Cleo is added, so it no longer follows
        // the data.
        assertEquals(0, old.getItemCount());
    }
}
