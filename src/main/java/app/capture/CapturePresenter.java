/*
 * Drives the capture screen. It requests storage and overlay permissions, starts
 * ScreenCaptureService and scans the storage folder into CaptureItem records. Results leave
 * through the CaptureCallback rather than as return values. Helper classes read and write this
 * presenter's public state directly: the cached permission dialogs and their shown flags, the
 * activity, and the items list that scanFiles fills and HistoryLoader sorts. The constructor sets
 * the activity, the RxPermissions requester and the date format, so it must run before any other
 * method.
 */
package app.capture;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import app.util.ScreenUtil;

import app.capture2.CapturePrefs;

import app.executor.ExecutorHelper;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import misazo.capture.screenshot.R;
import misazo.capture.screenshot.application.MyApplication;
import misazo.capture.screenshot.service.ScreenCaptureService;

import io.reactivex.functions.Consumer;

public class CapturePresenter implements HistoryScreen {
    public SimpleDateFormat dateFormat;
    public Activity activity;
    public AlertDialog.Builder cameraDialog;
    public AlertDialog.Builder storageDialog;
    public CaptureCallback callback;
    public CapturePrefs prefs;
    /**
     * True while the storage dialog is on screen; StorageDismissListener resets it to false.
     */
    public boolean storageDialogShown = false;
    public boolean cameraDialogShown = false;
    /**
     * scanFiles only appends to this list, so callers clear it before a rescan, as HistoryLoader
     * does.
     */
    public ArrayList<CaptureItem> items;
    public ExecutorService executor;
    public RxPermissions permissionRequester;

    /**
     * Walks the files depth-first, descending into directories. It adds one kind-1 item for each
     * regular file whose name ends in .tqy. A null array, which listFiles returns for an
     * unreadable directory, is skipped.
     */
    public void scanFiles(File[] files) {
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    scanFiles(file.listFiles());//递归调用
                } else {
                    String name = file.getName();
                    if (!TextUtils.isEmpty(name) && file.isFile() && name.endsWith(".tqy")){
                        // The timestamp is the text between the first underscore and the last dot,
                        // so cap_12345.tqy gives 12345. With no underscore, indexOf returns -1 and
                        // the text starts at index 0.
                        String time = name.substring(name.indexOf("_") + 1, name.lastIndexOf("."));
                        String path = file.getAbsolutePath();
                        if (!TextUtils.isEmpty(path)){
                            // An empty timestamp, as in x_.tqy, falls back to the current time.
                            if (TextUtils.isEmpty(time)){
                                time = System.currentTimeMillis()+"";
                            }
                            CaptureItem item = new CaptureItem();
                            // Throws NumberFormatException on non-numeric text. HistoryLoader
                            // catches it and reports whatever items were collected up to that
                            // point.
                            item.time = Long.parseLong(time);
                            item.path = path;
                            // All files from one calendar day get the same label, so HistoryLoader
                            // later places them under one header.
                            item.dateLabel = dateFormat.format(item.time);
                            item.kind = 1;//0头标题，1内容
                            items.add(item);
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only on Android M and later, and only when overlay drawing is not yet allowed. It opens
     * the overlay settings (request code 222) and reports false before the user decides.
     */
    public void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + MyApplication.instance.getPackageName()));
                activity.startActivityForResult(intent, 222);
                ScreenUtil.showToast(R.string.open_app);
                if (callback != null) {
                    callback.onOverlayPermissionResult(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean hasPermission(String permission) {
        return MyApplication.instance.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Below Android M the service starts directly. From M on it starts only if overlays are
     * allowed; otherwise the overlay settings open with request code 110 and false is reported.
     * Both start paths report true when a callback exists.
     */
    public void startCaptureService() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            activity.startService(new Intent(activity, ScreenCaptureService.class));
            if (callback == null) {
                return;
            }
        } else if (!Settings.canDrawOverlays(activity)) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + MyApplication.instance.getPackageName()));
                activity.startActivityForResult(intent, 110);
                ScreenUtil.showToast(R.string.open_app);
                if (callback != null) {
                    callback.onOverlayPermissionResult(false);
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            activity.startService(new Intent(activity, ScreenCaptureService.class));
            if (callback == null) {
                return;
            }
        }
        callback.onOverlayPermissionResult(true);
    }

    /**
     * RxPermissions is bound to the activity here; prefs and the executor come from shared
     * singletons.
     */
    public CapturePresenter(CaptureCallback callback, Activity activity){
        this.callback = callback;
        this.permissionRequester = new RxPermissions(activity);
        this.activity = activity;
        this.prefs = CapturePrefs.getInstance();
        executor = ExecutorHelper.getInstance().getExecutor();
        this.items = new ArrayList<>();
        // dateFormat is always null at this point, so the format is always created here.
        // Locale.ENGLISH keeps the month names the same whatever the device language.
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH);
        }
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE and passes isBrowse back unchanged, so the callback can tell
     * which action asked. The three branches mirror CameraPermissionListener: granted, denied with
     * rationale, and permanently denied with a settings dialog.
     */
    public void requestStoragePermission(boolean isBrowse) {
        try {
            // throttleFirst drops any further results that arrive within 2000 ms of the first one.
            permissionRequester.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .throttleFirst(2000L, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission result) {
                            if (result.granted) {
                                String storagePath = ScreenUtil.getStoragePath();
                                ScreenUtil.setStoragePath(storagePath);
                                if (callback != null) {
                                    callback.onStoragePermissionResult(true, isBrowse);
                                }
                            } else if (result.shouldShowRequestPermissionRationale) {
                                ScreenUtil.showToast(R.string.no_sd_card);
                                if (callback != null) {
                                    callback.onStoragePermissionResult(false, isBrowse);
                                }
                            } else {
                                ScreenUtil.showToast(R.string.request_sd_card);
                                if (storageDialog == null) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.no_base_permision);
                                    builder.setMessage(R.string.no_base_sd_permision).setNegativeButton(R.string.cancles, new StorageDenyListener(CapturePresenter.this));

                                    builder.setNeutralButton("", new StorageNeutralListener(CapturePresenter.this));
                                    builder.setPositiveButton(R.string.settings, new StoragePermissionSettingsListener(CapturePresenter.this));

                                    storageDialog = builder;
                                    storageDialog.setOnDismissListener(new StorageDismissListener(CapturePresenter.this));
                                }
                                // A permanent denial sends no callback here; only the dialog's
                                // negative button reports false, through StorageDenyListener.
                                if (!storageDialogShown) {
                                    storageDialog.create();
                                    storageDialog.show();
                                    storageDialogShown = true;
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
