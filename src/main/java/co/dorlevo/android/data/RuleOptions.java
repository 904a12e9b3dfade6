package co.dorlevo.android.data;

import java.util.ArrayList;
import java.util.List;

public abstract class RuleOptions {
    protected List<RuleOption> list;

    /**
     * populateOptions runs inside this constructor, before subclass field initializers, so
     * subclasses must not depend on their own fields there.
     */
    public RuleOptions() {
        list = new ArrayList<>();
        populateOptions();
    }

    abstract void populateOptions();

    public void addOption(RuleOption option) {
        list.add(option);
    }

    public List<RuleOption> getRuleOptions() {
        return list;
    }

    /**
     * Returns the first case-insensitive key match, or null if none matches.
     */
    public Object getDefaultValue(String key) {
        Object o = null;

        for(RuleOption option : list) {
            if(option.key.equalsIgnoreCase(key)) {
                o = option.defaultValue;

                break;
            }
        }

        return o;
    }
}
