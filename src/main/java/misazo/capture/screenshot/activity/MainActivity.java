/*
 * Drives the app's main screen: a three-column grid of past captures, a button that switches a
 * screen capture service on and off, and a button that picks one image to open in the editor.
 * History flows from loadImages to a HistoryLoader on the presenter's executor, then back through
 * onListLoaded. There, MainHandler refreshes imageList on the handler's thread and notifies the
 * adapter. Permission prompts are chained: the storage result schedules a camera check once, and
 * the camera result schedules the overlay request once. The capture state is kept in
 * captureEnabled, statusText and CapturePrefs, and it is re-synced in onResume from the list of
 * running services.
 */
package misazo.capture.screenshot.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.capture.CameraPermissionListener;
import app.capture.CaptureCallback;
import app.capture.CaptureItem;
import app.capture.CapturePresenter;
import app.capture.HistoryAdapter;
import app.capture.HistoryLoader;
import app.capture.HistoryScreen;
import app.capture2.CapturePrefs;
import app.listener.ActivityCallbackListener;
import app.listener.PickImageClickListener;
import app.listener.CaptureToggleClickListener;
import app.listener.GridSpanSizeLookup;
import app.listener.InterstitialDismissListener;
import app.listener.RefreshListener;

import com.facebook.ads.InterstitialAd;
import com.xinlan.imageeditlibrary.editimage.EditOneImageActivity;

import app.util.ScreenUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import misazo.capture.screenshot.R;
import misazo.capture.screenshot.application.MyApplication;
import misazo.capture.screenshot.launchera.StartActivity;
import misazo.capture.screenshot.model.AdModel;
import misazo.capture.screenshot.photopicker.PhotoPickerActivity;
import misazo.capture.screenshot.service.ScreenCaptureService;

public class MainActivity extends Activity implements CaptureCallback {
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView imageRecyclerView;

    public View loadingView;
    public TextView loadText;
    public View loadIcon;

    public Intent photoBrowseIntent;
    public Intent pickerIntent;

    //Permission request code
    public int mediaProjectionRequestCode = 1;
    /**
     * A granted projection result is kept here so that later requests can reuse it without asking
     * again; a code of 0 means nothing is stored.
     */
    public Intent projectionData = null;
    public int projectionResultCode = 0;

    public TextView statusText;
    public boolean captureEnabled;

    public InterstitialAd interstitialAd;

    /**
     * Reset by loadImages so that a camera permission check is scheduled at most once per load.
     */
    public boolean cameraChecked;
    /**
     * Guards the overlay permission request so it is posted only once until the result with code
     * 222 clears it.
     */
    public boolean overlayRequestScheduled;
    public LinearLayout bottomScreenButton;
    public HistoryScreen presenter;
    /**
     * True after onCreate and onStop, false after onPause. As a result, onResume reloads the
     * history on first start and after the screen was fully hidden, but not after a brief pause.
     */
    public boolean needsReload;
    public ArrayList<CaptureItem> imageList;
    public HistoryAdapter imageAdapter;
    public WeakReference<MainActivity> activityRef;
    public MainHandler handler;


    /**
     * Starts a load only when an ad object exists and has not loaded yet, so a ready ad is not
     * reloaded.
     */
    public static void loadInterstitialAd(MainActivity activity) {
        if (activity.interstitialAd != null && !activity.interstitialAd.isAdLoaded()) {
            activity.interstitialAd.loadAd();
        }
    }

    @Override
    public void onCaptureRunningChanged(boolean running) {
        // The stored capture status is written only when it differs from the new state, so
        // repeated calls with the same value skip the write.
        if (running) {
            statusText.setText(R.string.close_screen);
            captureEnabled = true;
            if (!((CapturePresenter) presenter).prefs.getPreferences().getBoolean("capture_status", false))
                CapturePrefs.getInstance().setCaptureStatus(true);
        } else {
            statusText.setText(R.string.open_screen);
            captureEnabled = false;
            if (((CapturePresenter) presenter).prefs.getPreferences().getBoolean("capture_status", false))
                CapturePrefs.getInstance().setCaptureStatus(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests the overlay permission only on API 23 and up; below that, the service starts
        // directly.
        if (110 == requestCode) {
            Intent service;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                service = new Intent(MainActivity.this, ScreenCaptureService.class);
            } else {
                // When the overlay permission is still missing, the off state is stored and the
                // method returns without starting the service.
                if (!Settings.canDrawOverlays(this)) {
                    ScreenUtil.showToast(R.string.request_fail);
                    statusText.setText(R.string.open_screen);
                    captureEnabled = false;
                    CapturePrefs.getInstance().setCaptureStatus(captureEnabled);
                    return;
                } else {
                    ScreenUtil.showToast(R.string.reqeust_success);
                    service = new Intent(MainActivity.this, ScreenCaptureService.class);
                }
            }
            startService(service);
            statusText.setText(R.string.close_screen);
            captureEnabled = true;

        } else if (222 == requestCode) {
            ScreenUtil.showToast(R.string.reqeust_success);
            // Clearing the flag lets the next camera permission result schedule the overlay
            // request again.
            overlayRequestScheduled = false;

        } else if (mediaProjectionRequestCode == requestCode) {
            // A cancelled consent (a code other than RESULT_OK, which is -1) or missing data only
            // shows a failure message.
            if (Activity.RESULT_OK != resultCode || null == data) {
                ScreenUtil.showToast(R.string.request_fail);
            } else {
                // The grant is stored both here, for requestScreenCapture to reuse, and in
                // MyApplication, before the service is started.
                projectionResultCode = resultCode;
                projectionData = data;
                MyApplication.instance.setProjectionResultCode(resultCode);
                MyApplication.instance.setProjectionIntent(data);
                ((CapturePresenter) presenter).startCaptureService();
            }
        } else if (158 == requestCode) {
            // The editor opens first, and the interstitial shows only if it has already loaded.
            if (resultCode == Activity.RESULT_OK) {
                // Only a non-empty path opens EditOneImageActivity with saving enabled; an empty
                // or missing path shows a failure message.
                String imagePath = data.getStringExtra("picker_result");
                if (!TextUtils.isEmpty(imagePath)) {
                    Intent intent = new Intent(MainActivity.this, EditOneImageActivity.class);
                    intent.putExtra("file_path", imagePath);
                    intent.putExtra("isNeedSaveImage", true);
                    startActivity(intent);
                    if (null != interstitialAd && interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                    }
                } else {
                    ScreenUtil.showToast(R.string.getdata_fail);
                }
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FrameLayout adMobContainer = (FrameLayout) findViewById(R.id.adMobView);
        // The ad setup comes from the static StartActivity.adModel. When it is null, no ad is set up.
        AdModel adModel = StartActivity.adModel;
        // A banner is added when adModel reports AdMob with a value of 1. A Facebook interstitial
        // is created and loaded when adModel reports Facebook with a value of 1.
        if (adModel != null) {
            if (adModel.getIsAdmobEnable() == 1) {
                MyApplication.loadAdMobBanner(this, adMobContainer, StartActivity.adModel.getAdMobBanner());

            }

            if (StartActivity.adModel.getIsfbEnable() == 1) {
                if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
                    interstitialAd = new InterstitialAd(this, StartActivity.adModel.getFbInter());
                    interstitialAd.setAdListener(new InterstitialDismissListener(this));
                }
                if (null != interstitialAd && !interstitialAd.isAdLoaded()) {
                    interstitialAd.loadAd();
                }
            }
        }

        loadingView = findViewById(R.id.loading);
        loadText = (TextView) findViewById(R.id.loadtext);
        statusText = (TextView) findViewById(R.id.tvText);
        loadIcon = findViewById(R.id.load_icon);
        bottomScreenButton = (LinearLayout) findViewById(R.id.bottom_screen_btn);
        imageRecyclerView = (RecyclerView) findViewById(R.id.screencputure_image_view);
        bottomScreenButton.setOnClickListener(new CaptureToggleClickListener(this));
        findViewById(R.id.add_images).setOnClickListener(new PickImageClickListener(this));

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        photoBrowseIntent = new Intent(this, PhotoBrowseActivity.class);

        handler = new MainHandler(this);
        activityRef = new WeakReference<>(this);

        // The weak reference is read back right after it is created, so the presenter receives
        // this activity directly.
        presenter = new CapturePresenter(this, activityRef.get());

        // Without storage permission, a request is made; with it, the storage path is initialized
        // before the first load.
        if (!((CapturePresenter) presenter).hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            ((CapturePresenter) presenter).requestStoragePermission(true);
        else
            ScreenUtil.setStoragePath(ScreenUtil.getStoragePath());

        // The list is kept (or created) as the same instance, because the adapter built next holds
        // on to it and later loads change it in place.
        if (null == imageList) {
            imageList = new ArrayList<>();
        } else {
            imageList.clear();
        }

        imageAdapter = new HistoryAdapter(imageList, this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        imageRecyclerView.setLayoutManager(layoutManager);
        imageRecyclerView.setHasFixedSize(true);
        layoutManager.setSpanSizeLookup(new GridSpanSizeLookup(this));
        imageRecyclerView.setAdapter(imageAdapter);

        // Gives each grid cell 13 px of space on its right and bottom edges.
        imageRecyclerView.addItemDecoration(new ItemSpacingDecoration(13));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.update.sdcard.data");
        intentFilter.addAction("com.update.bottom.view");
        // Listens for the two update actions handled by updateReceiver. It is unregistered in
        // onDestroy, so the register and unregister calls pair up.
        registerReceiver(updateReceiver, intentFilter);
        // The picker is set up for a single image, with the camera option shown.
        pickerIntent = new Intent(this, PhotoPickerActivity.class);
        pickerIntent.putExtra("is_show_camera", true);
        pickerIntent.putExtra("select_mode", 1);
        pickerIntent.putExtra("max_num", 1);
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        imageAdapter.listener = new ActivityCallbackListener(this);

        needsReload = true;
        overlayRequestScheduled = false;
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Drops the pending delayed runnables (the 300 ms camera check and the 200 ms overlay
            // request) and the adapter refresh message, so none of them runs after destroy. A null
            // handler also makes later onListLoaded calls do nothing.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }

        unregisterReceiver(updateReceiver);

        // Sets the task id stored in MyApplication to -1.
        MyApplication.instance.setTaskId(-1);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the history once per start cycle; the flag is cleared right after.
        if (needsReload) {
            loadImages();
            needsReload = false;
        }
        if (presenter != null && ((CapturePresenter) presenter).callback != null) {
            boolean isCaptureRunning = false;
            ActivityManager activityManager = (ActivityManager) MyApplication.instance.getSystemService
                    (Context.ACTIVITY_SERVICE);
            // Scans up to 200 running services and matches ScreenCaptureService by class name. The
            // result is pushed through the presenter's callback, so the button label matches the
            // real service state.
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(200);
            if (serviceList.size() > 0) {
                for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
                    if (serviceInfo.service == null) continue;
                    if (!TextUtils.isEmpty(serviceInfo.service.getClassName())) {
                        String serviceName = serviceInfo.service.getClassName();
                        if (serviceName.equals(ScreenCaptureService.class.getName())) {
                            isCaptureRunning = true;
                            break;
                        }
                    }
                }
            }

            ((CapturePresenter) presenter).callback.onCaptureRunningChanged(isCaptureRunning);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pause followed by a resume, with no stop in between, therefore skips the reload in
        // onResume.
        needsReload = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        needsReload = true;
    }


    /**
     * request screen capture
     */
    public void requestScreenCapture() {
        try {
            MediaProjectionManager projectionManager = (MediaProjectionManager) getApplication()
                    .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // On the first call, the system consent screen is launched with request code 1, and
            // the manager is stored for the service. Later calls reuse the stored grant and start
            // the service at once. Any exception is printed and swallowed.
            if (null == projectionData || projectionResultCode == 0) {
                startActivityForResult(projectionManager.createScreenCaptureIntent(), mediaProjectionRequestCode);
                MyApplication.instance.setProjectionManager(projectionManager);
            } else {
                MyApplication.instance.setProjectionResultCode(projectionResultCode);
                MyApplication.instance.setProjectionIntent(projectionData);
                ((CapturePresenter) presenter).startCaptureService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadImages() {
        // Clearing the flag lets the next storage permission result schedule the camera check
        // again.
        cameraChecked = false;
        if (!((CapturePresenter) presenter).hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            ((CapturePresenter) presenter).requestStoragePermission(true);
        else {
            if (presenter != null) {
                CapturePresenter capturePresenter = (CapturePresenter) presenter;
                // The load runs on the presenter's executor; its results come back through
                // onListLoaded.
                capturePresenter.executor.execute(new HistoryLoader(capturePresenter));
            }
        }

    }

    /**
     * Granted with isBrowse loads the history; granted alone only shows a message; denied shows
     * the empty state. The camera check then runs once per loadImages, after 300 ms, throttled to one
     * answer per 2000 ms.
     */
    @Override
    public void onStoragePermissionResult(boolean granted, boolean isBrowse) {
        // Stops the pull-to-refresh spinner whatever the outcome, because a refresh may have
        // started this call.
        refreshLayout.setRefreshing(false);
        if (granted && isBrowse) {
            if (presenter != null) {
                CapturePresenter capturePresenter = (CapturePresenter) presenter;
                capturePresenter.executor.execute(new HistoryLoader(capturePresenter));
            }
        } else if (granted) {
            ScreenUtil.showToast(R.string.sd_p_success);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadText.setText(R.string.nodata);
            loadIcon.setVisibility(View.GONE);
        }

        if (!cameraChecked && null != presenter) {
            cameraChecked = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CapturePresenter capturePresenter = (CapturePresenter) presenter;
                    // Requests the camera permission only when it is not already granted. Any
                    // exception from the request is printed and not passed on.
                    if (!capturePresenter.hasPermission(Manifest.permission.CAMERA)) {
                        try {
                            capturePresenter.permissionRequester.requestEach(Manifest.permission.CAMERA)
                                    .throttleFirst(2000L, TimeUnit.MILLISECONDS).subscribe(new CameraPermissionListener(capturePresenter));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 300);
        }
    }


    @Override
    public void onListLoaded(final List<CaptureItem> items, final ArrayList<CaptureItem> dcimList) {
        // The UI work is posted to the handler, which was created in onCreate on the main thread,
        // because the loader may call from another thread. After onDestroy the handler is null and
        // the results are dropped.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    imageList.clear();
                    // An empty or null list shows the "no data" state instead of the grid.
                    if (items != null && items.size() > 0) {
                        imageList.addAll(items);
                        loadingView.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                        loadText.setText(R.string.nodata);
                        loadIcon.setVisibility(View.GONE);
                    }

                    // MainHandler reacts to any message by notifying the adapter; the value 1 is
                    // not checked.
                    handler.sendEmptyMessage(1);
                    // The list passed in is stored in the browse intent so that
                    // PhotoBrowseActivity receives it when that intent is started.
                    photoBrowseIntent.putParcelableArrayListExtra("image_data", dcimList);
                }
            });
        }
    }


    @Override
    public void onCameraPermissionResult(boolean allowed) {
        // The allowed value is not used: every camera result leads to one overlay request, 200 ms
        // later, unless one is already scheduled.
        if (!overlayRequestScheduled) {
            overlayRequestScheduled = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((CapturePresenter) presenter).requestOverlayPermission();
                }
            }, 200);
        }
    }

    @Override
    public void onOverlayPermissionResult(boolean allowed) {
        if (allowed) {
            statusText.setText(R.string.close_screen);
            captureEnabled = true;
        } else {
            statusText.setText(R.string.open_screen);
            captureEnabled = false;
        }
        // Stores the new state so that it is kept in CapturePrefs.
        CapturePrefs.getInstance().setCaptureStatus(captureEnabled);
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a destroyed activity alive. A
     * cleared reference turns every message into a no-op.
     */
    public static class MainHandler extends Handler {
        public WeakReference<MainActivity> activityRef;

        public MainHandler(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef != null && activityRef.get() != null) {
                MainActivity activity = activityRef.get();
                if (activity != null) {
                    activity.imageAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The two actions are checked independently: one reloads the history, the other sets
            // the UI to the off state without writing preferences.
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    if ("com.update.sdcard.data".equals(action)) {
                        loadImages();
                    }
                    if ("com.update.bottom.view".equals(action)) {
                        statusText.setText(R.string.open_screen);
                        captureEnabled = false;
                    }
                }
            }
        }
    };

    /**
     * An inner class, so each instance holds a reference to this activity.
     */
    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        public int spacing;


        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the right and bottom offsets are set, so the left and top stay 0 and the first
            // column and first row sit flush with the grid's edges.
            outRect.right = spacing;
            outRect.bottom = spacing;
        }
    }

}
