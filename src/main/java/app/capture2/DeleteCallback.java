package app.capture2;

/**
 * The delete dialog's confirm listener type; PhotoCallbackListener implements it.
 */
public interface DeleteCallback {
}
