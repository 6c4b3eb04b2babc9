// Stands in for the image-edit library's stroke preview: a dot of the stroke's colour and width.
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one filled dot centred in the view, its diameter the stroke width; the colour starts at 0,
 * which is transparent.
 */
public class PaintModeView extends View {

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int strokeColor;
    public float strokeWidth;

    public PaintModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPaintStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    public void setPaintStrokeWidth(float width) {
        strokeWidth = width;
        invalidate();
    }

    public int getStokenColor() {
        return strokeColor;
    }

    public float getStokenWidth() {
        return strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(strokeColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, strokeWidth / 2f, paint);
    }
}
