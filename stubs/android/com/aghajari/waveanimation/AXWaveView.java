// Stand-in for the AXWaveView library: a View that draws one plain, still sine wave.
package com.aghajari.waveanimation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class AXWaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public AXWaveView(Context context) { this(context, null); }

    public AXWaveView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public AXWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x66B3D9FF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0) return;
        float mid = h / 2f, amp = h / 6f;
        path.reset();
        path.moveTo(0, h);
        // Only the view's size shapes this path, with no phase or amplitude input, whereas the
        // library's waves animate.
        for (int x = 0; x <= w; x += 4) {
            path.lineTo(x, mid + amp * (float) Math.sin(2 * Math.PI * x / w * 2));
        }
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
