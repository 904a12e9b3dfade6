/*
 * Shows a list of rules, one row per Rule, with an icon, title and description found by the rule's
 * type and a switch for its enabled state. getView inflates a row and creates a ViewHolder only
 * when no recycled view is passed in. A recycled row reuses the holder in its tag and only
 * repoints that holder to the new rule. A tap on the switch writes the new state into the holder's
 * current rule and saves it through the injected RuleModel.
 */
package co.dorlevo.android.app;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.dorlevo.android.R;
import co.dorlevo.android.data.Rule;
import co.dorlevo.android.database.RuleModel;

import java.util.List;

import javax.inject.Inject;

public class RuleListAdapter extends ArrayAdapter<Rule> {
    public static final String TAG = RuleListAdapter.class.getName();

    /**
     * Per-row state: the bound views, the RuleModel from the application component, and the rule
     * currently shown, which getView replaces whenever the row is recycled.
     */
    static class ViewHolder {
        @Bind(R.id.ruleImage)       ImageView imageView;
        @Bind(R.id.ruleTitle)       TextView  ruleTitle;
        @Bind(R.id.ruleDescription) TextView  ruleDescription;
        @Bind(R.id.ruleSwitch)      SwitchCompat ruleSwitch;

        @Inject
        RuleModel ruleModel;

        private Rule rule;


        public ViewHolder(View view, Rule rule) {
            this.rule = rule;
            // Injection uses the application's component, which exists only after the
            // application's onCreate.
            DorleVoApplication.getApplicationComponent().inject(this);
            ButterKnife.bind(this, view);
            // The transition name is unique per rule id, so a shared-element transition can match
            // this icon; rule 7 gives "7_image".
            ViewCompat.setTransitionName(imageView, rule.id + "_image");
        }

        @OnClick(R.id.ruleSwitch)
        public void clickedRuleSwitch() {
            boolean isChecked = ruleSwitch.isChecked();

            // Saving only when the state differs skips redundant writes. setChecked in getView
            // never reaches this method, because it fires on clicks, not on checked changes.
            if (rule.enabled != isChecked) {
                Log.d(TAG, "rule.endabled != isChecked [" + isChecked + "]");
                rule.enabled = isChecked;
                ruleModel.update(rule);
            }
        }
    }

    private final LayoutInflater inflater;

    public RuleListAdapter(Context context, List<Rule> rules) {
        super(context, 0, rules);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        Rule rule = getItem(position);

        // A recycled row carries its holder in the view tag, which was set when the row was first
        // inflated.
        if (convertView != null) {
            view = convertView;
            holder = (ViewHolder)view.getTag();
            // a recycled row now shows a different rule
            holder.rule = rule;
            ViewCompat.setTransitionName(holder.imageView, rule.id + "_image");
        } else {
            view = inflater.inflate(R.layout.list_item_rule, parent, false);
            holder = new ViewHolder(view, rule);

            view.setTag(holder);
        }

        // The icon is looked up by composed name: type foo looks for mipmap ic_rule_foo_black, and
        // getIdentifier returns 0 when no such resource exists.
        int iconImageId = this.getContext().getResources().getIdentifier("ic_rule_" + rule.type + "_black", "mipmap", this.getContext().getPackageName());
        holder.imageView.setImageResource(iconImageId);

        holder.ruleTitle.setText(getResourceString("rule_title_", rule.type));
        holder.ruleDescription.setText(getResourceString("rule_description_", rule.type));
        // Set on every bind, because a recycled switch still shows the previous rule's state.
        holder.ruleSwitch.setChecked(rule.enabled);

        String logString = "Rule: {id:" + rule.id +
                ", type:" + rule.type +
                ", enabled:" + rule.enabled;
        Log.d(TAG, logString);
        return view;
    }

    /**
     * Finds a string by composed name; prefix rule_title_ with type foo looks up the string
     * resource rule_title_foo.
     */
    private String getResourceString(String prefix, String type) {
        int resId = this.getContext().getResources().getIdentifier(prefix + type, "string", this.getContext().getPackageName());
        return this.getContext().getResources().getString(resId);
    }
}
