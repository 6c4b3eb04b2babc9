package app.capture;

/**
 * What MainActivity holds its presenter as; CapturePresenter implements it.
 */
public interface HistoryScreen {
}
