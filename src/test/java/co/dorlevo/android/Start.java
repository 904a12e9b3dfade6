package co.dorlevo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import co.dorlevo.android.app.DorleVoApplication;
import co.dorlevo.android.app.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README), not a test. Robolectric boots the app from its manifest through
 * DorleVoApplication; this does the host's part and no more: the broker and the backend stand-in
 * up with the preferences pointing at them, each service the app starts created and started, its
 * binder answering bindService, and the launcher activity and each activity it opens shown, with a
 * PNG of each screen written to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private final Map<String, Service> services = new HashMap<>();
    private int screens = 0;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric created the application before the device had an id and the preferences
        // named the broker, so its service requests are asked again once they do.
        TestServers.useServers(app);
        while (shadowOf(app).getNextStartedService() != null) {
        }
        DorleVoApplication.startMqttService(app);
        DorleVoApplication.startDorleVoService(app);

        Intent intent = new Intent(app, MainActivity.class);
        while (intent != null) {
            host(app);
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            host(app);
            shadowOf(Looper.getMainLooper()).idle();
            screen(activity);
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /** Creates and starts each service the app has asked for, registering its binder. */
    private void host(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = services.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService(
                            Class.forName(name).asSubclass(Service.class), intent).create().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, service);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                        intent, intent.getComponent(), service.onBind(intent));
            }
            service.onStartCommand(intent, 0, services.size());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void screen(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getPath());
    }
}
