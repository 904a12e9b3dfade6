/*
 * Checks that the About screen shows the version text "1.0 (1)" and that clicking each of its
 * three rows starts an ACTION_VIEW intent carrying that row's URI string. The custom-tabs action
 * is declared unbindable before the activity is built, so the connection attempt made during setup
 * already sees it.
 */
package co.dorlevo.android.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.customtabs.CustomTabsService;
import android.widget.TextView;

import co.dorlevo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** About shows the version the app stored at start, and its rows open their pages. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void showsTheStoredVersionAndRowsOpenTheirUris() {
        // A device without a custom-tabs browser: the binding fails and the rows open plain views.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Runs the main-thread work queued during setup before the version text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.0 (1)", ((TextView) activity.findViewById(R.id.version)).getText().toString());

        // The two arrays are matched by index: clicking rows[0], the privacy row, must open the
        // string uris[0], uriPrivacy.
        int[] rows = {R.id.privacyItem, R.id.termsItem, R.id.openSourceItem};
        int[] uris = {R.string.uriPrivacy, R.string.uriTerms, R.string.uriOpenSource};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The shadow removes the intent it returns, so each pass sees only the start caused by
            // its own click.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(activity.getString(uris[i]), opened.getDataString());
        }
    }
}
