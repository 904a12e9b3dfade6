package co.dorlevo.android.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * An EditText that tells its listener when Back is pressed while it holds the keyboard. Back
 * reaches the field before the keyboard closes, so the listener hears it; the keyboard still
 * closes as usual.
 */
public class CustomEditText extends AppCompatEditText {

    private BackPressedListener backPressedListener;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackPressedListener(BackPressedListener backPressedListener) {
        this.backPressedListener = backPressedListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release counts, so one press is heard once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && backPressedListener != null) {
            backPressedListener.onBackPressed(this);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface BackPressedListener {
        void onBackPressed(CustomEditText backButtonEditText);
    }
}
