package co.dorlevo.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Parcel;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParcelableRuleTest {
    private static Rule roundTrip(Rule rule) {
        Parcel parcel = Parcel.obtain();
        try {
            new ParcelableRule(rule).writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Rule read = ParcelableRule.CREATOR.createFromParcel(parcel).getRule();
            // Everything written is read back, in the same order.
            assertEquals(0, parcel.dataAvail());
            return read;
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void aRuleSurvivesAParcelWithItsNulls() {
        Rule rule = new Rule();
        rule.id = "rule-1";
        rule.userId = "user-1";
        rule.type = Rule.RULE_TYPE_AUTO_RESPOND_SMS;
        rule.enabled = false;
        rule.createdAt = 1409028832000L;
        rule.parameters = new HashMap<>();
        rule.parameters.put(RuleOption.SHARE_LOCATION_WITH, RuleOption.SHARE_LOCATION_WITH_FRIENDS);
        rule.parameters.put(RuleOption.LOCATOR_EXPIRATION, 30);

        Rule read = roundTrip(rule);
        assertEquals("rule-1", read.id);
        assertEquals("user-1", read.userId);
        assertEquals(Rule.RULE_TYPE_AUTO_RESPOND_SMS, read.type);
        assertEquals(Boolean.FALSE, read.enabled);
        assertEquals(Long.valueOf(1409028832000L), read.createdAt);
        assertEquals(rule.parameters, read.parameters);

        Rule empty = roundTrip(new Rule());
        assertNull(empty.id);
        assertNull(empty.type);
        assertNull(empty.enabled);
        assertNull(empty.createdAt);
        assertNull(empty.parameters);
    }
}
