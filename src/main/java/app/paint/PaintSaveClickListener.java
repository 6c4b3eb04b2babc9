package app.paint;

import android.view.View;

/**
 * Bound to the paint panel's ok button: draws the strokes into the main bitmap in the background.
 */
public class PaintSaveClickListener implements View.OnClickListener {

    public final PaintFragment owner;

    public PaintSaveClickListener(PaintFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.saveTask = new PaintFragment.PaintSaveTask(owner.activity, owner);
        owner.saveTask.execute(owner.activity.getMainBit());
    }
}
