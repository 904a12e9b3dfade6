/*
 * Checks the options screen of an auto-respond rule. A rule with one saved parameter is stored and
 * passed to RuleOptionsActivity as a ParcelableRule extra, and the screen is built and then
 * re-created before any checks. The list rows show each option's title and value. The expiration
 * row opens a single-choice dialog with the current value checked, and picking another entry
 * writes locator_expiration to the stored rule while share_location_with stays as it was.
 */
package co.dorlevo.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import co.dorlevo.android.R;
import co.dorlevo.android.data.ParcelableRule;
import co.dorlevo.android.data.Rule;
import co.dorlevo.android.database.RuleModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A rule's options screen shows each option's value; a choice in its dialog is saved. */
@RunWith(RobolectricTestRunner.class)
public class RuleOptionsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * getChildAt counts laid-out children, so this reads only rows that are currently on screen.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowValuesWithUnitsAndAChoiceIsSavedToTheRule() throws Exception {
        RuleModel rules = new RuleModel(DorleVoApplication.getApplicationComponent().database());
        Rule rule = new Rule.Builder().setType(Rule.RULE_TYPE_AUTO_RESPOND_SMS).setUserId("u1").create();
        rules.create(rule);
        rules.saveRuleParameter(rule.id, "share_location_with", "friends");
        // The rule is reread after the parameter is saved, so the extra is built from the stored
        // state.
        rule = rules.read(rule.id);

        Intent intent = new Intent(app, RuleOptionsActivity.class).putExtra("rule", new ParcelableRule(rule));
        // A screen re-created (as on rotation) shows its options once.
        RuleOptionsActivity activity = Robolectric.buildActivity(RuleOptionsActivity.class, intent).setup().recreate().get();
        // Drains the main looper so work posted during creation and re-creation has run before the
        // views are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // One child means the re-created screen did not add its options content a second time.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.optionsContent)).getChildCount());

        assertEquals(app.getString(R.string.rule_title_auto_respond_sms), activity.toolBarLayout.getTitle().toString());
        assertEquals(app.getString(R.string.rule_description_auto_respond_sms), activity.ruleDescription.getText().toString());
        assertNotNull(activity.ruleImage.getDrawable());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getChildCount());
        assertEquals(app.getString(R.string.rule_option_share_location_with), text(list, 0, android.R.id.text1));
        assertEquals("friends", text(list, 0, android.R.id.text2));
        assertEquals(app.getString(R.string.rule_option_locator_expiration), text(list, 1, android.R.id.text1));
        // No locator_expiration was saved, so 15 minutes is the value this screen shows when none
        // is stored.
        assertEquals("15 minutes", text(list, 1, android.R.id.text2));

        list.getChildAt(1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        // There are five choices, with 15 minutes at index 1; index 1 is also the checked item,
        // matching the value shown in the row.
        assertEquals(5, choices.getAdapter().getCount());
        assertEquals("15 minutes", choices.getAdapter().getItem(1).toString());
        assertEquals(1, choices.getCheckedItemPosition());
        // Picks position 3; the saved 30 and the "30 minutes" label checked below pin which entry
        // sits there.
        choices.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();

        // assertEquals boxes 30 to an Integer, so the parameter must come back as an Integer, not
        // as a String or a Long.
        assertEquals(30, rules.read(rule.id).getParameter("locator_expiration"));
        assertEquals("friends", rules.read(rule.id).getParameter("share_location_with"));
        // The row updates in place without the screen being reopened.
        assertEquals("30 minutes", text(list, 1, android.R.id.text2));
    }
}
