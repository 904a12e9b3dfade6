/*
 * Lists the options of one rule in a RecyclerView, each row showing the option's label and its
 * current value with units. onBindViewHolder fills the row and sets a click handler on it. For an
 * option with allowed values, a click opens a single-choice dialog. The chosen value is written
 * back into the option, saved through the injected RuleModel, and redrawn with
 * notifyDataSetChanged. The adapter keeps the caller's list reference, so it edits the same
 * RuleOption objects in place.
 */
package co.dorlevo.android.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorlevo.android.R;
import co.dorlevo.android.data.RuleOption;
import co.dorlevo.android.database.RuleModel;
import co.dorlevo.android.util.ResourceHelper;

import java.util.List;

import javax.inject.Inject;

public class RuleOptionAdapter extends RecyclerView.Adapter<RuleOptionAdapter.ViewHolder> {
    /**
     * Used for resource lookups by name and for the package name those lookups need.
     */
    private Context context;
    private List<RuleOption> ruleOptions;

    /**
     * Set by the application component in the constructor, before any row is bound.
     */
    @Inject
    RuleModel ruleModel;


    /**
     * Row clicks go through the listener that onBindViewHolder sets on itemView, not through this
     * class's onClick.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @Bind(android.R.id.text1) TextView text1View;
        @Bind(android.R.id.text2) TextView text2View;

        private RuleOption ruleOption;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void onClick(View view) {
        }

        public void setItem(RuleOption ruleOption) {
            this.ruleOption = ruleOption;
        }
    }

    public RuleOptionAdapter(Context context, List<RuleOption> ruleOptions) {
        this.context = context;
        this.ruleOptions = ruleOptions;

        // Needs the application component, so the adapter can only be built after the
        // application's onCreate.
        DorleVoApplication.getApplicationComponent().inject(this);
    }

    @Override
    public RuleOptionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_rule_option, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final RuleOption ruleOption = ruleOptions.get(position);
        final Resources res = context.getResources();

        holder.setItem(ruleOption);

        // A new listener is set on every bind, so a recycled row acts on the option it now shows,
        // which the final ruleOption captures.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ruleOption != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    if (ruleOption.allowedValues != null) {
                        // Builds one label per allowed value and picks the pre-checked index by
                        // comparing string forms with the current value; if nothing matches, the
                        // first item stays checked.
                        CharSequence items[] = new CharSequence[ruleOption.allowedValues.length];
                        int i = 0;
                        int checkedItem = 0;
                        for (Object item : ruleOption.allowedValues) {
                            if (item.toString().equals(ruleOption.value.toString())) {
                                checkedItem = i;
                            }
                            String itemString = item.toString();
                            // A value with a string resource named rule_option_allowed_value_ plus
                            // the value is shown by that text, otherwise by its own string; units
                            // follow after a space. Example: value 30 with units min and no
                            // resource gives "30 min".
                            int resourceId = res.getIdentifier("rule_option_allowed_value_" + item.toString(), "string", context.getPackageName());
                            if (resourceId != 0) {
                                itemString = res.getString(resourceId);
                            }
                            items[i++] = itemString + (ruleOption.units == null ? "" : " " + ruleOption.units);
                        }
                        builder.setTitle(holder.text1View.getText());
                        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which indexes items, and items were built in allowedValues
                                // order, so the same index picks the matching allowed value.
                                ruleOption.value = ruleOption.allowedValues[which];
                                ruleModel.saveRuleParameter(ruleOption.ruleId, ruleOption.key, ruleOption.value);
                                // The whole list is redrawn so this row's value text shows the new
                                // choice; the dialog stays open until OK is pressed.
                                notifyDataSetChanged();
                            }
                        });
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });

        String text1 = ResourceHelper.getResourceString(context, "rule_option_" + ruleOption.key);
        holder.text1View.setText(text1);

        // Uses the same resource lookup and unit suffix as the dialog items, so the row and the
        // dialog show a value the same way.
        String text2 = ruleOption.value.toString();
        int resourceId = res.getIdentifier("rule_option_allowed_value_" + text2, "string", context.getPackageName());
        if (resourceId != 0) {
            text2 = res.getString(resourceId);
        }
        text2 += ruleOption.units == null ? "" : " " + ruleOption.units;
        holder.text2View.setText(text2);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so a rule type without options shows no rows.
        return ruleOptions != null ? ruleOptions.size() : 0;
    }
}
