/*
 * Shows the editable options of a single rule. newInstance puts the rule in the arguments bundle,
 * and onCreate unpacks it. onCreateView then looks up the option list for the rule's type and
 * copies the rule id and each stored parameter value into the options. It hands those options to a
 * RuleOptionAdapter in a vertical list, so the rule has to be in the arguments before onCreateView
 * runs.
 */
package co.dorlevo.android.app;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorlevo.android.R;
import co.dorlevo.android.data.ParcelableRule;
import co.dorlevo.android.data.Rule;
import co.dorlevo.android.data.RuleOption;
import co.dorlevo.android.data.RuleOptionsFactory;

import java.util.List;

public class RuleOptionListFragment extends Fragment {
    /**
     * Bundle key for the rule; newInstance and onCreate must use the same key.
     */
    private static final String ARG_RULE = "param1";

    private Rule rule;
    private RuleOptionAdapter adapter;

    @Bind(R.id.recyclerView)   RecyclerView recyclerView;


    /**
     * Arguments survive the system recreating the fragment, so the rule travels in the bundle
     * rather than in a field set by the caller.
     */
    public static RuleOptionListFragment newInstance(ParcelableRule rule) {
        RuleOptionListFragment fragment = new RuleOptionListFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_RULE, rule);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The system recreates fragments through this no-argument constructor.
     */
    public RuleOptionListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, or with no parcel under ARG_RULE, rule stays null.
        if (getArguments() != null) {
            ParcelableRule pr = getArguments().getParcelable(ARG_RULE);
            if (pr != null) {
                this.rule = pr.getRule();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rule_option_list, container, false);
        ButterKnife.bind(this, view);

        List<RuleOption> ruleOptionList = RuleOptionsFactory.getRuleOptionList(rule.type);

        // add rule id and values to the rule options
        if (ruleOptionList != null) {
            // Options are filled in place, so the adapter gets the rule id it needs for saving and
            // the current value it displays.
            for (RuleOption option : ruleOptionList) {
                option.ruleId = rule.id;

                option.value = rule.getParameter(option.key);
            }
        }

        // A fixed size lets RecyclerView skip re-measuring itself when its items change.
        this.recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager;
        // LinearLayoutManager lays items out vertically by default.
        layoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(layoutManager);

        adapter = new RuleOptionAdapter(getActivity(), ruleOptionList);
        this.recyclerView.setAdapter(adapter);

        return view;
    }
}
