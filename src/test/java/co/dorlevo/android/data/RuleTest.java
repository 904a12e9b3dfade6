package co.dorlevo.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.Test;

public class RuleTest {
    private static Rule rule(String type) {
        return new Rule.Builder().setType(type).create();
    }

    @Test
    public void missingParametersFallBackToTheTypesDefaults() {
        // Type and key both match case-insensitively.
        Rule autoRespond = rule("AUTO_RESPOND_SMS");
        assertEquals(RuleOption.SHARE_LOCATION_WITH_CONTACTS, autoRespond.getParameter(RuleOption.SHARE_LOCATION_WITH));
        assertEquals(15, autoRespond.getParameter("Locator_Expiration"));

        Rule outgoing = rule(Rule.RULE_TYPE_OUTGOING_SMS);
        assertEquals(15, outgoing.getParameter(RuleOption.LOCATOR_EXPIRATION));
        assertNull(outgoing.getParameter(RuleOption.SHARE_LOCATION_WITH));

        assertNull(rule("other").getParameter(RuleOption.LOCATOR_EXPIRATION));
    }

    @Test
    public void anExplicitEntryWinsEvenWhenNull() {
        Rule autoRespond = rule(Rule.RULE_TYPE_AUTO_RESPOND_SMS);
        autoRespond.parameters = new HashMap<>();
        autoRespond.parameters.put(RuleOption.LOCATOR_EXPIRATION, 45);
        autoRespond.parameters.put(RuleOption.SHARE_LOCATION_WITH, null);

        assertEquals(45, autoRespond.getParameter(RuleOption.LOCATOR_EXPIRATION));
        assertNull(autoRespond.getParameter(RuleOption.SHARE_LOCATION_WITH));
    }
}
