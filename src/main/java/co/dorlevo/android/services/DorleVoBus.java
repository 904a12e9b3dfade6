package co.dorlevo.android.services;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * The app's one event bus. Subscribers are called on the main thread: posts from other threads
 * (ActivityRecognitionService posts from its worker thread) are handed to the main looper.
 */
public final class DorleVoBus {
  private static final Bus bus = new MainThreadBus();

  private DorleVoBus() {
    throw new AssertionError("No instances");
  }

  public static Bus getBus() {
    return bus;
  }

  private static class MainThreadBus extends Bus {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void post(final Object event) {
      if (Looper.myLooper() == Looper.getMainLooper()) {
        super.post(event);
      } else {
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            MainThreadBus.super.post(event);
          }
        });
      }
    }
  }
}
