package com.bralevo.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.bralevo.R;

/**
 * Base of the screens that include the title bar (layout title_bar).
 */
public class BaseActivity extends AppCompatActivity {

    protected <V extends View> V findView(int id) {
        return findViewById(id);
    }

    /** The back button of the title bar closes the screen. */
    protected void setNewBack() {
        findViewById(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void setNewTitle(String title) {
        ((TextView) findViewById(R.id.center_text)).setText(title);
    }

    protected void setMidTitle(String title) {
        setNewTitle(title);
    }

    protected void setRightButton(String text, View.OnClickListener listener) {
        TextView right = findViewById(R.id.right_text);
        right.setText(text);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(listener);
    }
}
