// Stands in for the image-edit library's sticker view: holds the added stickers and draws them.
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashMap;

import app.sticker.StickerItem;

public class StickerView extends View {

    public LinkedHashMap<Integer, StickerItem> bank = new LinkedHashMap<Integer, StickerItem>();
    public int nextId;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds the bitmap as a sticker centred in the view; a null bitmap adds nothing.
     */
    public void addBitImage(Bitmap bitmap) {
        if (bitmap == null) return;
        Matrix matrix = new Matrix();
        matrix.postTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
        bank.put(nextId++, new StickerItem(bitmap, matrix));
        invalidate();
    }

    /**
     * Removes every sticker.
     */
    public void clear() {
        bank.clear();
        invalidate();
    }

    public LinkedHashMap<Integer, StickerItem> getBank() {
        return bank;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (StickerItem item : bank.values()) {
            canvas.drawBitmap(item.bitmap, item.matrix, null);
        }
    }
}
