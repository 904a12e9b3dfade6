/*
 * Provides an RxJava scheduler backed by one shared background HandlerThread, started once when
 * the class loads, so all work scheduled through it runs in order on that single looper.
 */
package co.dorlevo.android.services;

import android.os.Handler;
import android.os.HandlerThread;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

public final class DorleVoSchedulers {
  private static final HandlerThread serviceThread = new HandlerThread("road-rules-service-thread");
  private static final Handler handler;
  static {
    serviceThread.start();
    handler = new Handler(serviceThread.getLooper());
  }

  private DorleVoSchedulers() {
    throw new AssertionError("No instances");
  }

  public static Scheduler service() {
    return AndroidSchedulers.handlerThread(handler);
  }
}
