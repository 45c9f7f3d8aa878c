/*
 * Stand-in written for this project for the LoadingButton library (com.droidbond.loadingbutton),
 * which no package registry serves. A FrameLayout holding a centred TextView with the button's
 * text and a ProgressBar: showLoading() swaps the text for the spinner and disables the button,
 * hideLoading() swaps back. The text comes from the XML attribute "text" in any namespace
 * (android:text or app:text) or any attribute whose name ends in "_text".
 * Only the members this project calls are given.
 */
package com.droidbond.loadingbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingButton extends FrameLayout {
    private final TextView textView;
    private final ProgressBar progressBar;

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(textFrom(context, attrs));
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void showLoading() {
        textView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        setEnabled(false);
    }

    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        setEnabled(true);
    }

    private static CharSequence textFrom(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return "";
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if (name.equals("text") || name.endsWith("_text")) {
                int resId = attrs.getAttributeResourceValue(i, 0);
                if (resId != 0) {
                    return context.getText(resId);
                }
                return attrs.getAttributeValue(i);
            }
        }
        return "";
    }
}
