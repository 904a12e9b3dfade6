package co.dorlevo.android.rx;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.functions.Func1;

/**
 * retryWhen function: the n-th retry waits base^n units, so base 2 in seconds waits 2, 4, 8 s.
 * Once retries have been spent, the next error is passed on to the subscriber.
 */
public class ExponentialBackoffFunc implements Func1<Observable<? extends Throwable>, Observable<?>> {

    private final int retries;
    private final int base;
    private final TimeUnit unit;

    public ExponentialBackoffFunc(int retries, int base, TimeUnit unit) {
        this.retries = retries;
        this.base = base;
        this.unit = unit;
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> errors) {
        // Each subscription to the retried stream counts its own retries.
        final AtomicInteger retryCount = new AtomicInteger();
        return errors.flatMap(new Func1<Throwable, Observable<?>>() {
            @Override
            public Observable<?> call(Throwable throwable) {
                if (retryCount.get() < retries) {
                    long delay = (long) Math.pow(base, retryCount.incrementAndGet());
                    return Observable.timer(delay, unit);
                }
                return Observable.error(throwable);
            }
        });
    }
}
