package co.dorlevo.android.view;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;

import java.util.List;

/**
 * Shows Saripaar results on the TextInputLayout that wraps a field. The context is used to build
 * the error text.
 */
public abstract class ValidationListener implements Validator.ValidationListener, Validator.ViewValidatedAction {

    Context context;

    public ValidationListener(Context context) {
        this.context = context;
    }

    @Override
    public abstract void onValidationSucceeded();

    @Override
    public void onAllRulesPassed(View view) {
        // Clears a previous error, but only when the view's direct parent is a TextInputLayout.
        if (view.getParent() instanceof TextInputLayout) {
            ((TextInputLayout)view.getParent()).setErrorEnabled(false);
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            // Only EditText views get a message. Errors on other views are ignored here.
            if(view instanceof EditText) {
                ViewParent parent = view.getParent();
                if ( parent != null && parent instanceof TextInputLayout) {
                    ((TextInputLayout)parent).setError(error.getCollatedErrorMessage(context));
                }
            }

        }
    }

}
