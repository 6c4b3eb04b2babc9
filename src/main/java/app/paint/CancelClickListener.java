package app.paint;

import android.view.View;

/**
 * Drops the strokes and returns to the main menu without saving.
 */
public class CancelClickListener implements View.OnClickListener {

    public final PaintFragment owner;

    public CancelClickListener(PaintFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.backToMain();
    }
}
