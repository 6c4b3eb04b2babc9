/*
 * Drives the capture feature end to end under Robolectric with native graphics. It covers
 * MainActivity's toggle and permission answers, the capture service and its floating icon, the
 * session that reads frames, the saved PNG, and the preview overlay's actions. A shadow
 * ImageReader serves queued Frame objects in place of the display. Tests step the main looper by
 * hand and wait for background saves by watching the completed-task count of the single-thread
 * executor from ExecutorHelper, so posted work and saves run in a fixed order. The helpers at the
 * bottom wrap the repeated steps: answering requests, starting the service, tapping and awaiting a
 * save, and reading the window list.
 */
package app.capture2;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.view.MotionEvent.*;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.display.DisplayManager;
import android.media.*;
import android.media.projection.*;
import android.net.Uri;
import android.os.*;
import android.provider.Settings;
import android.view.*;

import java.io.*;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import app.executor.ExecutorHelper;
import app.overlay.FloatingWindow;
import app.overlay2.ScreenshotOverlay;
import app.util.ScreenUtil;
import misazo.capture.screenshot.R;
import misazo.capture.screenshot.activity.HistoryScreenTest;
import misazo.capture.screenshot.activity.MainActivity;
import misazo.capture.screenshot.application.MyApplication;
import misazo.capture.screenshot.service.ScreenCaptureService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureFlowTest {
    /**
     * Opaque ARGB values; Frame stores them as RGBA by shifting left 8 and setting alpha, so GREEN
     * 0xFF00FF00 becomes 0x00FF00FF, the bytes 00 FF 00 FF.
     */
    static final int GREEN = 0xFF00FF00, MAGENTA = 0xFFFF00FF, GRAY = 0xFF808080;

    // Stands in for the display: the frames drawn into the reader's surface, oldest first. Set for every test class
    // in robolectric.properties.
    @Implements(ImageReader.class)
    public static class ShadowScreen {
        /**
         * Static, so the shadow instance and the tests see the same queue; setUp clears it before
         * each test.
         */
        static final ArrayDeque<Frame> frames = new ArrayDeque<>();
        /**
         * Frames handed out and not yet closed; the tests expect it back at 0 once a capture is
         * done.
         */
        static int open;

        @Implementation
        protected Image acquireNextImage() {
            Frame f = frames.poll();
            // Only real frames are counted; an empty queue returns null and leaves open unchanged.
            if (f != null) open++;
            return f;
        }

        // Closing the reader's native side from a finalizer crashes the VM, also while a later test class runs.
        @Implementation
        protected void close() {
        }

        @Implementation
        protected Image acquireLatestImage() {
            // Drains the queue down to its newest frame, closing each older one on the way; with
            // two frames queued, the first is closed and the second returned, so open sits at 1
            // until the caller closes it.
            Image image = acquireNextImage();
            for (; image != null && !frames.isEmpty(); image = acquireNextImage()) image.close();
            return image;
        }
    }

    // RGBA rows of the screen's size: left half GREEN, right half another colour, GRAY padding up to the stride.
    static class Frame extends Image {
        final int w, h, stride;
        final ByteBuffer pixels;

        Frame(CaptureSession s, int padding, int right) {
            // The stride is in bytes: w pixels plus padding gray pixels, at 4 bytes each, so w 320
            // with padding 16 gives (320 + 16) × 4 = 1344.
            w = s.screenWidth; h = s.screenHeight; stride = (w + padding) * 4;
            pixels = ByteBuffer.allocateDirect(stride * h);
            for (int at = 0; at < stride * h; at += 4) {
                // at % stride is the byte offset within the row, and dividing by 4 turns it into
                // the pixel column.
                int x = at % stride / 4;
                // Columns below w/2 get GREEN, columns up to w get the right colour, and the
                // padding past w gets GRAY, which a reader honouring the stride never copies.
                pixels.putInt(at, (x < w / 2 ? GREEN : x < w ? right : GRAY) << 8 | 0xFF);
            }
        }

        public int getFormat() { return PixelFormat.RGBA_8888; }
        public int getWidth() { return w; }
        public int getHeight() { return h; }
        public long getTimestamp() { return 0; }
        public int getTransform() { return 0; }
        public int getScalingMode() { return 0; }
        /**
         * Closing lowers the count that the shadow raised when it handed this frame out.
         */
        public void close() { ShadowScreen.open--; }
        /**
         * A single plane with 4 bytes per pixel, matching the RGBA_8888 format reported above.
         */
        public Plane[] getPlanes() {
            return new Plane[]{new Plane() {
                public int getRowStride() { return stride; }
                public int getPixelStride() { return 4; }
                public ByteBuffer getBuffer() { return pixels; }
            }};
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    @Before
    public void setUp() {
        // Static shadow state would otherwise carry frames and counts over from the previous test.
        ShadowScreen.frames.clear();
        ShadowScreen.open = 0;
        // The app targets API 32, where a device leaves off the API 34 rule "register a projection callback first".
        AppCompatCallbacks.install(new long[]{269849258L}, new long[0]);
    }

    @After
    public void drainExecutor() throws InterruptedException {
        // Waits up to about 2 seconds (400 × 5 ms) so background work from this test cannot run
        // into the next one.
        for (int i = 0; i < 400 && pool().getActiveCount() > 0; i++) Thread.sleep(5);
    }

    @Test
    public void toggleAsksStorageThenCaptureWhoseGrantStartsTheServiceAndTheToggleStopsIt() {
        // Overlays are allowed but storage is denied, so the toggle can only ask for storage
        // again.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        answerStorage(a, PackageManager.PERMISSION_DENIED);
        // Clears what setup started, so the next started activity can only come from the toggle.
        shadowOf(a).clearNextStartedActivities();
        toggle(a);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
        // The denied state must not also start the screen-capture request.
        assertNull(shadowOf(a).getNextStartedActivity());

        // Granted in the shadow as well as in the answer, so later permission checks also pass.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        answerStorage(a, PackageManager.PERMISSION_GRANTED);
        Intent projection = grantCapture(a);
        assertSame(projection, MyApplication.instance.getProjectionIntent());
        assertEquals(Activity.RESULT_OK, MyApplication.instance.getProjectionResultCode());
        assertService(shadowOf(app).getNextStartedService());
        // The label and the stored capture_status both switch to on.
        assertState(a, R.string.close_screen, true);

        // A second toggle while capture is on stops the service instead of starting it.
        toggle(a);
        assertService(shadowOf(app).getNextStoppedService());
        assertLabel(a, R.string.open_screen);
    }

    @Test
    public void withoutOverlaysTheSettingsOpenAndOnlyAnAllowedReturnStartsTheService() {
        // Storage is held but the overlay right is refused.
        MainActivity a = mainActivity(false);
        toggle(a);
        // Cancelling the screen-capture request (code 1) shows the failure toast and stores no
        // projection.
        answer(a, 1, R.string.request_fail);
        assertNull(MyApplication.instance.getProjectionIntent());
        grantCapture(a);
        // With a projection granted but no overlay right, the overlay settings screen opens for a
        // result.
        Intent settings = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertState(a, R.string.open_screen, false);
        // Returning from settings with overlays still refused shows the failure and starts
        // nothing.
        answer(a, 110, R.string.request_fail);
        assertNull(shadowOf(app).getNextStartedService());

        // This time no capture request comes, so the only pending request is the settings one.
        toggle(a); // reuses the stored projection
        ShadowSettings.setCanDrawOverlays(true);
        // Now allowed, the same return from settings shows success and starts the service.
        answer(a, 110, R.string.reqeust_success);
        assertService(shadowOf(app).getNextStartedService());
        assertLabel(a, R.string.close_screen);
    }

    @Test
    public void serviceShowsTheIconOnceAndItsEndResetsTheLabel() {
        MainActivity a = mainActivity(true);
        grantCapture(a);
        // Two start commands on one service check that the icon is added only once.
        ServiceController<ScreenCaptureService> service = Robolectric.buildService(ScreenCaptureService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).startCommand(0, 2);
        View icon = service.get().floatingWindow.floatingView;
        assertTrue(windows().contains(icon));
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        service.destroy();
        assertFalse(windows().contains(icon));
        // The stop broadcast is delivered through the looper, so the label changes only after
        // idling.
        looper.idle();
        assertLabel(a, R.string.open_screen);
    }

    @Test
    public void dragMovesAndSnapsTheIconWithoutCapturingButATapCaptures() {
        View icon = startService().floatingView;
        // The icon starts at the right edge at the top.
        int right = icon.getResources().getDisplayMetrics().widthPixels - icon.getWidth();
        assertPosition(icon, right, 0);
        touch(icon, ACTION_DOWN, 290, 200);
        touch(icon, ACTION_MOVE, 250, 260);
        // The window moves by the raw delta of (-40, +60) from the down point.
        assertPosition(icon, right - 40, 60);
        touch(icon, ACTION_UP, 120, 270);
        // On release x snaps to the left edge, while y keeps the dragged 60.
        assertPosition(icon, 0, 60);

        touch(icon, ACTION_DOWN, 40, 270);
        // A 160-pixel drag to the right counts as a move, not a tap; the snap back to the right
        // edge happens on the looper.
        touch(icon, ACTION_UP, 200, 272);
        looper.idle();
        assertPosition(icon, right, 60);
        assertEquals(VISIBLE, icon.getVisibility());

        touch(icon, ACTION_DOWN, 280, 270);
        // A 2-pixel movement counts as a tap, and the icon hides while the capture runs.
        touch(icon, ACTION_UP, 282, 272);
        looper.idle();
        assertEquals(GONE, icon.getVisibility());
    }

    @Test
    public void tapTurnsTheNewestPaddedFrameIntoThePreviewAndAPngFile() throws Exception {
        FloatingWindow w = startService();
        CaptureSession s = w.captureController;
        // Two padded frames are queued; the capture must take the newer MAGENTA one and skip the
        // GRAY padding.
        ShadowScreen.frames.add(new Frame(s, 16, GRAY));
        ShadowScreen.frames.add(new Frame(s, 16, MAGENTA));
        w.floatingView.performClick();
        assertEquals(GONE, w.floatingView.getVisibility());
        looper.idle();
        // The capture runs through a virtual display named Capture_Screens, which is the second
        // display.
        assertEquals("Capture_Screens", app.getSystemService(DisplayManager.class).getDisplays()[1].getName());

        // The save runs on the executor; the following idle runs what it posted back, including
        // the preview.
        awaitSave();
        looper.idle();
        ScreenshotOverlay o = s.floatWindow;
        assertTrue(shown(o));
        // Both the preview and the decoded file must hold the newest frame at full screen size.
        assertFrame(((BitmapDrawable) o.previewImage.getDrawable()).getBitmap(), s, MAGENTA);
        assertCapturePath(o.filePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        byte[] png = Files.readAllBytes(new File(o.filePath).toPath());
        assertFrame(BitmapFactory.decodeByteArray(png, 0, png.length, options), s, MAGENTA);
        assertEquals("image/png", options.outMimeType);
        assertEquals(0, ShadowScreen.open); // the reader holds 2 open frames at most
        assertEquals(VISIBLE, w.floatingView.getVisibility());
        assertToast(R.string.image_save_success);
    }

    @Test
    public void noFrameReportsTheFailureAndShowsTheIconAgain() throws Exception {
        FloatingWindow w = startService();
        // No frame is queued, so the capture has nothing to read.
        capture(w, 0);
        assertToast(R.string.image_save_fail);
        assertEquals(VISIBLE, w.floatingView.getVisibility());
        // Only the icon's window remains; no preview window was added.
        assertEquals(1, windows().size());
        // Nothing was written, so the capture folder itself was never created.
        assertFalse(new File(ScreenUtil.getSavePath()).exists());
    }

    @Test
    public void previewTapTogglesTheBarsAndCloseBackHomeDismissIt() throws Exception {
        FloatingWindow w = startService();
        ScreenshotOverlay o = capture(w, MAGENTA);
        // Each tap on the preview flips both bars: the first hides them, the second shows them
        // again.
        for (int visibility : new int[]{GONE, VISIBLE}) {
            o.previewImage.performClick();
            assertEquals(visibility, o.toolbarView.getVisibility());
            assertEquals(visibility, o.barView.getVisibility());
        }
        click(o, R.id.back_btn);
        assertFalse(shown(o));

        // Back and Home pressed on the overlay's focus view each dismiss it.
        for (int key : new int[]{KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME}) {
            capture(w, MAGENTA);
            assertTrue(shown(o));
            o.focusView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            assertFalse(shown(o));
        }
    }

    @Test
    public void shareSendsTheCaptureThroughTheChooser() throws Exception {
        FloatingWindow w = startService();
        ScreenshotOverlay o = capture(w, MAGENTA);
        // Robolectric's media files need java.io opened to it on JDK 17; the stored image lands here instead.
        Uri media = Uri.parse("content://media/external/images/media/1");
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // Whatever the share step writes to this media uri ends up in stored.
        shadowOf(app.getContentResolver()).registerOutputStream(media, stored);
        click(o, R.id.shell_image);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(media, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Decoding the stored bytes checks that the full-width capture was written.
        assertEquals(w.captureController.screenWidth, BitmapFactory.decodeByteArray(stored.toByteArray(), 0, stored.size()).getWidth());
        assertFalse(shown(o));

        Robolectric.setupContentProvider(HistoryScreenTest.MediaProvider.class, "media"); // refuses the insert
        click(capture(w, MAGENTA), R.id.shell_image);
        // With the insert refused, no chooser opens.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void editOpensTheEditorWithTheCaptureAndANewOutput() throws Exception {
        ScreenshotOverlay o = capture(startService(), MAGENTA);
        looper.idleFor(Duration.ofSeconds(1)); // Robolectric's clock stands still otherwise
        click(o, R.id.edit_image);
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(com.xinlan.imageeditlibrary.editimage.EditOneImageActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(o.filePath, edit.getStringExtra("file_path"));
        String output = edit.getStringExtra("extra_output");
        // The output name differs from the capture only because the clock moved on from the
        // capture's millisecond name.
        assertNotEquals(o.filePath, output);
        assertCapturePath(output);
        assertFalse(shown(o));
    }

    @Test
    public void actionsWaitForTheSaveBroadcastThenDeleteRemovesTheFile() throws Exception {
        FloatingWindow w = startService();
        ShadowScreen.frames.add(new Frame(w.captureController, 0, MAGENTA));
        w.floatingView.performClick();
        looper.idle();
        awaitSave();
        looper.runOneTask(); // shows the preview; the save broadcast waits behind it
        ScreenshotOverlay o = w.captureController.floatWindow;
        File file = new File(o.filePath);
        // Before the save broadcast is handled, share, edit and delete all do nothing.
        for (int id : new int[]{R.id.shell_image, R.id.edit_image, R.id.delete_image}) click(o, id);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(file.exists() && shown(o));

        // Idling delivers the save broadcast, which lets the actions work.
        looper.idle();
        shadowOf(app).clearBroadcastIntents();
        click(o, R.id.delete_image);
        looper.idle();
        assertFalse(file.exists());
        // Deleting announces the change with the com.update.sdcard.data broadcast.
        assertEquals("com.update.sdcard.data", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertToast(R.string.delete_image_success);
        assertFalse(shown(o));
    }

    MainActivity mainActivity(boolean overlaysAllowed) {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(overlaysAllowed);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void toggle(MainActivity a) {
        a.findViewById(R.id.bottom_screen_btn).performClick();
    }

    /**
     * Answers the RxPermissions fragment directly, the way the system dialog's result would.
     */
    static void answerStorage(Activity a, int result) {
        a.getFragmentManager().findFragmentByTag(com.tbruyelle.rxpermissions2.RxPermissions.TAG)
                .onRequestPermissionsResult(42, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{result});
    }

    // Clicks the toggle and answers the screen-capture request (1) with a granted projection.
    static Intent grantCapture(MainActivity a) {
        toggle(a);
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        Intent projection = projectionResult();
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, projection);
        return projection;
    }

    /**
     * Cancels the next pending request, then checks its request code and the toast that follows.
     */
    void answer(MainActivity a, int requestCode, int toast) {
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        looper.idle();
        assertToast(toast);
    }

    // The system's answer: a projection token, here a binder whose calls do nothing.
    static Intent projectionResult() {
        Binder token = new Binder();
        // attachInterface lets the framework pick up the local no-op stub instead of building a
        // remote proxy.
        token.attachInterface(new IMediaProjection.Default(), "android.media.projection.IMediaProjection");
        return new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
    }

    FloatingWindow startService() {
        // Stores the same three values that a granted capture stores, without going through
        // MainActivity.
        MyApplication.instance.setProjectionManager(app.getSystemService(MediaProjectionManager.class));
        MyApplication.instance.setProjectionIntent(projectionResult());
        MyApplication.instance.setProjectionResultCode(Activity.RESULT_OK);
        return Robolectric.buildService(ScreenCaptureService.class).create().startCommand(0, 1).get().floatingWindow;
    }

    // A tap with a frame of this colour on screen (0: none), up to the saved capture.
    ScreenshotOverlay capture(FloatingWindow w, int colour) throws InterruptedException {
        // A colour of 0 queues nothing, which drives the failure path.
        if (colour != 0) ShadowScreen.frames.add(new Frame(w.captureController, 0, colour));
        w.floatingView.performClick();
        looper.idle();
        awaitSave();
        looper.idle();
        return w.captureController.floatWindow;
    }

    // Runs the save posted 300 ms after the tap and waits for it on the shared executor; what it posts waits.
    void awaitSave() throws InterruptedException {
        // Advances to 1 ms before the 300 ms delay, records the count, and then runs the posted
        // save itself.
        looper.idleFor(Duration.ofMillis(299));
        long done = pool().getCompletedTaskCount();
        looper.runOneTask();
        // Polls for up to about 2 seconds until the executor reports one more completed task.
        for (int i = 0; i < 400 && pool().getCompletedTaskCount() == done; i++) Thread.sleep(5);
    }

    /**
     * The cast holds because ExecutorHelper creates the executor with newFixedThreadPool.
     */
    static ThreadPoolExecutor pool() {
        return (ThreadPoolExecutor) ExecutorHelper.getInstance().getExecutor();
    }

    static void assertFrame(Bitmap b, CaptureSession s, int right) {
        int w = s.screenWidth, h = s.screenHeight;
        assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
        // Samples the last green column near the top and two right-half points, one at the
        // bottom-right corner, so wrong stride handling would show as GRAY or shifted colours.
        assertEquals(GREEN, b.getPixel(w / 2 - 1, 1));
        assertEquals(right, b.getPixel(w / 2, h / 2));
        assertEquals(right, b.getPixel(w - 1, h - 1));
    }

    static void touch(View v, int action, float rawX, float rawY) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
        e.setLocation(v.getWidth() / 2f, v.getHeight() / 2f); // the finger stays on the icon that follows it
        v.dispatchTouchEvent(e);
    }

    static void assertPosition(View v, int x, int y) {
        WindowManager.LayoutParams p = v.getViewRootImpl().mWindowAttributes; // what the window manager was told
        assertEquals(x + "," + y, p.x + "," + p.y);
    }

    static void assertCapturePath(String path) {
        // Quoting keeps the folder's dots and separators literal; the name must be "_", then
        // digits, then ".tqy".
        assertTrue(path.matches(java.util.regex.Pattern.quote(ScreenUtil.getSavePath()) + "_\\d+\\.tqy"));
    }

    static void assertLabel(MainActivity a, int label) {
        assertEquals(a.getString(label), a.statusText.getText().toString());
    }

    static void assertState(MainActivity a, int label, boolean stored) {
        assertLabel(a, label);
        // The default is the opposite of the expected value, so a missing key fails the check.
        assertEquals(stored, CapturePrefs.getInstance().getPreferences().getBoolean("capture_status", !stored));
    }

    static void assertService(Intent intent) {
        assertEquals(ScreenCaptureService.class.getName(), intent.getComponent().getClassName());
    }

    void assertToast(int text) {
        assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
    }

    static void click(ScreenshotOverlay o, int id) {
        o.focusView.findViewById(id).performClick();
    }

    boolean shown(ScreenshotOverlay o) {
        // Shown means the overlay's root view is currently in the window manager's list.
        return windows().contains(o.focusView);
    }

    List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }
}
