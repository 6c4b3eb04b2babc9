/*
 * Robolectric tests of MainActivity's capture history: listing, empty state, reloads, the
 * RxPermissions flow for storage, camera and overlay, the photo picker and the hand-off to
 * PhotoBrowseActivity. Tests create empty capture files under ScreenUtil.getStoragePath(), named
 * from timestamps built by at(). They start the activity with chosen permissions and then poll
 * with waitFor, because loads run on a background executor and post their results to the paused
 * main looper. Permission answers are fed straight into the RxPermissions fragment found by its
 * tag. StartActivity.adModel, Glide and MediaProvider's static path list are reset after every
 * test so one test's state does not reach the next.
 */
package misazo.capture.screenshot.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.xinlan.imageeditlibrary.editimage.EditOneImageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import app.capture.CaptureItem;
import app.executor.ExecutorHelper;
import app.util.ScreenUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tbruyelle.rxpermissions2.RxPermissionsFragment;
import misazo.capture.screenshot.R;
import misazo.capture.screenshot.launchera.StartActivity;
import misazo.capture.screenshot.model.AdModel;
import misazo.capture.screenshot.photopicker.PhotoPickerActivity;

@RunWith(RobolectricTestRunner.class)
public class HistoryScreenTest {
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE, CAMERA = Manifest.permission.CAMERA;
    /**
     * Header labels expected for captures made with at(5, …) and at(7, …); they must match the
     * dateLabel the loader gives header rows.
     */
    static final String MAR5 = "Mar 5, 2024", MAR7 = "Mar 7, 2024";
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Content provider registered under the "media" authority with
     * Robolectric.setupContentProvider, so content queries to that authority land here and return
     * the static path list.
     */
    public static class MediaProvider extends ContentProvider {
        static final List<String> paths = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] projection, String s, String[] a, String sort) {
            // Each row holds one value, so MatrixCursor accepts it only when the caller's
            // projection has exactly one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri u) { return null; }
        /**
         * A null result from insert is what PhotoBrowseActivityTest relies on to make sharing
         * fail.
         */
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Glide, the ad model and the path list are static, so they are reset here or they would carry
     * over into the next test.
     */
    @After
    public void tearDown() {
        Glide.tearDown();
        StartActivity.adModel = new AdModel();
        MediaProvider.paths.clear();
    }

    /**
     * GregorianCalendar months are zero-based and minutes are fixed at zero; the millis come from
     * the default time zone, which the date labels are formatted in as well.
     */
    static long at(int day, int hour) { return new GregorianCalendar(2024, 2, day, hour, 0).getTimeInMillis(); }

    /**
     * Builds the capture file name from a timestamp, for example at(5, 10) becomes "_" + that
     * millis value + ".tqy"; waitForRows compares listed names against it.
     */
    static String name(long millis) { return "_" + millis + ".tqy"; }

    /**
     * The subfolder is joined to the storage path as a plain string, so it becomes a nested folder
     * only when that path ends with a separator; each file is created empty.
     */
    File capture(String subfolder, long millis) throws IOException {
        File file = new File(ScreenUtil.getStoragePath() + subfolder, name(millis));
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /**
     * Permissions are granted before the activity is built so its first permission check already
     * sees them; idle(0) then runs what onCreate and onResume posted.
     */
    MainActivity start(String... granted) {
        shadowOf(app).grantPermissions(granted);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        return activity;
    }

    /**
     * idleFor moves the paused main looper's clock forward by millis and runs every task due by
     * then; 0 runs only tasks that are already due.
     */
    static void idle(long millis) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis)); }

    /**
     * Polls up to 400 times with a 5 ms sleep, giving executor threads time to post results, which
     * idle(0) then runs; the final assertion fails the test on timeout.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            idle(0);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Header rows (kind 0) appear as their date label and capture rows as their file name,
     * compared in order against expected.
     */
    static void waitForRows(MainActivity activity, String... expected) throws InterruptedException {
        waitFor(() -> {
            List<String> rows = new ArrayList<>();
            for (CaptureItem item : activity.imageList) rows.add(item.kind == 0 ? item.dateLabel : new File(item.path).getName());
            return rows.equals(List.of(expected));
        });
    }

    /**
     * RxPermissions keeps a headless fragment under its TAG; tests read its pending map to see
     * which permissions are being asked.
     */
    static RxPermissionsFragment asker(Activity activity) { return (RxPermissionsFragment) activity.getFragmentManager().findFragmentByTag(RxPermissions.TAG); }

    void answer(Activity activity, String permission, boolean granted) {
        // The shadow is granted first so the app's own permission checks agree with the result
        // delivered; 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED.
        if (granted) shadowOf(app).grantPermissions(permission);
        asker(activity).onRequestPermissionsResult(42, new String[]{permission}, new int[]{granted ? 0 : -1});
        idle(0);
    }

    /**
     * Presses a button on the latest AlertDialog, then runs whatever the click posted.
     */
    static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(0);
    }

    static void assertDetailsPageOpened(Activity activity) {
        Intent intent;
        // Skips earlier started intents until the app-details settings one turns up; if the queue
        // runs out, the test fails with an exception.
        while (!"android.settings.APPLICATION_DETAILS_SETTINGS".equals((intent = shadowOf(activity).getNextStartedActivity()).getAction())) { }
        assertEquals(Uri.parse("package:misazo.capture.screenshot"), intent.getData());
    }

    void assertToast(int resId) { assertEquals(app.getString(resId), ShadowToast.getTextOfLatestToast()); }

    /**
     * The empty state is the loading view still shown, its text switched to nodata and its spinner
     * icon hidden.
     */
    void assertEmptyState(MainActivity activity) {
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        assertEquals(app.getString(R.string.nodata), activity.loadText.getText().toString());
        assertEquals(View.GONE, activity.loadIcon.getVisibility());
    }

    @Test
    public void listsCapturesNewestFirstUnderDateHeaders() throws Exception {
        capture("", at(5, 10));
        capture("", at(5, 15));
        capture("sub", at(7, 9));
        new File(ScreenUtil.getStoragePath(), "empty").mkdirs();
        new File(ScreenUtil.getStoragePath(), "notes.txt").createNewFile();
        MainActivity activity = start(STORAGE);
        waitForRows(activity, MAR7, name(at(7, 9)), MAR5, name(at(5, 15)), name(at(5, 10)));
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        RecyclerView list = activity.imageRecyclerView;
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        assertEquals(3, grid.getSpanCount());
        // Header rows (positions 0 and 2) span all 3 columns, and each capture takes one cell.
        for (int i = 0; i < 5; i++) assertEquals(i == 0 || i == 2 ? 3 : 1, grid.getSpanSizeLookup().getSpanSize(i));
        // Holders exist only after RecyclerView lays out on the looper, so the test waits for
        // them.
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals(MAR7, ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        ImageView cell = (ImageView) list.findViewHolderForAdapterPosition(1).itemView;
        int width = activity.imageAdapter.columnWidth;
        assertEquals(width, cell.getLayoutParams().width);
        // Glide's decoded capture, cropped to the cell (not the 48 px placeholder)
        waitFor(() -> cell.getDrawable() != null && cell.getDrawable().getIntrinsicWidth() == width);
    }

    @Test
    public void noCapturesShowNodataAndPullToRefreshOrSdcardBroadcastLoadAgain() throws Exception {
        new File(ScreenUtil.getStoragePath(), "empty").mkdirs();
        MainActivity activity = start(STORAGE);
        waitFor(() -> activity.loadIcon.getVisibility() == View.GONE);
        assertEmptyState(activity);
        File file = capture("", at(5, 10));
        // SwipeRefreshLayout offers no public trigger for its listener, so the registered listener
        // is read by reflection and called to run a refresh without a drag.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(activity.refreshLayout, "mListener").onRefresh();
        waitForRows(activity, MAR5, name(at(5, 10)));
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        capture("", at(7, 9));
        // Swapping the old file for a new one proves the broadcast reload replaces the list rather
        // than appending to it.
        file.delete();
        app.sendBroadcast(new Intent("com.update.sdcard.data"));
        waitForRows(activity, MAR7, name(at(7, 9)));
    }

    @Test
    public void tappingCaptureOpensPhotoBrowser() throws Exception {
        File older = capture("", at(5, 10));
        File newer = capture("", at(7, 9));
        MainActivity activity = start(STORAGE);
        waitFor(() -> activity.imageRecyclerView.findViewHolderForAdapterPosition(3) != null);
        // The rows are MAR7, newer, MAR5, older, so position 3 is the older capture.
        activity.imageRecyclerView.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoBrowseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(older.getAbsolutePath(), intent.getStringExtra("index_imagepath"));
        List<CaptureItem> data = intent.getParcelableArrayListExtra("image_data");
        // The first two entries of the passed list are the captures, newest first, with no header
        // ahead of them.
        assertEquals(List.of(newer.getAbsolutePath(), older.getAbsolutePath()), List.of(data.get(0).path, data.get(1).path));
    }

    @Test
    public void storageGrantedStoresPathAndLoads() throws Exception {
        capture("", at(5, 10));
        MainActivity activity = start();
        assertTrue(asker(activity).pending.containsKey(STORAGE));
        SharedPreferences prefs = app.getSharedPreferences("screencapture.pref", 0);
        assertFalse(prefs.contains("storage_path"));
        answer(activity, STORAGE, true);
        assertEquals(ScreenUtil.getStoragePath(), prefs.getString("storage_path", null));
        waitForRows(activity, MAR5, name(at(5, 10)));
    }

    @Test
    public void storageDeniedForGoodShowsSettingsDialogOnce() {
        MainActivity activity = start();
        answer(activity, STORAGE, false);
        assertToast(R.string.request_sd_card);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_base_sd_permision), shadowOf(dialog).getMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        assertDetailsPageOpened(activity);
        assertFalse(dialog.isShowing());

        // add_images asks again, and a second permanent denial shows a second dialog; its negative
        // button leaves the no_sd_card toast and the empty state.
        activity.findViewById(R.id.add_images).performClick();
        answer(activity, STORAGE, false);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        click(AlertDialog.BUTTON_NEGATIVE);
        assertToast(R.string.no_sd_card);
        assertEmptyState(activity);
    }

    @Test
    public void cameraCheckFollowsStorageAnswerThenOverlayRequest() {
        MainActivity activity = start();
        long asked = android.os.SystemClock.uptimeMillis(); // each layout's frame moves Robolectric's clock on
        answer(activity, STORAGE, true);
        // The idle is measured from the moment the storage question was asked, so it lands exactly
        // on 250 ms whatever the layout frames already used.
        idle(asked + 250 - android.os.SystemClock.uptimeMillis());
        assertFalse(asker(activity).pending.containsKey(CAMERA));
        idle(50);
        assertTrue(asker(activity).pending.containsKey(CAMERA));
        answer(activity, CAMERA, true);
        idle(200);
        // Once camera is granted, the overlay settings screen is opened for a result, and the
        // status text changes to open_screen.
        IntentForResult overlay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", overlay.intent.getAction());
        assertEquals(222, overlay.requestCode);
        assertEquals("package:misazo.capture.screenshot", overlay.intent.getDataString());
        assertEquals(app.getString(R.string.open_screen), activity.statusText.getText().toString());
    }

    MainActivity cameraDeniedForGood() {
        // Storage is denied again here because a second call in the same test would otherwise find
        // it still granted from the first run.
        shadowOf(app).denyPermissions(STORAGE);
        MainActivity activity = start();
        answer(activity, STORAGE, true);
        // Idles past the camera question's delay before answering it.
        idle(300);
        answer(activity, CAMERA, false);
        assertToast(R.string.request_camera);
        assertEquals(app.getString(R.string.no_base_camera_permision), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        return activity;
    }

    @Test
    public void cameraDeniedForGoodShowsSettingsDialog() {
        MainActivity activity = cameraDeniedForGood();
        // The second call builds a new activity; its negative button gives the camera_p toast and
        // closes the dialog.
        click(AlertDialog.BUTTON_POSITIVE);
        assertDetailsPageOpened(activity);
        cameraDeniedForGood();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertToast(R.string.camera_p);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void storageDeniedWithRationaleShowsEmptyStateAndAddImagesAsksAgain() {
        // With the rationale flag set, a denial is not permanent: only a toast and the empty state
        // appear, with no dialog and no request left pending.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        MainActivity activity = start();
        answer(activity, STORAGE, false);
        assertToast(R.string.no_sd_card);
        assertEmptyState(activity);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertFalse(asker(activity).pending.containsKey(STORAGE));
        activity.findViewById(R.id.add_images).performClick();
        assertTrue(asker(activity).pending.containsKey(STORAGE));
        answer(activity, STORAGE, true);
        assertToast(R.string.sd_p_success);
        // Every intent started so far has no explicit component, so granting from add_images did
        // not open the picker or any other screen of the app.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) assertNull(intent.getComponent());
    }

    @Test
    public void pickerListsMediaStoreImagesAndReturnsTappedPath() {
        MediaProvider.paths.addAll(List.of("/sdcard/DCIM/b.png", "/sdcard/DCIM/a.jpg"));
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class).setup().get();
        GridView grid = picker.findViewById(R.id.picker_grid);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("/sdcard/DCIM/a.jpg", shadowOf(picker).getResultIntent().getStringExtra("picker_result"));
        assertTrue(picker.isFinishing());
    }

    /**
     * add_images first starts a plain activity, which is discarded here; the picker itself is
     * started for a result with request code 158.
     */
    Intent openPicker(MainActivity activity) {
        activity.findViewById(R.id.add_images).performClick();
        shadowOf(activity).getNextStartedActivity();
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(158, picker.requestCode);
        return picker.intent;
    }

    @Test
    public void addImagesPicksImageIntoEditorAndShowsInterstitial() {
        // The ad flag must be set before the activity starts so it loads an interstitial; after
        // the pick, the editor opens and the interstitial no longer reports itself loaded.
        StartActivity.adModel.isfbEnable = 1;
        MainActivity activity = start(STORAGE);
        assertTrue(activity.interstitialAd.isAdLoaded());
        shadowOf(activity).receiveResult(openPicker(activity), Activity.RESULT_OK, new Intent().putExtra("picker_result", "/sdcard/a.jpg"));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditOneImageActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("/sdcard/a.jpg", editor.getStringExtra("file_path"));
        assertTrue(editor.getBooleanExtra("isNeedSaveImage", false));
        assertFalse(activity.interstitialAd.isAdLoaded());
    }

    @Test
    public void cancelledPickerDoesNothingAndEmptyResultShowsGetdataFail() {
        MainActivity activity = start(STORAGE);
        shadowOf(activity).receiveResult(openPicker(activity), Activity.RESULT_CANCELED, null);
        idle(0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, ShadowToast.shownToastCount());
        shadowOf(activity).receiveResult(openPicker(activity), Activity.RESULT_OK, new Intent());
        idle(0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertToast(R.string.getdata_fail);
    }

    @Test
    public void overlappingLoadsDoNotDuplicateCaptures() throws Exception {
        // 200 captures one minute apart on the same day give one header plus 200 rows, so any size
        // other than 201 means duplicates or losses.
        for (int i = 0; i < 200; i++) capture("", at(5, 0) + i * 60_000L);
        MainActivity activity = start();
        ThreadPoolExecutor executor = (ThreadPoolExecutor) ExecutorHelper.getInstance().getExecutor();
        // The executor is a shared singleton, so completed tasks are counted from this baseline.
        long done = executor.getCompletedTaskCount();
        // one storage answer reaches both asks (onCreate, onResume): four loads overlap
        answer(activity, STORAGE, true);
        activity.loadImages();
        activity.loadImages();
        // All four loads must have finished, none may still be running, and their posted results
        // must have been applied on the main looper before the size is checked.
        waitFor(() -> executor.getCompletedTaskCount() >= done + 4 && executor.getActiveCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals(201, activity.imageList.size());
    }

    @Test
    public void reloadsAfterStopButNotAfterPause() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> activity.loadIcon.getVisibility() == View.GONE);
        capture("", at(5, 10));
        controller.pause().resume();
        Thread.sleep(50);
        idle(0);
        assertTrue(activity.imageList.isEmpty());
        controller.pause().stop().restart().start().resume();
        waitForRows(activity, MAR5, name(at(5, 10)));

        // A load whose result is still queued when the screen closes is dropped.
        capture("", at(5, 11));
        ThreadPoolExecutor executor = (ThreadPoolExecutor) ExecutorHelper.getInstance().getExecutor();
        activity.loadImages();
        while (executor.getCompletedTaskCount() < executor.getTaskCount()) Thread.sleep(5);
        controller.pause().stop().destroy();
        idle(1000);
        // Still one header and the first capture: the queued result carrying the second capture
        // was not applied after destroy.
        assertEquals(2, activity.imageList.size());
    }
}
