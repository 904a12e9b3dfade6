package co.dorlevo.android.rx;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rx.Observable;

// RxJava reads android.os.Build once android-all is on the class path, so this runs on the host.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlatMapPairTransformerTest {
    @Test
    public void pairsEachItemWithEveryItemItsSelectorEmits() {
        List<String> pairs = new ArrayList<>();
        Observable.just(1, 0, 2)
                .compose(FlatMapPairTransformer.<Integer, String>getInstance(
                        n -> Observable.range(0, n).map(i -> "x" + i)))
                .subscribe(p -> pairs.add(p.first + ":" + p.second));

        // Pairs may interleave, so only the set is promised; 0 gives no pair.
        Collections.sort(pairs);
        assertEquals(Arrays.asList("1:x0", "2:x0", "2:x1"), pairs);
    }
}
