// Stands in for the image-edit library's paint view: draws the finger's strokes on its own bitmap.
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws each move as a straight segment from the previous touch point onto a view-sized bitmap,
 * which onDraw copies to the screen. A size change replaces that bitmap, dropping earlier strokes.
 */
public class CustomPaintView extends View {

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Bitmap paintBit;
    public Canvas paintCanvas;
    public float lastX;
    public float lastY;

    public CustomPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // the strokes' bitmap is view-sized
        if (w > 0 && h > 0) {
            paintBit = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            paintCanvas = new Canvas(paintBit);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            paintCanvas.drawLine(lastX, lastY, x, y, paint);
            invalidate();
        }
        lastX = x;
        lastY = y;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (paintBit != null) {
            canvas.drawBitmap(paintBit, 0, 0, null);
        }
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setWidth(float width) {
        paint.setStrokeWidth(width);
    }

    /**
     * An eraser stroke clears the pixels it passes.
     */
    public void setEraser(boolean eraser) {
        paint.setXfermode(eraser ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
    }

    /**
     * Drops every stroke.
     */
    public void reset() {
        if (paintBit != null) {
            paintBit.eraseColor(Color.TRANSPARENT);
            invalidate();
        }
    }

    public Bitmap getPaintBit() {
        return paintBit;
    }
}
