/*
 * Hosts the app's main tabbed screen. onCreate binds the views, sets up the toolbar and a
 * three-page pager with tabs, and creates an Mqtt helper that onDestroy releases. Each onResume
 * checks Google Play services, starts push registration and, when the user is not authenticated,
 * the login flow, then handles an Apptentive push flag carried in the current intent. onNewIntent
 * replaces the stored intent so that this check sees the newest extras. The options menu offers
 * logout, settings and a test MQTT publish.
 */
package co.dorlevo.android.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.dorlevo.android.R;
import co.dorlevo.android.services.Mqtt;
import co.dorlevo.android.services.push.RegistrationIntentService;
import co.dorlevo.android.util.Analytics;

import com.apptentive.android.sdk.Apptentive;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class MainActivity extends AppCompatActivity {

    public static final String TAG = MainActivity.class.getName();
    /**
     * Created in onCreate and queried on every resume; the options menu also reaches its logout.
     */
    private AuthenticationManager authManager;
    private Mqtt mqtt;

    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.pager) ViewPager pager;
    @Bind(R.id.tabs) TabLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This must follow setContentView, because binding looks for toolbar, pager and tabs in
        // the inflated layout and throws if any of them is absent.
        ButterKnife.bind(this);

        authManager = new AuthenticationManager(this);

        // Converts 6 dp to pixels for the current screen density, e.g. 18 px at density 3.0; the
        // toolbar and the tabs both use it as their elevation.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());

        if (toolbar != null) {
            toolbar.setTitle(R.string.app_name);
            setSupportActionBar(toolbar);
            ViewCompat.setElevation(toolbar, px);
        }

        // The adapter takes the framework fragment manager, which matches the android.app
        // fragments it creates.
        pager.setAdapter(new MainPagerAdapter(this.getFragmentManager(), this));
        // Keeps up to two pages on each side alive, so with three tabs every fragment stays
        // created while switching.
        pager.setOffscreenPageLimit(2);
        // The tab labels come from the adapter's getPageTitle, so this must run after setAdapter.
        tabs.setupWithViewPager(pager);
        ViewCompat.setElevation(tabs, px);

        mqtt = new Mqtt(this);
    }

    @OnClick(R.id.feedback)
    public void onFeedbackClicked() {
        Analytics.logEvent(this, "Feedback", new Pair<>("UI Location", "Main Activity"));

        Apptentive.showMessageCenter(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Apptentive.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        boolean hasGooglePlayServices = false;
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int code = api.isGooglePlayServicesAvailable(this);
        // Any code other than SUCCESS leaves hasGooglePlayServices false. For an error the user
        // can fix, a dialog is shown, and cancelling it closes this activity and the ones below it
        // in the task through finishAffinity. Errors the user cannot resolve get no dialog.
        if (code == ConnectionResult.SUCCESS) {
            hasGooglePlayServices = true;
        } else {
            if(api.isUserResolvableError(code)) {
                api.showErrorDialogFragment(this, code, 47047, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finishAffinity();
                    }
                });
            }
        }

        // Registration is started on every resume that finds Play services, not only on the first
        // one.
        if(hasGooglePlayServices) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }

        // Login starts only when Play services are present, so a device without them stays on this
        // screen while unauthenticated.
        if(!authManager.isAuthenticated() && hasGooglePlayServices) {
            AuthenticationManager.startLogin(this);
        }

        // Reads the intent stored by onNewIntent, so extras from the latest launch are seen. The
        // flag is removed once acted on, so a later resume does not handle the same push again.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            boolean apptentive = bundle.getBoolean("apptentive-notification", false);
            if(apptentive) {
                getIntent().removeExtra("apptentive-notification");
                Apptentive.handleOpenedPushNotification(this);
            }
        }

        Analytics.logEvent(this, "Activity Main Visible");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the Mqtt instance created in onCreate.
        mqtt.destroy(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true marks the item as handled; any other id returns the superclass's answer.
        boolean result = true;

        int id = item.getItemId();

        if (id == R.id.action_logout) {
            authManager.logout();
        } else if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_mqtt_test) {
            // Sends a fixed byte payload to a test topic through this activity's Mqtt instance.
            mqtt.publish("test/options-menu",
                    "Clicked options menu item".getBytes(),
                    1);
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Opens the login and sign-up screen, then finish() removes this activity so pressing Back
     * from login does not return here.
     */
    public void startLogin() {
        Intent i = new Intent(this, LoginSignUpActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Without this, getIntent() would keep returning the launching intent, and onResume would
        // miss extras delivered with a later launch.
        setIntent(intent);
    }
}
