package co.dorlevo.android.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import co.dorlevo.android.R;

/**
 * Hosts AboutActivityFragment, which the layout declares.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
