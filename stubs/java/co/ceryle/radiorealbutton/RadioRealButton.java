/*
 * Stand-in written for this project for the RadioRealButton library (co.ceryle.radiorealbutton),
 * which no package registry serves. One choice of a RadioRealButtonGroup: a centred TextView whose
 * text comes from android:text or from any attribute whose name ends in "_text" (app:rrb_text);
 * the chosen one is drawn on a tinted background.
 */
package co.ceryle.radiorealbutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class RadioRealButton extends TextView {

    public RadioRealButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if (attrs.getAttributeName(i).endsWith("_text")) {
                    int resId = attrs.getAttributeResourceValue(i, 0);
                    setText(resId != 0 ? context.getText(resId) : attrs.getAttributeValue(i));
                }
            }
        }
        showChecked(false);
    }

    /** Called by the group when this button becomes, or stops being, the chosen one. */
    void showChecked(boolean checked) {
        setSelected(checked);
        setBackgroundColor(checked ? 0x33000000 : Color.TRANSPARENT);
    }
}
