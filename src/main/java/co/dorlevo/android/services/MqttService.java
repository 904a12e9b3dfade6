/*
 * Owns a single Paho asynchronous MQTT client, created by the first initialize call from either a
 * start intent or a bound caller. The client uses file persistence under the app's files directory
 * and a non-clean session. publish reconnects when needed, blocking up to 3.5 s, and sends every
 * message as retained. The client is disconnected and closed when the service is destroyed.
 */
package co.dorlevo.android.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import co.dorlevo.android.util.Log;

import java.io.File;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class MqttService extends Service {
  public static final String TAG = MqttService.class.getName();
  public static final String BROKER_URL = "brokerUrl";
  public static final String CLIENT_UUID = "clientUUID";
  public static final String USERNAME = "username";
  public static final String PASSWORD = "password";
  /**
   * Also read on the Rx io thread in rxConnect, not only on the caller's thread.
   */
  private volatile MqttAsyncClient mqttClient;
  private MqttConnectOptions mqttOptions;
  private final LocalBinder localBinder = new LocalBinder();
  private int connectCount = 0;
  private Context context;

  @Override
  public void onCreate() {
    Log.debug(TAG, "onCreate");
    context = getApplicationContext();
  }

  /**
   * Disconnects and closes the client, which ends its network threads and file persistence.
   */
  @Override
  public void onDestroy() {
    if (mqttClient != null) {
      try {
        if (mqttClient.isConnected()) {
          // Waits up to 3.5 s for the disconnect, because Paho's close requires a disconnected
          // client.
          mqttClient.disconnect().waitForCompletion(3500);
        }
        mqttClient.close();
      } catch (MqttException e) {
        Log.exception(TAG, "Error closing", e);
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.debug(TAG, "onStartCommand");
    if (intent != null) {
      String brokerUrl = intent.getStringExtra(BROKER_URL);
      String clientUUID = intent.getStringExtra(CLIENT_UUID);
      if(brokerUrl != null) {
        String username = intent.getStringExtra(USERNAME);
        String password = intent.getStringExtra(PASSWORD);
        try {
          initialize(brokerUrl, clientUUID, username, password);
        } catch (MqttException e) {
          e.printStackTrace();
          Log.exception(TAG, "Error during initialization", e);
        }
      }
    }
    // If the process is killed, the system restarts the service with the last intent, so
    // initialize runs again with the same settings.
    return START_REDELIVER_INTENT;
  }

  public void initialize(String brokerUrl, String clientUUID, String username, String password) throws MqttException {
    // Only the first call builds the client; later calls are ignored, even when their settings
    // differ.
    if (mqttClient == null) {
      File dataDirectory = new File(context.getFilesDir(), "mqtt/");
      if (!dataDirectory.exists())
        dataDirectory.mkdirs();
      MqttDefaultFilePersistence defaultFilePersistence = new MqttDefaultFilePersistence(dataDirectory.getAbsolutePath());
      mqttClient = new MqttAsyncClient(brokerUrl, clientUUID, defaultFilePersistence);
      mqttOptions = new MqttConnectOptions();
      // A persistent session together with file persistence keeps undelivered QoS 1 and 2 messages
      // across reconnects.
      mqttOptions.setCleanSession(false);
      mqttOptions.setUserName(username);
      // The timeout is in seconds, so the connect handshake may take up to 20 minutes.
      mqttOptions.setConnectionTimeout(1200);
      // MQTT's packet ids allow 65535 publishes in flight; Paho's default of 10 refuses the rest
      // of a larger batch from the Collector.
      mqttOptions.setMaxInflight(65535);
      if (password != null) {
        mqttOptions.setPassword(password.toCharArray());
      }
      connect();
    }
  }

  public void publish(String topic, byte[] payload, int qos) {
    // Requires initialize to have created the client. If reconnecting fails, the publish is still
    // attempted and its exception is logged.
    if(!mqttClient.isConnected()) {
      connect();
    }
    try {
      // The final true marks each message as retained, so the broker keeps the last one per topic
      // for new subscribers.
      mqttClient.publish(topic, payload, qos, true);
    } catch (MqttException e) {
      e.printStackTrace();
      Log.exception(TAG, "Error connecting", e);
    }
  }

  /**
   * Blocks the caller for up to 3.5 s, and failures and timeouts are logged rather than rethrown.
   * The logged count is the value before it is incremented, starting at 0.
   */
  private void connect() {
    try {
      IMqttToken token = mqttClient.connect(mqttOptions);
      token.waitForCompletion(3500);
      Log.debug(TAG, "Number of connect calls: "+(connectCount++));
    } catch (MqttException e) {
      e.printStackTrace();
      Log.exception(TAG, "Error connecting", e);
    }
  }

  public void rxPublish(String topic, byte[] payload, int qos) {
    rxConnect().subscribeOn(Schedulers.io()).observeOn(Schedulers.newThread())
        .subscribe(new Observer<Void>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {

          }

          @Override
          public void onNext(Void aVoid) {

          }
        });
  }

  /**
   * Emits one null and completes at once when already connected, or when the connect succeeds; a
   * connect failure or exception goes to onError.
   */
  private Observable<Void> rxConnect() {
    return Observable.create(new Observable.OnSubscribe<Void>() {
      @Override
      public void call(final Subscriber<? super Void> subscriber) {
        if (mqttClient.isConnected()) {
          subscriber.onNext(null);
          subscriber.onCompleted();
        } else {
          try {
            IMqttToken token = mqttClient.connect(mqttOptions);
            token.setActionCallback(new IMqttActionListener() {
              @Override
              public void onSuccess(IMqttToken iMqttToken) {
                subscriber.onNext(null);
                subscriber.onCompleted();
              }

              @Override
              public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                subscriber.onError(throwable);
              }
            });
          } catch (MqttException e) {
            e.printStackTrace();
            subscriber.onError(e);
          }
        }
      }
    });
  }

  @Override
  public IBinder onBind(Intent intent) {
    return localBinder;
  }

  public class LocalBinder extends Binder {
    /**
     * The returned service instance is usable only by callers in the same process.
     */
    public MqttService getService() {
      return MqttService.this;
    }
  }
}
