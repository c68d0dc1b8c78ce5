// Stand-in for the RoundableLayout library: a ConstraintLayout whose corners are rounded (fixed 16dp), no custom attrs.
package com.tistory.zladnrms.roundablelayout;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import androidx.constraintlayout.widget.ConstraintLayout;

public class RoundableLayout extends ConstraintLayout {
    public RoundableLayout(Context context) { this(context, null); }

    public RoundableLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public RoundableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All four corners share this one radius, while the library lets layout XML set each
        // corner separately.
        final float radius = 16 * getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
