/*
 * Closes the sticker panel through hideStickerPanel without running ImageSaveTask, so no stickers
 * are drawn into the main bitmap.
 */
package app.paint;

import android.view.View;

public class TypeCloseListener implements View.OnClickListener {

    public final StickerTypeFragment owner;

    public TypeCloseListener(StickerTypeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.hideStickerPanel();
    }
}
