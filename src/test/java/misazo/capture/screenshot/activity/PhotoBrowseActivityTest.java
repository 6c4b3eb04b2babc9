/*
 * Tests PhotoBrowseActivity, the pager that shows captures given either as a list of CaptureItems
 * with a starting path or as one single path. Before each test, three 40×30 PNG files in solid
 * red, green and blue are written under capture-style names, so a page's pixel colour shows which
 * capture it is. Tests open the activity through one of the two intent builders, press its buttons
 * and the delete dialog's views, and then check the counter text, the pager adapter, files on
 * disk, toasts, started intents and the update broadcast. The single-path extra takes precedence
 * over the list when both are present.
 */
package misazo.capture.screenshot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.xinlan.imageeditlibrary.editimage.EditOneImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.capture.CaptureItem;
import misazo.capture.screenshot.R;
import misazo.capture.screenshot.launchera.StartActivity;
import misazo.capture.screenshot.model.AdModel;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoBrowseActivityTest {
    /**
     * Colour i belongs to paths[i], so green marks the middle capture.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    private final Application app = RuntimeEnvironment.getApplication();
    private final String[] paths = new String[3];

    @Before
    public void writeCaptures() throws Exception {
        for (int i = 0; i < 3; i++) {
            // Names follow the "_" + number + ".tqy" pattern of real captures, placed in the app's
            // files folder.
            paths[i] = new File(app.getFilesDir(), "_" + (1000 + i) + ".tqy").getPath();
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLORS[i]);
            try (FileOutputStream out = new FileOutputStream(paths[i])) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    @After
    public void tearDown() {
        StartActivity.adModel = new AdModel();
        Glide.tearDown();
    }

    /**
     * Every item is a capture (kind 1), and index picks the page the pager opens on.
     */
    private Intent listIntent(String index) {
        ArrayList<CaptureItem> items = new ArrayList<>();
        for (String path : paths) {
            CaptureItem item = new CaptureItem();
            item.kind = 1;
            item.path = path;
            items.add(item);
        }
        return new Intent(app, PhotoBrowseActivity.class)
                .putParcelableArrayListExtra("image_data", items).putExtra("index_imagepath", index);
    }

    private Intent singleIntent(String path) {
        return new Intent(app, PhotoBrowseActivity.class).putExtra("capture_iamgepath", path);
    }

    private PhotoBrowseActivity open(Intent intent) {
        return Robolectric.buildActivity(PhotoBrowseActivity.class, intent).setup().get();
    }

    /**
     * Up to 1000 rounds of looper idle and a 10 ms sleep, giving Glide's background decode time to
     * post back; the assertion fails on timeout.
     */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String counter(PhotoBrowseActivity activity) {
        return ((TextView) activity.findViewById(R.id.imagenumber)).getText().toString();
    }

    /**
     * Checks that the dialog shown is the activity's own deleteDialog and that it is open.
     */
    private static Dialog askDelete(PhotoBrowseActivity activity) {
        activity.findViewById(R.id.delete_image).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertSame(activity.deleteDialog, dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Scans every broadcast the app has sent so far, not only the latest one.
     */
    private boolean updateSent() {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.update.sdcard.data".equals(sent.getAction())) return true;
        }
        return false;
    }

    @Test
    public void opensAtMatchingCaptureAndCounterFollowsSwipes() {
        // The counter reads position plus one over the count, and it follows each page change.
        PhotoBrowseActivity activity = open(listIntent(paths[1]));
        assertEquals(1, activity.imagePager.getCurrentItem());
        assertEquals("2/3", counter(activity));
        activity.imagePager.setCurrentItem(2);
        assertEquals("3/3", counter(activity));
        activity.imagePager.setCurrentItem(0);
        assertEquals("1/3", counter(activity));
    }

    @Test
    public void singleModeShowsOneOfOne() {
        // Both extras are set, yet only paths[2] from the single extra is shown, as a one-page
        // list.
        Intent intent = listIntent(paths[0]).putExtra("capture_iamgepath", paths[2]);
        PhotoBrowseActivity activity = open(intent);
        assertEquals("1/1", counter(activity));
        assertEquals(1, activity.pagerAdapter.getCount());
        assertEquals(paths[2], activity.imageList.get(0).path);
    }

    @Test
    public void noExtrasToastsAndFinishes() {
        PhotoBrowseActivity activity = open(new Intent(app, PhotoBrowseActivity.class));
        // The toast is posted, so the looper must run before it can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.getdata_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsShownPageBitmapThroughChooser() throws Exception {
        PhotoBrowseActivity activity = open(listIntent(paths[1]));
        ImageView page = activity.pagerAdapter.imageViews.get(1);
        // Waits until Glide's request on page 1 is complete, so the share sends the decoded image
        // rather than an empty view.
        idleUntil(() -> page.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) instanceof Request
                && ((Request) page.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)).isComplete());
        activity.findViewById(R.id.shell_image).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        Bitmap sent;
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            sent = BitmapFactory.decodeStream(in);
        }
        int pixel = sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2);
        // A green centre pixel proves that the page shown (paths[1]) was the one shared.
        assertTrue(Color.green(pixel) > 200 && Color.red(pixel) < 50 && Color.blue(pixel) < 50);

        Robolectric.setupContentProvider(HistoryScreenTest.MediaProvider.class, "media"); // refuses the insert
        activity.findViewById(R.id.shell_image).performClick();
        // When the insert is refused, no chooser starts, and the shel_fail toast appears after the
        // looper runs.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.shel_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editOpensEditorShowsReadyInterstitialAndFinishes() {
        AdModel model = new AdModel();
        model.setIsAdmobEnable(1);
        StartActivity.adModel = model;
        PhotoBrowseActivity activity = open(listIntent(paths[2]));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.interstitialAd.isReady());

        activity.findViewById(R.id.edit_image).performClick();

        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditOneImageActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(paths[2], edit.getStringExtra("file_path"));
        assertFalse(activity.interstitialAd.isReady());
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.interstitialAd.isReady());
    }

    @Test
    public void deleteAsksThenRemovesPageAndTellsOthers() throws Exception {
        PhotoBrowseActivity activity = open(listIntent(paths[1]));
        Dialog dialog = askDelete(activity);
        assertEquals(app.getString(R.string.delete_msg),
                ((TextView) dialog.findViewById(R.id.content_txt)).getText().toString());
        // A tap on layout_view leaves the dialog open; only con_ok deletes.
        dialog.findViewById(R.id.layout_view).performClick();
        assertTrue(dialog.isShowing());
        Object oldPage = activity.pagerAdapter.imageViews.get(1);

        dialog.findViewById(R.id.con_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertFalse(new File(paths[1]).exists());
        assertEquals(app.getString(R.string.delete_image_success), ShadowToast.getTextOfLatestToast());
        // Position 1 now holds the former third page, so the counter reads 2/2 and page 1's view
        // is a new one, not the old one reused.
        assertEquals(2, activity.imageList.size());
        assertEquals(paths[2], activity.imageList.get(1).path);
        assertEquals("2/2", counter(activity));
        assertEquals(2, activity.pagerAdapter.getCount());
        assertNotNull(activity.pagerAdapter.imageViews.get(1));
        assertNotSame(oldPage, activity.pagerAdapter.imageViews.get(1));
        assertTrue(updateSent());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deleteTakesPageShownAtClickAndSkipsVanishedFile() {
        PhotoBrowseActivity activity = open(listIntent(paths[0]));
        // Delete acts on the page shown at the click: paths[2] goes, and the pager falls back to
        // position 1.
        activity.imagePager.setCurrentItem(2);
        askDelete(activity).findViewById(R.id.con_ok).performClick();
        assertFalse(new File(paths[2]).exists());
        assertTrue(new File(paths[1]).exists());
        assertEquals(1, activity.imagePager.getCurrentItem());
        assertEquals("2/2", counter(activity));

        // The file is removed behind the activity's back; confirming then closes the dialog but
        // leaves the list, the counter and the toasts unchanged.
        assertTrue(new File(paths[1]).delete());
        shadowOf(Looper.getMainLooper()).idle();
        ShadowToast.reset();
        Dialog dialog = askDelete(activity);
        dialog.findViewById(R.id.con_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(2, activity.imageList.size());
        assertEquals("2/2", counter(activity));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void cancelableDialogStillTakesTheConfirmTap() {
        PhotoBrowseActivity activity = open(listIntent(paths[0]));
        // Even with cancelable set, a touch inside con_ok must reach the button rather than cancel
        // the dialog.
        activity.deleteDialog.cancelable = true;
        View ok = askDelete(activity).findViewById(R.id.con_ok);
        shadowOf(Looper.getMainLooper()).idle(); // lays the dialog out
        int[] at = new int[2];
        ok.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The location is the button's top-left corner in the dialog window; the 2 px offset
            // keeps both events inside the button.
            activity.deleteDialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 2, at[1] + 2, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(paths[0]).exists());
    }

    @Test
    public void deletingLastCaptureFinishes() {
        // Deleting the only page of a single-path list finishes the activity.
        PhotoBrowseActivity activity = open(singleIntent(paths[0]));
        askDelete(activity).findViewById(R.id.con_ok).performClick();
        assertFalse(new File(paths[0]).exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelKeepsEverything() {
        PhotoBrowseActivity activity = open(listIntent(paths[0]));
        Dialog dialog = askDelete(activity);
        dialog.findViewById(R.id.con_cancle).performClick();
        assertFalse(dialog.isShowing());
        for (String path : paths) assertTrue(new File(path).exists());
        assertEquals(3, activity.imageList.size());
        assertEquals("1/3", counter(activity));
        assertFalse(updateSent());
    }

    @Test
    public void backFinishes() {
        PhotoBrowseActivity activity = open(listIntent(paths[0]));
        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void singleModeUpdateBroadcastRebuildsOnePageList() {
        PhotoBrowseActivity activity = open(singleIntent(paths[1]));
        // The list entry is replaced with another path so the rebuild can be seen: the broadcast
        // makes a new one-page list from the intent's single path, with a new page view.
        Object oldPage = activity.pagerAdapter.imageViews.get(0);
        CaptureItem stray = new CaptureItem();
        stray.path = paths[0];
        activity.imageList.set(0, stray);

        app.sendBroadcast(new Intent("com.update.sdcard.data"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, activity.imageList.size());
        assertEquals(paths[1], activity.imageList.get(0).path);
        assertNotSame(oldPage, activity.pagerAdapter.imageViews.get(0));
        assertEquals("1/1", counter(activity));
    }
}
