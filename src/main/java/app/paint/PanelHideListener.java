/*
 * Turns a click into exitAdjustMode(false) on the owning StickerEditFragment.
 */
package app.paint;

import android.view.View;

public class PanelHideListener implements View.OnClickListener {

    public final StickerEditFragment owner;

    public PanelHideListener(StickerEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.exitAdjustMode(false);
    }
}
