/*
 * Robolectric tests for the app's Application class, its ad-loading helpers, the main screen, the
 * image save dialog and the task-queue helpers. The tests share static state:
 * StartActivity.adModel, MyApplication.nativeBannerAd and Glide's singleton. tearDown resets all
 * of it after each test. Ad loads finish through callbacks on the main looper, so a test idles the
 * looper before it asserts on what a load produced.
 */
package misazo.capture.screenshot.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.ads.BannerView;
import app.crash.CrashHandler;
import app.saveimage.ImageSaveDialog;
import app.task.EntryComparator;
import app.task.PendingTask;
import app.task.PendingTaskFlusher;
import app.task.TaskQueue;
import misazo.capture.screenshot.R;
import misazo.capture.screenshot.activity.MainActivity;
import misazo.capture.screenshot.launchera.StartActivity;
import misazo.capture.screenshot.model.AdModel;

/**
 * Native graphics mode gives bitmaps real pixels, which the share test needs when it decodes the
 * shared image and reads a pixel's colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    /**
     * Robolectric builds the application named in the manifest, so this is the same object as
     * MyApplication.instance, as the crash test asserts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Resets static state that tests replace or fill, so one test's ad model, native banner ad or
     * image cache never leaks into the next.
     */
    @After
    public void tearDown() {
        StartActivity.adModel = new AdModel();
        MyApplication.nativeBannerAd = null;
        Glide.tearDown();
    }

    /**
     * A bare, fully set-up activity that hosts ad containers and dialogs and records the intents
     * they start.
     */
    private Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs every task posted to the main looper, which is where the ad callbacks land.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives the container one leftover child, so a child count of 1 after loading proves the ad
     * replaced the old content rather than being added beside it.
     */
    private static FrameLayout containerWithStaleChild(Activity activity) {
        FrameLayout container = new FrameLayout(activity);
        container.addView(new View(activity));
        return container;
    }

    @Test
    public void uncaughtErrorPassesCrashHandlerThenMonitorThenEarlierHandler() {
        assertSame(app, MyApplication.instance);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        NotificationManager notifications = (NotificationManager) app.getSystemService(NotificationManager.class);
        List<String> seen = new ArrayList<>();
        try {
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> seen.add(error.getMessage()
                    + " logged=" + !ShadowLog.getLogsForTag("CrashHandler").isEmpty()
                    + " notified=" + shadowOf(notifications).size()));
            // Running onCreate again makes the application wrap the recording handler as its
            // earlier handler.
            app.onCreate();
            Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(installed instanceof CrashHandler);

            installed.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } finally {
            // Restores the real handler even if an assertion fails, so later tests still run under
            // the app's CrashHandler.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        assertEquals(Collections.singletonList("boom logged=true notified=1"), seen);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        // The notification title is the exception's simple class name.
        assertEquals("IllegalStateException", shadowOf(posted).getContentTitle().toString());
    }

    @Test
    public void adMobBannerGoesIntoContainerSizedToScreenWidth() {
        Activity activity = caller();
        FrameLayout container = new FrameLayout(activity);
        // The expected width is the screen width in dp, truncated; for example, 1080 px at density
        // 2.625 gives 411.43, which becomes 411.
        MyApplication.loadAdMobBanner(activity, container, "banner-unit");
        BannerView banner = (BannerView) container.getChildAt(0);
        assertEquals("banner-unit", banner.adUnitId);
        android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals((int) (metrics.widthPixels / metrics.density), banner.adSize.widthDp);
        // A non-null request shows that loadAd was called after the unit and size were set.
        assertNotNull(banner.request);
    }

    @Test
    public void facebookBannerReplacesContainerContentOnceLoaded() {
        Activity activity = caller();
        FrameLayout container = containerWithStaleChild(activity);
        MyApplication.loadFacebookBanner(activity, container, "fb-banner");
        // Without idling, the banner callback has not run yet and the stale child would still be
        // there.
        idle();
        assertEquals(1, container.getChildCount());
        AdView banner = (AdView) container.getChildAt(0);
        assertEquals("fb-banner", banner.placementId);
        assertSame(AdSize.BANNER_HEIGHT_50, banner.adSize);
    }

    @Test
    public void facebookNativeInflatesAdLayoutWithHiddenCallToAction() {
        Activity activity = caller();
        FrameLayout container = containerWithStaleChild(activity);
        // After loading, the native layout must have a body, a media view and an AdChoicesView
        // inside its container. The title is empty with this test ad. The call-to-action is
        // INVISIBLE, not GONE, so it still keeps its space in the layout.
        MyApplication.loadFacebookNative(activity, container, "fb-native");
        idle();
        assertEquals(1, container.getChildCount());
        View root = container.getChildAt(0);
        assertNotNull(root.findViewById(R.id.native_ad_body));
        assertNotNull(root.findViewById(R.id.native_ad_media));
        assertTrue(((ViewGroup) root.findViewById(R.id.ad_choices_container)).getChildAt(0) instanceof AdChoicesView);
        assertEquals("", ((TextView) root.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.native_ad_call_to_action).getVisibility());
    }

    @Test
    public void facebookNativeBannerInflatesBannerLayoutWithHiddenCallToAction() {
        Activity activity = caller();
        FrameLayout container = new FrameLayout(activity);
        // The native banner uses a different layout from the full native ad: it has an icon view
        // but no media view. The inflated root is the view registered on the ad kept in
        // MyApplication.nativeBannerAd.
        MyApplication.loadFacebookNativeBanner(activity, container, "fb-native-banner");
        idle();
        assertEquals(1, container.getChildCount());
        View root = container.getChildAt(0);
        assertNotNull(root.findViewById(R.id.native_icon_view));
        assertNull(root.findViewById(R.id.native_ad_media));
        assertTrue(((ViewGroup) root.findViewById(R.id.ad_choices_container)).getChildAt(0) instanceof AdChoicesView);
        assertEquals(View.INVISIBLE, root.findViewById(R.id.native_ad_call_to_action).getVisibility());
        assertSame(root, MyApplication.nativeBannerAd.registeredView);
    }

    @Test
    public void newerNativeBannerSupersedesOlderOne() {
        // Both loads start before the looper runs, so neither callback has fired when the second
        // load replaces the static ad. Only the newer container ends up filled.
        Activity activity = caller();
        FrameLayout older = new FrameLayout(activity);
        FrameLayout newer = new FrameLayout(activity);
        MyApplication.loadFacebookNativeBanner(activity, older, "first");
        MyApplication.loadFacebookNativeBanner(activity, newer, "second");
        idle();
        assertEquals(0, older.getChildCount());
        assertEquals(1, newer.getChildCount());
        assertEquals("second", MyApplication.nativeBannerAd.placementId);
    }

    @Test
    public void mainActivitySetsUpEnabledAdsAndReloadsDismissedInterstitial() {
        // Both networks are enabled with an AdMob banner unit and a Facebook interstitial
        // placement. The model must be in the static field before the activity is built, because
        // the activity reads it during setup.
        AdModel model = new AdModel();
        model.setIsAdmobEnable(1);
        model.setIsfbEnable(1);
        model.setAdMobBanner("main-banner");
        model.setFbInter("main-inter");
        StartActivity.adModel = model;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        FrameLayout adMob = activity.findViewById(R.id.adMobView);
        assertEquals("main-banner", ((BannerView) adMob.getChildAt(0)).adUnitId);
        assertEquals("main-inter", activity.interstitialAd.placementId);
        assertTrue(activity.interstitialAd.isAdLoaded());
        activity.findViewById(R.id.add_images).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // receiveResult calls onActivityResult at once. A picked image returned with RESULT_OK
        // makes the activity show the interstitial.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("picker_result", "/x.png"));
        // Showing the ad used it up. The replacement load only completes once the looper runs,
        // which is why isAdLoaded is true again after idle.
        assertFalse(activity.interstitialAd.isAdLoaded());
        idle();
        assertTrue(activity.interstitialAd.isAdLoaded());
    }

    /**
     * The bitmap is assigned before show(), because the test then expects the shown image view to
     * hold exactly this bitmap object.
     */
    private ImageSaveDialog showSaveDialog(Activity activity, Bitmap bitmap) {
        ImageSaveDialog dialog = new ImageSaveDialog(activity);
        dialog.bitmap = bitmap;
        dialog.show();
        return dialog;
    }

    /**
     * (20, 15) is the centre of the 40×30 image. The colour check allows a margin instead of exact
     * equality, so the test still passes if the saved bytes changed the pixel slightly.
     */
    @Test
    public void saveDialogSharesItsBitmapThroughChooser() throws Exception {
        Activity activity = caller();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ImageSaveDialog dialog = showSaveDialog(activity, bitmap);
        assertSame(bitmap, ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.vp_image_pager)).getDrawable()).getBitmap());

        dialog.findViewById(R.id.shell_image).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Bitmap sent;
        // The shared stream URI is read back through the content resolver, as a receiving app
        // would read it.
        try (InputStream in = app.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class))) {
            sent = BitmapFactory.decodeStream(in);
        }
        int pixel = sent.getPixel(20, 15);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50 && Color.green(pixel) < 50);
    }

    @Test
    public void saveDialogBackAndEditDismissAndHomeOpensMain() {
        Activity activity = caller();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A new dialog is shown for each button, because each click must dismiss its dialog.
        // Neither button may start an activity, which the null check afterwards confirms.
        for (int id : new int[]{R.id.back_btn, R.id.edit_image}) {
            ImageSaveDialog dialog = showSaveDialog(activity, bitmap);
            dialog.findViewById(id).performClick();
            assertFalse(dialog.isShowing());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        showSaveDialog(activity, bitmap).findViewById(R.id.home_image).performClick();
        // Home must start MainActivity with an explicit component in this app's package.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(app.getPackageName(), home.getComponent().getPackageName());
    }

    /**
     * Each task's runnable appends "ran <priority>", so the log shows which tasks ran and in what
     * order.
     */
    private static PendingTask task(int priority, boolean done, List<String> log) {
        PendingTask task = new PendingTask();
        task.priority = priority;
        task.done = done;
        task.task = () -> log.add("ran " + priority);
        return task;
    }

    @Test
    public void entryComparatorOrdersByPriority() {
        List<String> log = new ArrayList<>();
        List<PendingTask> tasks = new ArrayList<>(Arrays.asList(task(5, false, log), task(-1, false, log), task(2, false, log)));
        Collections.sort(tasks, new EntryComparator(new TaskQueue()));
        assertEquals(-1, tasks.get(0).priority);
        assertEquals(2, tasks.get(1).priority);
        assertEquals(5, tasks.get(2).priority);
    }

    @Test
    public void flusherRunsOnlyTasksNotDone() {
        List<String> log = new ArrayList<>();
        Map<String, PendingTask> table = new LinkedHashMap<>();
        table.put("a", task(1, false, log));
        table.put("b", task(2, true, log));
        table.put("c", task(3, false, log));
        assertNull(new PendingTaskFlusher(new TaskQueue()).visit(new app.core.VisitContext(), table, null));
        assertEquals(Arrays.asList("ran 1", "ran 3"), log);
    }
}
