/*
 * Stores two rules, launches MainActivity signed in and finds RulesFragment as page 0 of the
 * pager, using the tag FragmentPagerAdapter gives its pages. The test checks row order, titles,
 * the image and the switch states. It then toggles the disabled rule's switch and reads both rules
 * back from the database. Finally it taps the first row and inspects the intent of the activity
 * that was started.
 */
package co.dorlevo.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import co.dorlevo.android.R;
import co.dorlevo.android.data.ParcelableRule;
import co.dorlevo.android.data.Rule;
import co.dorlevo.android.database.RuleModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Rules tab lists the stored rules; the switch saves enabled; a tap opens the rule. */
@RunWith(RobolectricTestRunner.class)
public class RulesFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads a TextView inside one row of the rules list.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowEachRuleTheSwitchSavesEnabledAndATapOpensTheRule() throws Exception {
        MainActivityTest.signIn(app);
        RuleModel rules = new RuleModel(DorleVoApplication.getApplicationComponent().database());
        // Stored newest first: the list goes by createdAt.
        Rule outgoing = new Rule.Builder().setType(Rule.RULE_TYPE_OUTGOING_SMS).setUserId("u1").create();
        Rule autoRespond = new Rule.Builder().setType(Rule.RULE_TYPE_AUTO_RESPOND_SMS).setUserId("u1")
                .setEnabled(false).create();
        // autoRespond is the newer rule by one and is stored first. outgoing still appears first,
        // which shows the list sorts by ascending createdAt and not by insertion order.
        autoRespond.createdAt = outgoing.createdAt + 1;
        rules.create(autoRespond);
        rules.create(outgoing);

        MainActivity activity = MainActivityTest.launch(app, null);
        // The tag has the form android:switcher:<pager id>:<position>, so this finds the fragment
        // at position 0.
        RulesFragment fragment = (RulesFragment) activity.getFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        ListView list = fragment.listView;
        // One row per stored rule.
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        assertEquals(app.getString(R.string.rule_title_outgoing_sms), text(first, R.id.ruleTitle));
        assertEquals(app.getString(R.string.rule_description_outgoing_sms), text(first, R.id.ruleDescription));
        assertEquals(app.getString(R.string.rule_title_auto_respond_sms), text(second, R.id.ruleTitle));
        assertNotNull(((ImageView) second.findViewById(R.id.ruleImage)).getDrawable());
        assertTrue(((SwitchCompat) first.findViewById(R.id.ruleSwitch)).isChecked());
        SwitchCompat secondSwitch = second.findViewById(R.id.ruleSwitch);
        assertFalse(secondSwitch.isChecked());

        // Clicking the second row's switch turns autoRespond on.
        secondSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rules.read(autoRespond.id).enabled);
        // outgoing is checked as well, so a toggle on one row cannot be writing to the other rule.
        assertTrue(rules.read(outgoing.id).enabled);

        // getItemIdAtPosition supplies the adapter's id, so the listener gets the same id a real
        // tap would give it.
        list.performItemClick(first, 0, list.getItemIdAtPosition(0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RuleOptionsActivity.class.getName(), next.getComponent().getClassName());
        // The rule travels as a ParcelableRule extra named "rule", the same form
        // RuleOptionsActivityTest passes to the screen.
        assertEquals(outgoing.id, ((ParcelableRule) next.getParcelableExtra("rule")).getRule().id);
    }
}
