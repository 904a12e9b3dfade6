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
        // Clears a previous error, but only when the view sits in a TextInputLayout.
        if (inputLayout(view) instanceof TextInputLayout) {
            ((TextInputLayout)inputLayout(view)).setErrorEnabled(false);
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            // Only EditText views get a message. Errors on other views are ignored here.
            if(view instanceof EditText) {
                ViewParent parent = inputLayout(view);
                if ( parent != null && parent instanceof TextInputLayout) {
                    ((TextInputLayout)parent).setError(error.getCollatedErrorMessage(context));
                }
            }

        }
    }

    /**
     * The TextInputLayout around a field: the support library puts the field in a frame inside
     * it, so the layout is the nearest such ancestor, not always the direct parent.
     */
    private static ViewParent inputLayout(View view) {
        ViewParent parent = view.getParent();
        while (parent != null && !(parent instanceof TextInputLayout)) {
            parent = parent.getParent();
        }
        return parent;
    }

}
