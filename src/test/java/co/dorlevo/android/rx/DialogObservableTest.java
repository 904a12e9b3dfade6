package co.dorlevo.android.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import co.dorlevo.android.R;
import rx.Observable;
import rx.observers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogObservableTest {
    private static Observable<DialogObservable.DialogResult> dialog(boolean systemAlert) {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light);
        return DialogObservable.alertDialog(context, android.R.string.ok, android.R.string.cancel,
                android.R.string.untitled, null, systemAlert);
    }

    /** Subscribes, then returns the dialog that subscription showed. */
    private static AlertDialog show(Observable<DialogObservable.DialogResult> results, TestSubscriber<DialogObservable.DialogResult> subscriber) {
        results.subscribe(subscriber);
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        return shown;
    }

    private static void assertOneResult(TestSubscriber<DialogObservable.DialogResult> subscriber, boolean approved, AlertDialog shown) {
        shadowOf(Looper.getMainLooper()).idle();
        subscriber.assertValueCount(1);
        subscriber.assertCompleted();
        assertEquals(approved, subscriber.getOnNextEvents().get(0).isApproved());
        assertFalse(shown.isShowing());
    }

    @Test
    public void positiveButtonApprovesOnceAndEachSubscriptionShowsItsOwnDialog() {
        Observable<DialogObservable.DialogResult> results = dialog(false);
        TestSubscriber<DialogObservable.DialogResult> first = new TestSubscriber<>();
        AlertDialog firstDialog = show(results, first);
        firstDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertOneResult(first, true, firstDialog);

        TestSubscriber<DialogObservable.DialogResult> left = new TestSubscriber<>();
        AlertDialog leftDialog = show(results, left);
        assertNotSame(firstDialog, leftDialog);

        // Unsubscribing, as a screen that goes away does, takes the dialog down without a result.
        left.unsubscribe();
        assertFalse(leftDialog.isShowing());
        left.assertNoValues();
    }

    @Test
    public void negativeButtonAndBackCancel() {
        TestSubscriber<DialogObservable.DialogResult> negative = new TestSubscriber<>();
        AlertDialog negativeDialog = show(dialog(false), negative);
        negativeDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertOneResult(negative, false, negativeDialog);

        // A system alert takes its window type before it shows.
        TestSubscriber<DialogObservable.DialogResult> back = new TestSubscriber<>();
        AlertDialog backDialog = show(dialog(true), back);
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, backDialog.getWindow().getAttributes().type);
        backDialog.onBackPressed();
        assertOneResult(back, false, backDialog);
    }
}
