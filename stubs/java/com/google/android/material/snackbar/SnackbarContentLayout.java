// Stand-in for Material's SnackbarContentLayout: a snackbar's message and action views.
package com.google.android.material.snackbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Its layout holds a TextView android:id/message and a Button android:id/button1. */
public class SnackbarContentLayout extends LinearLayout {
    public SnackbarContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView getMessageView() {
        return (TextView) findViewById(android.R.id.message);
    }

    public Button getActionView() {
        return (Button) findViewById(android.R.id.button1);
    }
}
