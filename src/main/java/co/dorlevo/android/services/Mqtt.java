/*
 * Binds to MqttService in-process and forwards publish and initialize calls to it. The bind starts
 * in the constructor and completes asynchronously. Until then, publish drops messages and
 * initialize only stores its arguments, which the connection callback applies before invoking the
 * optional bind callback. The static startService helpers instead start the service with its
 * settings passed as intent extras.
 */
package co.dorlevo.android.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.eclipse.paho.client.mqttv3.MqttException;

public class Mqtt {
  private MqttService mqttService;
  private Callback bindCallback;
  private boolean bound = false;
  private String brokerUrl;
  private String clientUUID;
  private String username;
  private String password;

  private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
      // The cast relies on MqttService returning its LocalBinder from onBind, which holds only
      // when the service runs in this process.
      MqttService.LocalBinder localBinder = (MqttService.LocalBinder) binder;
      mqttService = localBinder.getService();
      bound = true;
      // Settings given to initialize before the bind completed are applied now.
      if(brokerUrl != null) {
        initialize(brokerUrl, clientUUID, username, password);
      }
      if(bindCallback != null) {
        bindCallback.done(Mqtt.this);
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // Afterwards publish is ignored again and initialize goes back to storing its settings.
      mqttService = null;
      bound = false;
    }
  };

  public Mqtt(Context context) {
    this(context, null);
  }

  public Mqtt(Context context, Callback bindCallback) {
    this.bindCallback = bindCallback;
    Intent intent =  new Intent(context, MqttService.class);
    context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
  }

  /**
   * Messages published while unbound are dropped, not queued.
   */
  public void publish(String topic, byte[] payload, int qos) {
    if(bound) {
      mqttService.publish(topic, payload, qos);
    }
  }

  public boolean isBound() {
    return bound;
  }

  /**
   * Before the bind completes, the settings are kept and applied once the service is connected.
   */
  public void initialize(String brokerUrl, String clientUUID, String username, String password) {
    if(mqttService == null) {
      this.brokerUrl = brokerUrl;
      this.clientUUID = clientUUID;
      this.username = username;
      this.password = password;
      return;
    }
    try {
      mqttService.initialize(brokerUrl, clientUUID, username, password);
    } catch (MqttException e) {
      e.printStackTrace();
    }
  }

  public void destroy(Context context) {
    context.unbindService(serviceConnection);
    serviceConnection = null;
  }

  public static void startService(Context context, String brokerUrl, String clientUUID) {
    startService(context, brokerUrl, clientUUID, null, null);
  }

  /**
   * Credentials are added only when non-null, and the service reads a missing extra as null.
   */
  public static void startService(Context context, String brokerUrl, String clientUUID, String username, String password) {
    Intent intent =  new Intent(context, MqttService.class);
    intent.putExtra(MqttService.BROKER_URL, brokerUrl);
    intent.putExtra(MqttService.CLIENT_UUID, clientUUID);
    if(username != null) {
      intent.putExtra(MqttService.USERNAME, username);
    }
    if(password != null) {
      intent.putExtra(MqttService.PASSWORD, password);
    }

    context.startService(intent);
  }

  /**
   * Runs on the main thread once the bind completes and any stored settings have been applied.
   */
  public interface Callback {
    void done(Mqtt mqtt);
  }
}
