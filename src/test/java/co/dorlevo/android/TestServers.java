package co.dorlevo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import backend.BackendServer;

import co.dorlevo.android.app.AuthenticationManager;
import co.dorlevo.android.app.DorleVoApplication;
import co.dorlevo.android.rest.AuthResponse;
import co.dorlevo.android.rest.DorleVoApi;
import co.dorlevo.android.rest.DorleVoApiFactory;
import co.dorlevo.android.rest.LoginRequest;
import co.dorlevo.android.rest.RegistrationRequest;
import co.dorlevo.android.services.DorleVoService;
import co.dorlevo.android.services.MqttService;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.Robolectric;

import java.io.File;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * The servers the app talks to, for tests and the start: the backend stand-in (stubs/backend) and
 * a Moquette MQTT broker with TLS on 127.0.0.1:8883 and a localhost certificate made at start.
 * Each starts once per JVM; JVM-wide system properties mark what runs, since Robolectric loads
 * this class once per sandbox. What the broker receives is read through a subscriber to "#".
 */
public final class TestServers {
    public static final int MQTT_TLS_PORT = 8883;
    private static final String PASS = "dorlevo";
    private static BackendServer backend;
    private static MqttClient recorder;
    private static final Map<String, List<String>> received = new ConcurrentHashMap<>();

    private TestServers() {}

    /**
     * Starts the backend stand-in on a free port, for the app's API key and Google server client
     * id, and points both API factories at it.
     */
    public static synchronized String startBackend(Context context) throws Exception {
        String url = System.getProperty("dorlevo.test.backend");
        if (url == null) {
            backend = new BackendServer(0, BackendServer.DEFAULT_API_KEY,
                    context.getString(R.string.google_server_client_id));
            url = backend.getUrl();
            System.setProperty("dorlevo.test.backend", url);
        }
        System.setProperty("dorlevo.api.endpoint", url);
        System.setProperty("dorlevo.locator.endpoint", url);
        return url;
    }

    /** Starts the TLS broker once per JVM; the JVM trusts its certificate from then on. */
    public static synchronized void startBroker() throws Exception {
        if (System.getProperty("dorlevo.test.broker") == null) {
            File dir = new File(System.getProperty("user.dir"), "target/mqtt");
            dir.mkdirs();
            File keys = new File(dir, "broker.jks"), cert = new File(dir, "broker.cer"), trust = new File(dir, "trust.jks");
            keys.delete();
            cert.delete();
            trust.delete();
            keytool("-genkeypair", "-alias", "broker", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                    "-keystore", keys.getPath(), "-storetype", "JKS", "-storepass", PASS, "-keypass", PASS);
            keytool("-exportcert", "-alias", "broker", "-keystore", keys.getPath(), "-storepass", PASS, "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-alias", "broker", "-file", cert.getPath(),
                    "-keystore", trust.getPath(), "-storetype", "JKS", "-storepass", PASS);
            System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", PASS);
            System.setProperty("javax.net.ssl.trustStoreType", "JKS");

            Properties p = new Properties();
            p.setProperty("host", "127.0.0.1");
            p.setProperty("port", "disabled");
            p.setProperty("websocket_port", "disabled");
            p.setProperty("ssl_port", String.valueOf(MQTT_TLS_PORT));
            p.setProperty("ssl_provider", "JDK");
            p.setProperty("jks_path", keys.getAbsolutePath());
            p.setProperty("key_store_type", "jks");
            p.setProperty("key_store_password", PASS);
            p.setProperty("key_manager_password", PASS);
            p.setProperty("allow_anonymous", "true");
            p.setProperty("persistence_enabled", "false");
            p.setProperty("telemetry_enabled", "false");
            p.setProperty("data_path", new File(dir, "data").getAbsolutePath());
            // Another test JVM on this machine may hold the port for a while: wait for it.
            for (long end = System.currentTimeMillis() + 180_000; ; Thread.sleep(1000)) {
                Server server = new Server();
                try {
                    server.startServer(new MemoryConfig(p));
                    break;
                } catch (RuntimeException e) {
                    if (!(e.getCause() instanceof BindException) || System.currentTimeMillis() > end) throw e;
                    server.stopServer();
                }
            }
            System.setProperty("dorlevo.test.broker", "ssl://localhost:" + MQTT_TLS_PORT);
        }
        if (recorder == null) {
            MqttClient client = new MqttClient("ssl://localhost:" + MQTT_TLS_PORT,
                    "recorder-" + UUID.randomUUID(), new MemoryPersistence());
            client.setCallback(new MqttCallback() {
                @Override public void connectionLost(Throwable cause) {}
                @Override public void deliveryComplete(IMqttDeliveryToken token) {}
                @Override public void messageArrived(String topic, MqttMessage message) {
                    received.computeIfAbsent(topic, t -> Collections.synchronizedList(new ArrayList<>()))
                            .add(new String(message.getPayload(), StandardCharsets.UTF_8));
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            client.connect(options);
            client.subscribe("#", 1);
            recorder = client;
        }
    }

    /**
     * Starts both servers and points the app at them: the broker host preference, and the device
     * id a phone has (Robolectric leaves ANDROID_ID null, which Paho refuses as a client id).
     */
    public static void useServers(Context context) throws Exception {
        startBackend(context);
        startBroker();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("dorlevo.mqtt.hostname", "localhost").commit();
        if (Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + UUID.randomUUID());
        }
    }

    /** The payloads the broker has delivered on a topic since this sandbox's subscriber started. */
    public static List<String> received(String topic) {
        List<String> list = received.get(topic);
        return list == null ? Collections.<String>emptyList() : new ArrayList<>(list);
    }

    /** An account made through the app's own API (register, then log in), as a test's given. */
    public static AuthResponse registerAndLogIn(String name, String email, String password) {
        DorleVoApi api = DorleVoApiFactory.create();
        RegistrationRequest registration = new RegistrationRequest();
        registration.name = name;
        registration.email = email;
        registration.password = password;
        api.register(registration).toBlocking().first();
        LoginRequest login = new LoginRequest();
        login.username = email;
        login.password = password;
        return api.login(login).toBlocking().first();
    }

    /**
     * Points the app at both servers and starts MqttService as the host does for the app's start
     * request, binding included (Robolectric only records starts and binds to null).
     */
    public static MqttService startMqttService(Application app) throws Exception {
        useServers(app);
        DorleVoApplication.startMqttService(app);
        Intent intent = lastStartedService(app, MqttService.class);
        MqttService service = Robolectric.buildService(MqttService.class, intent).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        return service;
    }

    /** Signs a new account in as the login screen does and starts the DorleVoService it asks for. */
    public static DorleVoService signedInService(Application app) throws Exception {
        startMqttService(app);
        return signInAndStartService(app);
    }

    /** Signs a new account in, with MqttService already running, and starts DorleVoService. */
    public static DorleVoService signInAndStartService(Application app) throws Exception {
        String email = "d" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        AuthResponse auth = registerAndLogIn("Dee", email, "pw");
        AuthenticationManager auths = new AuthenticationManager(app);
        auths.authenticate(auth.userId, auth.token);
        auths.setNameAndEmail(auth.name, auth.email);
        Intent intent = lastStartedService(app, DorleVoService.class);
        return Robolectric.buildService(DorleVoService.class, intent).create().startCommand(0, 1).get();
    }

    /** The latest start request for a service, dropping the requests recorded before it. */
    public static Intent lastStartedService(Application app, Class<?> service) {
        Intent last = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(service.getName())) last = i;
        }
        return last;
    }

    /**
     * Runs the main looper until the condition holds (the app's Retrofit and MQTT work runs on
     * background threads and comes back to the main thread); fails after ten seconds.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    private static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        Collections.addAll(cmd, args);
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + out);
        }
    }
}
