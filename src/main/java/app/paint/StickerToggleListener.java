/*
 * One button toggles between modes: in main mode it calls backToMain, otherwise
 * exitAdjustMode(true).
 */
package app.paint;

import android.view.View;

public class StickerToggleListener implements View.OnClickListener {

    public final StickerEditFragment owner;

    public StickerToggleListener(StickerEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if(owner.inMainMode){
            owner.backToMain();
        }
        else{
            owner.exitAdjustMode(true);
        }
    }
}
