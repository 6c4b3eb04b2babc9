package app.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.xinlan.imageeditlibrary.editimage.EditOneImageActivity;

import app.core.Matrix3;

/**
 * Draws an edit onto a mutable copy of the bitmap in the background, then hands the result to
 * onResult on the main thread.
 */
public abstract class ImageEditTask extends AsyncTask<Bitmap, Void, Bitmap> {

    public EditOneImageActivity activity;
    public Matrix imageMatrix;

    public ImageEditTask(EditOneImageActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // Read on the main thread. The inverse of the view matrix maps view coordinates onto the
        // bitmap's pixels.
        float[] values = new float[9];
        activity.mainImage.getImageViewMatrix().getValues(values);
        imageMatrix = new Matrix();
        imageMatrix.setValues(new Matrix3(values).invert().copyValues());
    }

    @Override
    protected Bitmap doInBackground(Bitmap... params) {
        Bitmap result = params[0].copy(Bitmap.Config.ARGB_8888, true);
        drawOnImage(new Canvas(result), imageMatrix);
        return result;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        onResult(result);
    }

    public abstract void drawOnImage(Canvas canvas, Matrix matrix);

    public abstract void onResult(Bitmap result);
}
