/*
 * Shows the settings screen for one rule, which arrives wrapped in a ParcelableRule under the
 * intent extra "rule". onCreate inflates and binds the layout, sets slide transitions and unwraps
 * the rule. It then uses the rule's type to look up the title, description text and image by
 * resource name, and the rule's id to name the image for a shared-element transition. The option
 * list itself is a RuleOptionListFragment, added into optionsContent only on first creation. Up
 * navigation behaves like Back.
 */
package co.dorlevo.android.app;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.Slide;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorlevo.android.R;
import co.dorlevo.android.data.ParcelableRule;
import co.dorlevo.android.data.Rule;
import co.dorlevo.android.util.ResourceHelper;

import com.apptentive.android.sdk.Apptentive;

public class RuleOptionsActivity extends AppCompatActivity {
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.toolbar_layout)
    CollapsingToolbarLayout toolBarLayout;
    @Bind(R.id.ruleDescription)
    TextView ruleDescription;
    @Bind(R.id.ruleImage)
    ImageView ruleImage;

    /**
     * Unwrapped from the intent in onCreate; setupToolbar reads its type, so this must be set
     * before that call.
     */
    Rule rule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule_options);
        // Binding must come before setupToolbar and the text and image calls, which all use the
        // bound fields.
        ButterKnife.bind(this);
        setupWindowAnimations();

        // The intent must carry a ParcelableRule under "rule", the key RulesFragment uses when it
        // starts this screen.
        ParcelableRule parcelableRule = getIntent().getParcelableExtra("rule");
        rule = parcelableRule.getRule();

        setupToolbar();

        ruleDescription.setText(ResourceHelper.getResourceString(this, "rule_description_" + rule.type));
        // The image is found by name: for a rule whose type is T this loads the mipmap
        // ic_rule_T_black. getIdentifier returns 0 when no such resource exists.
        int imageId = getResources().getIdentifier("ic_rule_" + rule.type + "_black", "mipmap", getPackageName());
        ruleImage.setImageResource(imageId);

        // Name the image for the shared element transition
        ViewCompat.setTransitionName(ruleImage, rule.id + "_image");

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Rule Options fragment; a re-created activity keeps the one it restored.
        if (savedInstanceState == null) {
            RuleOptionListFragment fragment = RuleOptionListFragment.newInstance(parcelableRule);
            getFragmentManager().beginTransaction().add(R.id.optionsContent, fragment).commit();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the start of this activity to the Apptentive SDK.
        Apptentive.onStart(this);
    }

    /**
     * Window transitions exist only from Lollipop on, so older devices keep the default activity
     * animation.
     */
    private void setupWindowAnimations() {
        // Slide in and out from the right edge
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slideTransition = new Slide();
            slideTransition.setSlideEdge(Gravity.RIGHT);
            getWindow().setEnterTransition(slideTransition);
            getWindow().setExitTransition(slideTransition);
            getWindow().setReturnTransition(slideTransition);
        }
    }

    /**
     * The title is the string resource "rule_title_" plus the rule type. It is set on the
     * collapsing layout, which draws the title over the toolbar.
     */
    public void setupToolbar() {
        // Set toolbar title
        setSupportActionBar(toolbar);
        String title = ResourceHelper.getResourceString(this, "rule_title_" + rule.type);
        toolBarLayout.setTitle(title);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Up is treated as Back, so it closes this screen the same way the Back key does. Returning
     * true marks the event handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
