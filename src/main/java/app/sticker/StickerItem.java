package app.sticker;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * One sticker: its bitmap and where it stands, in view coordinates.
 */
public class StickerItem {

    public Bitmap bitmap;
    public Matrix matrix;

    public StickerItem(Bitmap bitmap, Matrix matrix) {
        this.bitmap = bitmap;
        this.matrix = matrix;
    }
}
