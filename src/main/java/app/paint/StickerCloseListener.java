/*
 * Sends a click straight to backToMain on the owning StickerEditFragment.
 */
package app.paint;

import android.view.View;

public class StickerCloseListener implements View.OnClickListener {

    public final StickerEditFragment owner;

    public StickerCloseListener(StickerEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.backToMain();
    }
}
