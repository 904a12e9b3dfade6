/*
 * Stand-in for Play services' sign-in button (not served here at the app's API): a plain button,
 * inflatable from a layout, labelled by its size.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.google.android.gms.common.api.Scope;

public class SignInButton extends Button {
    public static final int SIZE_WIDE = 1;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int size) {
        setText(size == SIZE_WIDE ? "Sign in with Google" : "Sign in");
    }

    /** The scopes change nothing the button shows. */
    public void setScopes(Scope[] scopes) {
    }
}
