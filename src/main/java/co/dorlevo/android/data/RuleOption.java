package co.dorlevo.android.data;

/**
 * Describes one configurable rule parameter: its key, value type, units, default and permitted
 * values.
 */
public class RuleOption {
    public static final String SHARE_LOCATION_WITH = "share_location_with";
    public static final String SHARE_LOCATION_WITH_EVERYBODY = "everybody";
    public static final String SHARE_LOCATION_WITH_CONTACTS = "contacts";
    public static final String SHARE_LOCATION_WITH_FRIENDS = "friends";

    /**
     * Expiration values are given in minutes.
     */
    public static final String LOCATOR_EXPIRATION = "locator_expiration";

    public String ruleId;

    public String key;
    public String type;
    public String units;

    public Object value;
    public Object defaultValue;

    public Object[] allowedValues;
}
