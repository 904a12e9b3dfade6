package co.dorlevo.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.dorlevo.android.app.DorleVoApplication;
import co.dorlevo.android.data.Friend;
import co.dorlevo.android.data.Rule;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.Subscription;

/** J8, J9: the rules list, the switch and the options dialog save through RuleModel. */
@RunWith(RobolectricTestRunner.class)
public class RuleModelTest {
    private RuleModel ruleModel;

    @Before
    public void setUp() {
        // RuleModel_Factory builds it over the component's Database in the same way.
        ruleModel = new RuleModel(DorleVoApplication.getApplicationComponent().database());
    }

    private Rule create(String type, long createdAt, boolean enabled) throws Exception {
        Rule rule = new Rule.Builder().setType(type).setUserId("u1").setEnabled(enabled).create();
        rule.createdAt = createdAt;
        ruleModel.create(rule);
        return rule;
    }

    private static List<String> types(List<Rule> rules) {
        List<String> types = new ArrayList<>();
        for (Rule rule : rules) {
            types.add(rule.type + ":" + rule.enabled);
        }
        return types;
    }

    @Test
    public void listsOldestFirstCountsOnlyRulesAndFindsTheOldestOfAType() throws Exception {
        create("auto_respond_sms", 3000L, true);
        Rule oldOutgoing = create("outgoing_sms", 1000L, false);
        create("OUTGOING_SMS", 2000L, true);
        Friend friend = new Friend();
        friend.name = "Ann";
        new FriendModel(DorleVoApplication.getApplicationComponent().database()).createOrUpdate(friend);

        assertEquals(List.of("outgoing_sms:false", "OUTGOING_SMS:true", "auto_respond_sms:true"), types(ruleModel.list()));
        assertEquals(3, ruleModel.count());
        assertEquals(oldOutgoing.id, ruleModel.getRuleByType("Outgoing_SMS").id);
        assertFalse(ruleModel.isEnabled("outgoing_sms"));
        assertNull(ruleModel.getRuleByType("calendar"));

        ruleModel.delete(oldOutgoing);
        assertEquals(2, ruleModel.count());
        assertTrue(ruleModel.isEnabled("outgoing_sms"));
    }

    @Test
    public void updateAndSaveRuleParameterKeepTheRestOfTheRule() throws Exception {
        Rule rule = create("auto_respond_sms", 1000L, true);
        rule.enabled = false;
        ruleModel.update(rule);
        // As RuleOptionAdapter saves a choice: by the bare id or the document id.
        ruleModel.saveRuleParameter(rule.id, "minutes", 30);
        ruleModel.saveRuleParameter(RuleModel.PREFIX + rule.id, "share_location_with", "friends");

        Rule stored = ruleModel.read(rule.id);
        assertFalse(stored.enabled);
        assertEquals(Long.valueOf(1000L), stored.createdAt);
        assertEquals("u1", stored.userId);
        assertEquals(30, stored.getParameter("minutes"));
        assertEquals("friends", stored.getParameter("share_location_with"));
        assertEquals(1, ruleModel.count());
    }

    @Test
    public void observableListSendsAllRulesOnSubscribeAndAfterEachChangeUntilUnsubscribed() throws Exception {
        Rule outgoing = create("outgoing_sms", 1000L, true);
        create("auto_respond_sms", 2000L, true);
        List<Rule> seen = new ArrayList<>();
        Subscription subscription = ruleModel.observableList().subscribe(seen::add);
        assertEquals(List.of("outgoing_sms:true", "auto_respond_sms:true"), types(seen));

        outgoing.enabled = false;
        ruleModel.update(outgoing);
        assertEquals(List.of("outgoing_sms:true", "auto_respond_sms:true", "outgoing_sms:false", "auto_respond_sms:true"),
                types(seen));

        subscription.unsubscribe();
        ruleModel.delete(outgoing);
        assertEquals(4, seen.size());
    }
}
