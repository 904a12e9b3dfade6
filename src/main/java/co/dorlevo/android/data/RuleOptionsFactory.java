package co.dorlevo.android.data;

import java.util.List;

public class RuleOptionsFactory {
    public static List<RuleOption> getRuleOptionList(String ruleType) {
        RuleOptions ruleOptions = getRuleOptions(ruleType);

        // Null for rule types that have no options.
        return ruleOptions == null ? null: ruleOptions.getRuleOptions();
    }

    /**
     * Matches case-insensitively and builds a fresh instance on each call. Unknown types give
     * null; ruleType must not be null.
     */
    public static RuleOptions getRuleOptions(String ruleType) {
        if(ruleType.equalsIgnoreCase(Rule.RULE_TYPE_AUTO_RESPOND_SMS)) {
            return new AutoRespondRuleOptions();
        }

        if(ruleType.equalsIgnoreCase(Rule.RULE_TYPE_OUTGOING_SMS)) {
            return new OutgoingSmsRuleOptions();
        }

        return null;
    }

    private static class AutoRespondRuleOptions extends RuleOptions {
        public void populateOptions() {
            RuleOption shareLocation = new RuleOption();
            shareLocation.key = RuleOption.SHARE_LOCATION_WITH;
            shareLocation.type = "choice";
            // Default is contacts.
            shareLocation.allowedValues = new String[]{
                    RuleOption.SHARE_LOCATION_WITH_EVERYBODY,
                    RuleOption.SHARE_LOCATION_WITH_CONTACTS,
                    RuleOption.SHARE_LOCATION_WITH_FRIENDS
            };
            shareLocation.defaultValue = RuleOption.SHARE_LOCATION_WITH_CONTACTS;

            RuleOption locationExpiration = new RuleOption();
            locationExpiration.key = RuleOption.LOCATOR_EXPIRATION;
            locationExpiration.type = "number";
            locationExpiration.units = "minutes";
            locationExpiration.allowedValues = new Integer[] {
                    10, 15, 20, 30, 45
            };
            // allowedValues[1] is 15 minutes.
            locationExpiration.defaultValue = locationExpiration.allowedValues[1];

            addOption(shareLocation);
            addOption(locationExpiration);
        }
    }

    private static class OutgoingSmsRuleOptions extends RuleOptions {
        public void populateOptions() {
            RuleOption locationExpiration = new RuleOption();
            locationExpiration.key = RuleOption.LOCATOR_EXPIRATION;
            locationExpiration.type = "number";
            locationExpiration.units = "minutes";
            locationExpiration.allowedValues = new Integer[] {
                    10, 15, 20, 30, 45
            };
            // Written directly as 15 (an Integer), the same as the auto-respond default.
            locationExpiration.defaultValue = 15;

            addOption(locationExpiration);
        }
    }
}
