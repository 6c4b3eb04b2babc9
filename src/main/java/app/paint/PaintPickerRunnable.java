package app.paint;

/**
 * Posted after setup, so the picker is set up once the thumb has been measured.
 */
public class PaintPickerRunnable implements Runnable {

    public final PaintFragment owner;

    public PaintPickerRunnable(PaintFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.showStrokeWidthPicker();
    }
}
