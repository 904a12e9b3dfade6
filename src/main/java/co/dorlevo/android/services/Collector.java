package co.dorlevo.android.services;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import co.dorlevo.android.util.Log;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Telemetry queue. collect() turns each item into JSON, tagged with the user and device ids, and
 * queues it with its topic; every poll period the queue is published through MqttService. Items
 * wait in the queue until the service is bound. Nothing is sent before the first poll().
 */
public class Collector {
  public static final String TAG = Collector.class.getName();
  private static final Charset UTF_8 = Charset.forName("UTF-8");

  private final Context context;
  private final HandlerThread thread;
  private final Handler handler;
  private final List<String[]> queue = new ArrayList<>();
  private volatile Mqtt mqtt;
  private String userId;
  private String deviceId;
  private long pollPeriod;

  private final Runnable flush = new Runnable() {
    @Override
    public void run() {
      send();
      handler.postDelayed(this, pollPeriod);
    }
  };

  public Collector(Context context) throws MqttException {
    this.context = context;
    mqtt = new Mqtt(context);
    // Publishing may wait for the broker connection, so it runs off the main thread.
    thread = new HandlerThread("collector");
    thread.start();
    handler = new Handler(thread.getLooper());
  }

  public void setUserAuth(String userId) {
    this.userId = userId;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  /**
   * Sends the queue every millis ms from now on, the first time millis from now. After destroy()
   * this binds to MqttService again.
   */
  public void poll(long millis) {
    if (mqtt == null) {
      mqtt = new Mqtt(context);
    }
    pollPeriod = millis;
    handler.removeCallbacks(flush);
    handler.postDelayed(flush, millis);
  }

  /**
   * The item's entries become the JSON object's, with "userId" and "deviceId" added; a null id is
   * left out.
   */
  public void collect(String topic, Map<String, Object> item) {
    try {
      JSONObject json = new JSONObject(item);
      json.put("userId", userId);
      json.put("deviceId", deviceId);
      synchronized (queue) {
        queue.add(new String[]{topic, json.toString()});
      }
    } catch (JSONException e) {
      Log.exception(TAG, "Error converting item for " + topic, e);
    }
  }

  private void send() {
    Mqtt client = mqtt;
    if (client == null || !client.isBound()) {
      return;
    }
    List<String[]> items;
    synchronized (queue) {
      items = new ArrayList<>(queue);
      queue.clear();
    }
    for (String[] item : items) {
      client.publish(item[0], item[1].getBytes(UTF_8), 1);
    }
  }

  /**
   * Stops sending, drops what is queued and unbinds from MqttService.
   */
  public void destroy() {
    handler.removeCallbacks(flush);
    synchronized (queue) {
      queue.clear();
    }
    if (mqtt != null) {
      mqtt.destroy(context);
      mqtt = null;
    }
  }
}
