/*
 * Stand-in written for this project for the RadioRealButton library (co.ceryle.radiorealbutton),
 * which no package registry serves. A horizontal LinearLayout of RadioRealButton children of which
 * one is chosen: a click chooses the button and tells the OnClickedButtonListener its position
 * (index among the RadioRealButton children); setPosition chooses without telling the listener.
 * Only the members this project calls are given.
 */
package co.ceryle.radiorealbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RadioRealButtonGroup extends LinearLayout {

    public interface OnClickedButtonListener {
        void onClickedButton(RadioRealButton button, int position);
    }

    private OnClickedButtonListener listener;

    public RadioRealButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof RadioRealButton) {
            final RadioRealButton button = (RadioRealButton) child;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = buttons().indexOf(button);
                    setPosition(position);
                    if (listener != null) {
                        listener.onClickedButton(button, position);
                    }
                }
            });
        }
    }

    /** Chooses the button at position; any other value leaves none chosen. */
    public void setPosition(int position) {
        List<RadioRealButton> buttons = buttons();
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).showChecked(i == position);
        }
    }

    public void setOnClickedButtonListener(OnClickedButtonListener listener) {
        this.listener = listener;
    }

    private List<RadioRealButton> buttons() {
        List<RadioRealButton> buttons = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RadioRealButton) {
                buttons.add((RadioRealButton) getChildAt(i));
            }
        }
        return buttons;
    }
}
