// Stand-in written for this project: the creageek segmented button library
// (com.creageek.segmentedbutton) is not served by any registry this build can use. This is a
// RadioGroup whose RadioButton children are the segments, laid out in a row; check(id) is
// RadioGroup's own, and onSegmentChecked reports each newly checked segment.
package com.creageek.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/** A row of RadioButton segments, usable from XML layouts. */
public class SegmentedButton extends RadioGroup {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /** Told which segment became checked; in Kotlin: {@code onSegmentChecked { group, segment -> }}. */
    public interface OnSegmentCheckedListener {
        void onSegmentChecked(SegmentedButton group, RadioButton segment);
    }

    public SegmentedButton(Context context) {
        this(context, null);
    }

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "orientation") == null) {
            setOrientation(HORIZONTAL);
        }
    }

    /**
     * Calls {@code listener} each time a segment becomes checked, with that segment. Replaces
     * any earlier listener (it uses the group's OnCheckedChangeListener). A null listener
     * removes it.
     */
    public void onSegmentChecked(final OnSegmentCheckedListener listener) {
        if (listener == null) {
            setOnCheckedChangeListener(null);
            return;
        }
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View segment = checkedId == View.NO_ID ? null : findViewById(checkedId);
                if (segment instanceof RadioButton && ((RadioButton) segment).isChecked()) {
                    listener.onSegmentChecked(SegmentedButton.this, (RadioButton) segment);
                }
            }
        });
    }
}
