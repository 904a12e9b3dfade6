/*
 * Wraps a confirmation AlertDialog in an Observable that emits one DialogResult and then
 * completes. Each subscription builds and shows a fresh dialog. The positive button reports
 * approval, while the negative button, back or a touch outside all go through the cancel listener
 * and report cancellation. Unsubscribing dismisses the dialog.
 */
package co.dorlevo.android.rx;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

import co.dorlevo.android.R;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

public class DialogObservable {
    /**
     * isApproved is just the negation of isCanceled; there is no third outcome.
     */
    public static final class DialogResult {
        private boolean canceled;

        public DialogResult(boolean canceled) {
            this.canceled = canceled;
        }

        public boolean isCanceled() {
            return canceled;
        }

        public boolean isApproved() {
            return !canceled;
        }
    }

    public static Observable<DialogResult> alertDialog(final Context context, final int positiveButtonId, final int negativeButtonId, final int messageId, final Integer titleId, final boolean isSystemAlert) {
        return Observable.create(new Observable.OnSubscribe<DialogResult>() {
            @Override
            public void call(final Subscriber<? super DialogResult> subscriber) {
                // A subscriber that has already unsubscribed gets no dialog at all, so no window
                // is left without an owner.
                if (subscriber.isUnsubscribed()) {
                    return;
                }
                // The dialog is built and shown on whatever thread subscribes, so subscription has
                // to happen on a thread that can show UI.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setNegativeButton(negativeButtonId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Calling cancel() rather than dismiss() routes the negative button
                        // through the cancel listener, the same path as back and outside touches.
                        dialog.cancel();
                    }
                }).setPositiveButton(positiveButtonId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        subscriber.onNext(new DialogResult(false));
                        subscriber.onCompleted();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        subscriber.onNext(new DialogResult(true));
                        subscriber.onCompleted();
                    }
                });

                builder.setMessage(messageId);
                if (titleId != null) {
                    builder.setTitle(titleId);
                } else {
                    builder.setTitle("Safe Drive");
                }
                builder.setIcon(R.mipmap.ic_launcher);
                final AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                // The optional system-alert window type lets the dialog appear from a non-activity
                // context such as a service.
                if (isSystemAlert) {
                    dialog.getWindow().setType(
                            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                    );
                }
                dialog.show();
                // Unsubscribing takes the dialog down; dismiss() fires no cancel, so nothing is
                // emitted after that.
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        dialog.dismiss();
                    }
                }));
            }
        });
    }
}
