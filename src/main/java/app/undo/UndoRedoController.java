/*
 * Links the undo and redo buttons of the image edit activity to a BitmapHistory. Clicks move the
 * history cursor and pass the resulting bitmap to activity.changeMainBitmap. Every history change
 * recolours each button white when a step that way exists and gray otherwise. recordEdit adds
 * states, and release detaches the listener and clears the history, which recycles every stored
 * bitmap.
 */
package app.undo;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.xinlan.imageeditlibrary.editimage.EditOneImageActivity;

import misazo.capture.screenshot.R;

public class UndoRedoController implements View.OnClickListener {

    public EditOneImageActivity activity;
    public View rootView;

    public ImageView undoButton;
    public ImageView redoButton;

    public BitmapHistory history = new BitmapHistory();

    public BitmapHistory.HistoryListener historyListener = new BitmapHistory.HistoryListener() {
        @Override
        public void onHistoryChanged() {
            refreshButtons();
        }
    };

    public UndoRedoController(EditOneImageActivity activity, View view) {
        this.activity = activity;
        this.rootView = view;

        undoButton = (ImageView) rootView.findViewById(R.id.uodo_btn);
        redoButton = (ImageView) rootView.findViewById(R.id.redo_btn);

        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);

        // Called before the listener is registered; the history is still empty, so both buttons
        // start gray.
        refreshButtons();
        history.addListener(historyListener);
    }

    public void refreshButtons() {
        int previous = history.cursor - 1;
        // Undo is possible only when the cursor is at 1 or more; with the cursor at 0, previous is
        // -1, so the button is gray.
        boolean undoEnabled = previous >= 0 && previous < history.bitmaps.size();

        if (undoEnabled) undoButton.setColorFilter(activity.getResources().getColor(R.color.white));
        else undoButton.setColorFilter(activity.getResources().getColor(R.color.gray));

        int next = history.cursor + 1;
        // Redo is possible only when a state exists after the cursor.
        boolean redoEnabled = next >= 0 && next < history.bitmaps.size();

        if (redoEnabled) redoButton.setColorFilter(activity.getResources().getColor(R.color.white));
        else redoButton.setColorFilter(activity.getResources().getColor(R.color.gray));
    }

    public void recordEdit(Bitmap bitmap, Bitmap original) {
        if (bitmap != null && !bitmap.isRecycled()) {
            history.push(bitmap);
            // Pushed second, the original becomes the newest state and the cursor sits on it, so
            // one undo steps back to the edited bitmap. A null original is rejected by push.
            history.push(original);
        }
    }

    public void undo() {
        Bitmap bitmap = history.undo();
        // Nothing changes when undo returns null at the oldest state.
        if (bitmap != null && !bitmap.isRecycled()) {
            activity.changeMainBitmap(bitmap, false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == undoButton) {
            undo();
        }
        else if (v == redoButton) {
            Bitmap bitmap = history.redo();
            if (bitmap != null && !bitmap.isRecycled()) {
                activity.changeMainBitmap(bitmap, false);
            }
        }
    }

    public void release() {
        if (history != null) {
            if (historyListener != null && history.listeners.contains(historyListener)) {
                history.listeners.remove(historyListener);
            }
            // clear recycles every stored bitmap, so none of them may be displayed or reused after
            // release.
            history.clear();
        }
    }

}
