// Stands in for the image-edit library's main image view: shows a bitmap fitted in the view.
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FitImageView extends ImageView {

    public Bitmap bitmap;

    public FitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bm);
        // drawn at its pixel size, so the image matrix maps bitmap pixels onto the view
        drawable.setTargetDensity(bm.getDensity());
        setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /**
     * Scales the bitmap to fit the view, centred.
     */
    public void fit() {
        if (bitmap == null) return;
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }

    /**
     * The bitmap to view matrix, as a copy.
     */
    public Matrix getImageViewMatrix() {
        return new Matrix(getImageMatrix());
    }

    /**
     * The shown bitmap's rect in view coordinates.
     */
    public RectF getBitmapRect() {
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageMatrix().mapRect(rect);
        return rect;
    }
}
