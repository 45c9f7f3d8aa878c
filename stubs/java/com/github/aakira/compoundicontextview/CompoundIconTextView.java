// Stand-in written for this project: the CompoundIconTextView library
// (com.github.aakira.compoundicontextview) is not served by any registry this build can use.
// This is a TextView that, besides the usual android:drawable* attributes, takes its icon from
// the layout's cit_drawableLeft/Top/Right/Bottom, cit_iconWidth/Height and cit_iconColor
// attributes and sets it as a real compound drawable, sized and tinted.
package com.github.aakira.compoundicontextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/** A TextView with an icon beside its text, usable from XML layouts. */
public class CompoundIconTextView extends AppCompatTextView {

    private static final String[] SIDES = {
            "cit_drawableLeft", "cit_drawableTop", "cit_drawableRight", "cit_drawableBottom"};

    public CompoundIconTextView(Context context) {
        this(context, null);
    }

    public CompoundIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            applyIconAttributes(context, attrs);
        }
    }

    /**
     * Reads the cit_* attributes by name (their ids come from the app's resources, so no R class
     * of the library is needed) and sets the icons they name as compound drawables.
     */
    private void applyIconAttributes(Context context, AttributeSet attrs) {
        int[] iconIds = new int[SIDES.length];
        int width = -1;
        int height = -1;
        Integer color = null;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            int attrId = attrs.getAttributeNameResource(i);
            if (name == null || !name.startsWith("cit_") || attrId == 0) {
                continue;
            }
            TypedArray values = context.obtainStyledAttributes(attrs, new int[] {attrId});
            try {
                if (name.equals("cit_iconWidth")) {
                    width = values.getDimensionPixelSize(0, -1);
                } else if (name.equals("cit_iconHeight")) {
                    height = values.getDimensionPixelSize(0, -1);
                } else if (name.equals("cit_iconColor")) {
                    color = values.getColor(0, 0);
                } else {
                    for (int side = 0; side < SIDES.length; side++) {
                        if (name.equals(SIDES[side])) {
                            iconIds[side] = values.getResourceId(0, 0);
                        }
                    }
                }
            } finally {
                values.recycle();
            }
        }

        Drawable[] drawables = getCompoundDrawables();
        boolean changed = false;
        for (int side = 0; side < SIDES.length; side++) {
            if (iconIds[side] == 0) {
                continue;
            }
            Drawable icon = ContextCompat.getDrawable(context, iconIds[side]);
            if (icon == null) {
                continue;
            }
            icon = DrawableCompat.wrap(icon).mutate();
            if (color != null) {
                DrawableCompat.setTint(icon, color);
            }
            int fallback = (int) getTextSize();
            int w = width > 0 ? width : icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : fallback;
            int h = height > 0 ? height : icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : fallback;
            icon.setBounds(0, 0, w, h);
            drawables[side] = icon;
            changed = true;
        }
        if (changed) {
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }
}
