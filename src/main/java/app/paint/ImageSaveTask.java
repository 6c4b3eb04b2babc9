/*
 * Runs on the activity's executor, handed over by SaveClickListener, and flattens the stickers
 * into the main image. It copies the main bitmap and draws every sticker onto it through its
 * matrix combined with the inverse of the snapshotted image matrix. It then posts UI work that
 * dismisses the saving dialog, clears the sticker view, installs the result as the main bitmap and
 * hides the panel.
 */
package app.paint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;

import java.util.LinkedHashMap;

import app.core.Matrix3;
import app.sticker.StickerItem;

public class ImageSaveTask implements Runnable {

    public final StickerTypeFragment owner;

    public ImageSaveTask(StickerTypeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // A Canvas can only draw into a mutable bitmap, hence the ARGB_8888 copy; it is stored on
        // the owner so the posted runnable can read it later.
        owner.savedBitmap = Bitmap.createBitmap(owner.activity.getMainBit())
                .copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(owner.savedBitmap);

        float[] values = new float[9];
        owner.imageMatrix.getValues(values);

        // Appending this inverse to each sticker's matrix undoes the view transform, so stickers
        // are placed in the bitmap's own pixel coordinates.
        Matrix3 inverse = new Matrix3(values).invert();

        Matrix matrix = new Matrix();
        matrix.setValues(inverse.copyValues());

        LinkedHashMap<Integer, StickerItem> items = owner.stickerView.getBank();
        // The bank's insertion order sets the drawing order, so later stickers paint over earlier
        // ones; postConcat changes each item's matrix in place.
        for (Integer id : items.keySet()) {
            StickerItem item = items.get(id);
            if (item != null) {
                item.matrix.postConcat(matrix);
                canvas.drawBitmap(item.bitmap, item.matrix, null);
            }
        }

        try {
            Handler h;
            Runnable r;
            // When uiHandler is unset, the same UI work goes to the activity's main handler
            // instead.
            if (owner.uiHandler != null) {
                h = owner.uiHandler;
                r = new Runnable() {
                    @Override
                    public void run() {
                        owner.savingDialog.dismiss();
                        owner.stickerView.clear();
                        owner.activity.changeMainBitmap(owner.savedBitmap, true);
                        owner.hideStickerPanel();
                    }
                };
            } else {
                h = owner.activity.getMainHandler();
                r = new Runnable() {
                    @Override
                    public void run() {
                        owner.savingDialog.dismiss();
                        owner.stickerView.clear();
                        owner.activity.changeMainBitmap(owner.savedBitmap, true);
                        owner.hideStickerPanel();
                    }
                };
            }
            h.post(r);
        } catch (Exception e) {
            e.printStackTrace();
            owner.activity.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    owner.hideStickerPanel();
                }
            });
        }
    }
}
