package co.dorlevo.android.app;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.dorlevo.android.R;

/**
 * Shows the app version and opens the privacy, terms and open-source links in a Chrome custom tab,
 * warming up the browser while the fragment is created.
 */
public class AboutActivityFragment extends Fragment {

    private static final String EXTRA_CUSTOM_TABS_SESSION = "android.support.customtabs.extra.SESSION";
    public static final String ACTION_CUSTOM_TABS_CONNECTION ="android.support.customtabs.action.CustomTabsService";
    public static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
    private boolean customTabs = false;

    private Uri termsUri;
    private Uri privacyUri;
    private Uri openSourceUri;

    private CustomTabsServiceConnection serviceConnection;
    /**
     * Set once the service connects; the links open in it, so its prefetch hints are used.
     */
    private CustomTabsSession session;

    private Context context;

    @Bind(R.id.version) TextView version;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Holds the hosting activity from onCreate onward, so onCreateView can read preferences
        // with it.
        context = getActivity();

        Resources res = getResources();
        privacyUri = Uri.parse(res.getString(R.string.uriPrivacy));
        termsUri = Uri.parse(res.getString(R.string.uriTerms));
        openSourceUri = Uri.parse(res.getString(R.string.uriOpenSource));

        Intent serviceIntent = new Intent(ACTION_CUSTOM_TABS_CONNECTION);
        serviceIntent.setPackage(CUSTOM_TAB_PACKAGE_NAME);


        serviceConnection = new CustomTabsServiceConnection() {

            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                // Warms up the browser and hints the two links most likely to be opened, so they
                // load faster. The open-source link is not prefetched.
                client.warmup(0L);
                session = client.newSession(new CustomTabsCallback());
                session.mayLaunchUrl(privacyUri, null, null);
                session.mayLaunchUrl(termsUri, null, null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        // Returns false when Chrome's custom tabs service cannot be bound. launchUrl does not
        // depend on this result.
        customTabs = CustomTabsClient.bindCustomTabsService(context, CUSTOM_TAB_PACKAGE_NAME,
                serviceConnection);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        ButterKnife.bind(this, view);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Falls back to a fixed label when no version has been stored under this key.
        String versionString = prefs.getString("dorlevo.version", "Unknown version");

        version.setText(versionString);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The binding was made with the activity context, so it is released through the activity
        // as well.
        if (serviceConnection != null) {
            getActivity().unbindService(serviceConnection);
        }
    }

    @OnClick(R.id.privacyItem) public void onClickPrivacy() {
        launchUrl(privacyUri);
    }

    @OnClick(R.id.termsItem) public void onClickTerms() {
        launchUrl(termsUri);
    }

    @OnClick(R.id.openSourceItem) public void onClickOpenSource() {
        launchUrl(openSourceUri);
    }

    /**
     * Builds a custom-tab intent with the app's primary colour, slide animations, a back-arrow
     * close icon and a hiding URL bar, then opens uri from the hosting activity.
     */
    private void launchUrl(Uri uri) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder(session)
                .setToolbarColor(getResources().getColor(R.color.primary))
                .setStartAnimations(getActivity(), R.anim.slide_in_right, R.anim.slide_out_left)
                .setExitAnimations(getActivity(), R.anim.slide_in_left, R.anim.slide_out_right)
                .setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back_white_24dp))
                .enableUrlBarHiding()
                .setShowTitle(true)
                .build();

        customTabsIntent.launchUrl(getActivity(), uri);
    }

}
