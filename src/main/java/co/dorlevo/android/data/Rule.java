package co.dorlevo.android.data;

import java.util.Date;
import java.util.Map;

public class Rule {
    public static final String RULE_TYPE_AUTO_RESPOND_SMS = "auto_respond_sms";
    public static final String RULE_TYPE_OUTGOING_SMS = "outgoing_sms";

    public String id;
    public String userId;
    public String type;
    public Long createdAt;
    public Boolean enabled;

    public Map<String, Object> parameters;

    /**
     * enabled defaults to true; type and userId stay null unless set.
     */
    public static class Builder {
        private String type, userId;
        private Boolean enabled = true;

        public Builder setEnabled(Boolean enabled) {
            this.enabled = enabled;

            return this;
        }

        public Builder setType(String type) {
            this.type = type;

            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;

            return this;
        }

        public Rule create() {
            Rule rule = new Rule();
            // createdAt is the time of create(), in epoch ms.
            rule.createdAt = new Date().getTime();
            rule.enabled = enabled;

            if(type != null) {
                rule.type = type;
            }

            if(userId != null) {
                rule.userId = userId;
            }

            return rule;
        }
    }

    /**
     * An explicit entry wins even when its value is null. Otherwise the type's default is used, or
     * null if there is none. The fallback requires a non-null type.
     */
    public Object getParameter(String key) {
        Object o;

        if(parameters != null && parameters.containsKey(key)) {
            o = parameters.get(key);
        } else {
            o = null;

            RuleOptions options = RuleOptionsFactory.getRuleOptions(type);
            if(options != null) {
                o = options.getDefaultValue(key);
            }
        }

        return o;
    }
}
