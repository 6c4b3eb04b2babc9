/*
 * Robolectric tests for the launcher screen. They cover its buttons, the exit confirmation, the
 * storage-permission flow, the fullscreen window helper and the ad setup read from the database's
 * "user" node into the static StartActivity.adModel. Writes to the database reach its listeners at
 * once: putUser is followed by assertions with no looper idling, even on an activity that is
 * already running. After each test the node is cleared, the listener list is emptied and the model
 * is reset, so no earlier activity keeps receiving updates.
 */
package misazo.capture.screenshot.launchera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.WindowManager;
import android.webkit.WebView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import misazo.capture.screenshot.R;
import misazo.capture.screenshot.activity.MainActivity;
import misazo.capture.screenshot.model.AdModel;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * The store page that both Rate and Share are expected to point at.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=misazo.capture.screenshot";

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetStatics() {
        // The node is cleared while listeners are still attached. This does no harm, because a
        // removed node leaves the model as it is (see adSetupRulesForEmptyDisabledAndLaterNodes).
        FirebaseDatabase.getInstance().getReference().child("user").setValue(null);
        FirebaseDatabase.getInstance().listeners.clear();
        StartActivity.adModel = new AdModel();
    }

    /**
     * Only the AdMob flag, the interstitial unit, the privacy page and the more-apps page vary.
     * The Facebook flag is always 0 and the banner unit is fixed.
     */
    private static void putUser(int admob, String inter, String privacy, String moreapps) {
        Map<String, Object> user = new HashMap<>();
        user.put("adMobInter", inter);
        user.put("adMobBanner", "banner-unit");
        user.put("isAdmobEnable", admob);
        user.put("isfbEnable", 0);
        user.put("privacy", privacy);
        user.put("moreapps", moreapps);
        FirebaseDatabase.getInstance().getReference().child("user").setValue(user);
    }

    /**
     * Grants both storage permissions first, so the screen does not stop to request them on start.
     */
    private StartActivity launch() {
        shadowOf(app).grantPermissions(READ, WRITE);
        return launchNew();
    }

    /**
     * Builds the activity from the manifest's launch intent, which also checks that StartActivity
     * is the launcher entry.
     */
    private StartActivity launchNew() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void startOpensHistoryForResult() {
        StartActivity activity = launch();
        click(activity, R.id.llStart);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(102, started.requestCode);
    }

    @Test
    public void policyShowsThePrivacyPageOfTheAdSetup() {
        // The node is written before launch, so the privacy address is in the model when the
        // Policy button is clicked, and PolicyActivity loads that address in its WebView.
        putUser(0, "", "https://example.com/privacy", "");
        StartActivity activity = launch();
        click(activity, R.id.ivPolicy);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), intent.getComponent().getClassName());
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, intent).setup().get();
        WebView web = policy.findViewById(R.id.policy_web);
        assertEquals("https://example.com/privacy", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void rateSendsTheStorePageOrToastsWithoutStore() {
        StartActivity activity = launch();
        click(activity, R.id.llRate);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(STORE), intent.getData());

        // With activity checking on, Robolectric throws ActivityNotFoundException when nothing
        // handles an intent. The screen must then start nothing and show the Google Play toast.
        shadowOf(app).checkActivities(true);
        click(activity, R.id.llRate);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreOpensTheAppsPageOrToastsWhenEmpty() {
        StartActivity activity = launch();
        // A fresh model has no more-apps address, which gives the "No Internet Connection!" toast.
        // After putUser, the same running screen opens the new address, because the listener
        // updated the model live.
        click(activity, R.id.llMore);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No Internet Connection!", ShadowToast.getTextOfLatestToast());

        putUser(0, "", "", "https://example.com/apps");
        click(activity, R.id.llMore);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/apps"), intent.getData());
    }

    @Test
    public void shareSendsTheIconAndStoreLinkThroughTheProvider() throws Exception {
        StartActivity activity = launch();
        click(activity, R.id.llShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(STORE, send.getStringExtra(Intent.EXTRA_TEXT));

        // Share writes the launcher icon as image.png in the external cache. The test checks that
        // the file holds the same image by comparing its width and centre pixel with the decoded
        // icon.
        File file = new File(activity.getExternalCacheDir(), "image.png");
        assertTrue(file.length() > 0);
        Bitmap written = BitmapFactory.decodeFile(file.getPath());
        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
        assertEquals(icon.getWidth(), written.getWidth());
        assertEquals(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2), written.getPixel(written.getWidth() / 2, written.getHeight() / 2));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("misazo.capture.screenshot.provider", uri.getAuthority());
        // Querying the FileProvider URI must report the same display name and byte size as the
        // cached file.
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("image.png", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void backAsksExitAndOnlyYesFinishes() {
        // Each button gets a fresh start screen. Back always opens ExitActivity with request code
        // 101. No returns RESULT_CANCELED and leaves the start screen open; Yes returns RESULT_OK,
        // and the start screen finishes once that result is passed back.
        for (int button : new int[]{R.id.exit_no, R.id.exit_yes}) {
            StartActivity activity = launch();
            activity.onBackPressed();
            ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(ExitActivity.class.getName(), asked.intent.getComponent().getClassName());
            assertEquals(101, asked.requestCode);

            ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, asked.intent).setup().get();
            click(exit, button);
            assertTrue(exit.isFinishing());
            boolean yes = button == R.id.exit_yes;
            assertEquals(yes ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(exit).getResultCode());
            shadowOf(activity).receiveResult(asked.intent, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
            assertEquals(yes, activity.isFinishing());
        }
    }

    @Test
    public void storagePermissionsAskedOnStartOnlyWhenMissing() {
        // Without grants, starting the screen requests READ and WRITE together with code 2000.
        // Once both are granted, a new launch requests nothing.
        StartActivity activity = launchNew();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2000, request.requestCode);
        assertArrayEquals(new String[]{READ, WRITE}, request.requestedPermissions);

        shadowOf(app).grantPermissions(READ, WRITE);
        assertNull(shadowOf(launchNew()).getLastRequestedPermission());
    }

    @Test
    public void permissionAnswerGrantedOrDeniedForGood() {
        StartActivity activity = launchNew();
        // 0 means granted. An all-granted answer, or the empty arrays of a cancelled request, must
        // show no toast and no dialog.
        activity.onRequestPermissionsResult(2000, new String[]{WRITE, READ}, new int[]{0, 0});
        activity.onRequestPermissionsResult(2000, new String[0], new int[0]);
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A denial (-1) with no rationale to show means the permission was denied for good, so the
        // only response is the settings toast.
        activity.onRequestPermissionsResult(2000, new String[]{WRITE, READ}, new int[]{-1, 0});
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void permissionDeniedWithRationaleAsksAgainForWhatIsMissing() {
        StartActivity activity = launchNew();
        // READ is already held and WRITE has a rationale, so the screen shows an explanation
        // dialog instead of the toast.
        shadowOf(app).grantPermissions(READ);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        activity.onRequestPermissionsResult(2000, new String[]{WRITE, READ}, new int[]{-1, 0});
        assertEquals(0, ShadowToast.shownToastCount());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The re-request happens after the click is processed on the looper. It asks again with
        // code 2000, but only for WRITE, the permission still missing.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2000, request.requestCode);
        assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);
    }

    @Test
    public void adSetupFromDatabaseFillsModelAndStartsInterstitial() {
        // The node exists before launch, so all four values are in the model right after setup.
        // Because AdMob is enabled, an interstitial helper is created with the inter unit.
        putUser(1, "inter-unit", "https://example.com/privacy", "https://example.com/apps");
        StartActivity activity = launch();
        assertEquals("inter-unit", StartActivity.adModel.getAdMobInter());
        assertEquals("banner-unit", StartActivity.adModel.getAdMobBanner());
        assertEquals("https://example.com/privacy", StartActivity.adModel.getPrivacy());
        assertEquals("https://example.com/apps", StartActivity.adModel.getMoreapps());
        assertNotNull(activity.interstitialHelper);
        assertEquals("inter-unit", activity.interstitialHelper.adUnitId);
    }

    @Test
    public void adSetupRulesForEmptyDisabledAndLaterNodes() {
        // With no node, the model object stays the same and no helper exists. A node with AdMob
        // off updates the model but still creates no helper. Turning AdMob on later creates the
        // helper live. Removing the node keeps the current model object.
        AdModel before = StartActivity.adModel;
        StartActivity activity = launch();
        assertSame(before, StartActivity.adModel);
        assertNull(activity.interstitialHelper);

        putUser(0, "off-unit", "", "");
        assertEquals("off-unit", StartActivity.adModel.getAdMobInter());
        assertNull(activity.interstitialHelper);

        putUser(1, "on-unit", "", "");
        assertEquals("on-unit", activity.interstitialHelper.adUnitId);
        AdModel model = StartActivity.adModel;
        FirebaseDatabase.getInstance().getReference().child("user").setValue(null);
        assertSame(model, StartActivity.adModel);
    }

    @Test
    public void closedStartScreenStopsFollowingTheAdSetup() {
        // Built without the launch intent or permission grants. After destroy, a later ad setup
        // that enables AdMob must not give the screen an interstitial helper.
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        controller.pause().stop().destroy();
        putUser(1, "on-unit", "", "");
        assertNull(controller.get().interstitialHelper);
    }

    @Test
    public void windowHelperSetsFullscreenAfterTheJoinAndTellsTheListener() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        StartActivity activity = controller.get();
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        // Right after setup the window must already lay out in the full screen without limits, and
        // the helper's position is 6.
        int layout = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        assertEquals(layout, attrs.flags & layout);
        assertEquals(6, activity.fullscreenHelper.position);

        List<Boolean> told = new ArrayList<>();
        activity.fullscreenHelper.listener = told::add;
        // FLAG_FULLSCREEN is cleared first, so the test can see the delayed step set it again.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // postCreate starts the delayed step: nothing happens at 99 ms, and at 100 ms the listener
        // hears false and the fullscreen flag is set. A further 200 ms brings no second call, so
        // the step runs once.
        controller.postCreate(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
        assertTrue(told.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of(false), told);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, told.size());
    }
}
