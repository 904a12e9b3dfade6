/*
 * Lists the stored rules and opens the settings screen for the one tapped. onCreateView inflates
 * the layout, has the application component inject the database and rule model, binds the list and
 * fills a RuleListAdapter from ruleModel.list(). onResume refills the adapter from the model, so
 * changes made on the options screen show on return. A tap wraps the rule in a ParcelableRule,
 * logs an analytics event and starts RuleOptionsActivity.
 */
package co.dorlevo.android.app;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import co.dorlevo.android.R;
import co.dorlevo.android.data.ParcelableRule;
import co.dorlevo.android.data.Rule;
import co.dorlevo.android.database.RuleModel;
import co.dorlevo.android.util.Analytics;

import com.couchbase.lite.Database;

import javax.inject.Inject;

public class RulesFragment extends Fragment {
    public static final String TAG = RulesFragment.class.getName();
    /**
     * Created in onCreateView. onResume and onItemClicked both use it, so they depend on the view
     * having been created first.
     */
    private RuleListAdapter adapter;

    @Inject Database database;
    @Inject RuleModel ruleModel;
    @Bind(android.R.id.list) ListView listView;

    /**
     * Returns a new instance of this fragment for the given position.
     */
    static RulesFragment newInstance(int position) {
        RulesFragment fragment = new RulesFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rules, container, false);

        // Inject members into fragment
        DorleVoApplication.getApplicationComponent().inject(this);
        // Injection above must run before the adapter is built, since that reads ruleModel.
        ButterKnife.bind(this, rootView);

        // Initialize the list adapter
        adapter = new RuleListAdapter(getActivity(), ruleModel.list());

        // Bind the list adapter to the view
        if (listView != null) {
            listView.setAdapter(adapter);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Update rules upon returning from child
        adapter.clear();
        adapter.addAll(ruleModel.list());
    }

    @OnItemClick(android.R.id.list)
    public void onItemClicked(int position) {
        // The position comes from the list's click listener and matches the adapter's item order.
        Rule rule = adapter.getItem(position);

        // set up shared elements transition
        ActivityOptionsCompat opts = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity());

        // Start activity
        Intent intent = new Intent(getActivity(), RuleOptionsActivity.class);
        // "rule" is the key RuleOptionsActivity reads back in onCreate.
        intent.putExtra("rule", new ParcelableRule(rule));
        Analytics.logEvent(getActivity(), "Rule Settings", Pair.create("Rule", rule.type));
        startActivity(intent, opts.toBundle());
    }
}
