package app.overlay;

import app.capture2.CaptureSession;

/**
 * The session's save listener: CaptureSession.notifySaveResult shows owner's icon again.
 */
public class ScreenCaptureCallback implements CaptureSession.CaptureListener {
    public final FloatingWindow owner;

    public ScreenCaptureCallback(FloatingWindow owner) {
        this.owner = owner;
    }
}
