/*
 * Shows the outcome of a password-reset request in an alert dialog once the request finishes.
 * onNext only chooses the message from the response's success flag. onCompleted or onError then
 * dismisses the progress dialog and shows the alert, so nothing is displayed before the stream
 * ends.
 */
package co.dorlevo.android.rx;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import co.dorlevo.android.rest.GenericResponse;

import rx.Observer;

public class ResetPasswordObserver implements Observer<GenericResponse> {
    protected AlertDialog dialog;
    protected ProgressDialog progressDialog;
    protected String email;
    protected String message;

    public ResetPasswordObserver(Context context, String email, ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
        this.email = email;
        dialog = new AlertDialog.Builder(context)
                .create();
        dialog.setTitle("Password Reset");
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onCompleted() {
        progressDialog.dismiss();

        // If the stream completes without an onNext, message is still null here and the alert
        // shows no text.
        dialog.setMessage(message);
        dialog.show();
    }

    @Override
    public void onError(Throwable e) {
        progressDialog.dismiss();

        // Errors show the same failure text as an unsuccessful response.
        dialog.setMessage("There was a problem processing your request. Please try again later or contact support@helpdesk.example");
        dialog.show();
    }

    @Override
    public void onNext(GenericResponse genericResponse) {
        if (genericResponse.success) {
            message = "Please check your email, " + email + ", for further instructions about changing your password.";
        } else {
            message = "There was a problem processing your request. Please try again later or contact support@helpdesk.example";
        }
    }
}
