/*
 * Receives the outcomes of CapturePresenter's permission requests, service start and history
 * loading. Every shown caller checks the callback for null first.
 */
package app.capture;

import java.util.ArrayList;
import java.util.List;

public interface CaptureCallback {

    void onCameraPermissionResult(boolean granted);

    void onStoragePermissionResult(boolean granted, boolean isBrowse);

    void onOverlayPermissionResult(boolean granted);

    void onListLoaded(List<CaptureItem> gridItems, ArrayList<CaptureItem> items);

    void onCaptureRunningChanged(boolean running);

}
