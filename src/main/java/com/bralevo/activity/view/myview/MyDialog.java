/*
 * Builds the dialog in code with no system title bar. A vertical layout holds the title, the
 * caller's content view and a confirm button, in that order.
 */
package com.bralevo.activity.view.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A dialog with a title, the given content and one button that runs the listener. */
public class MyDialog extends Dialog {

    public MyDialog(Context context, String title, View content, View.OnClickListener listener) {
        super(context);
        // This must run before setContentView, which the constructor calls last; Android throws if
        // a window feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setPadding(32, 32, 32, 0);
        layout.addView(titleView);
        layout.addView(content);
        Button button = new Button(context);
        button.setText("确定");
        // The button does not close the dialog by itself; whether it closes is up to the listener.
        button.setOnClickListener(listener);
        layout.addView(button);
        setContentView(layout);
    }
}
