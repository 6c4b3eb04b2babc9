/*
 * Custom view that draws the iconsmall drawable at its top-left corner. Its measured size is
 * always that bitmap's size, and the parent's measure specs are ignored.
 */
package app.overlay2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import misazo.capture.screenshot.R;

public class IconView extends View {

    public int height = 150;
    public int width = 150;

    public Bitmap icon;

    public IconView(Context context) {
        super(context);
        // The 150-pixel defaults are replaced by the decoded bitmap's own size, so the scaled copy
        // has the same dimensions as the source.
        Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.iconsmall);
        width = bit.getWidth();
        height = bit.getHeight();
        this.icon = Bitmap.createScaledBitmap(bit, width, height, true);

    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(icon, 0, 0, null);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }
}
