/*
 * Starts saving: it shows the saving dialog, takes a snapshot of the image view matrix and runs
 * ImageSaveTask on the activity's executor.
 */
package app.paint;

import android.view.View;

import misazo.capture.screenshot.R;

public class SaveClickListener implements View.OnClickListener {

    public final StickerTypeFragment owner;

    public SaveClickListener(StickerTypeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The dialog is created once and reused; ImageSaveTask's posted runnable dismisses it.
        if (owner.savingDialog == null) {
            owner.savingDialog = owner.activity.getLoadingDialog(owner.activity, R.string.saving_image,false);
        }
        owner.savingDialog.show();

        // Read here, before the handoff, because the worker thread reads owner.imageMatrix.
        owner.imageMatrix = owner.activity.mainImage.getImageViewMatrix();
        owner.activity.getExecutor().execute(new ImageSaveTask(owner));
    }
}
