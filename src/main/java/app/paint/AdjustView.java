package app.paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Lies over the main image and shows a translucent black layer over the bitmap's rect.
 */
public class AdjustView extends View {

    public RectF rect = new RectF();
    public int color;
    public Paint paint = new Paint();

    public AdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the layer over bitmapRect, alpha 0 (clear) to 1 (black).
     */
    public void showLayer(RectF bitmapRect, float alpha) {
        rect.set(bitmapRect);
        color = Color.argb(Math.round(alpha * 255), 0, 0, 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(color);
        canvas.drawRect(rect, paint);
    }
}
