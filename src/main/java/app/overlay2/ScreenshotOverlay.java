/*
 * Holds the state of a floating screenshot preview added through WindowManager, and carries out
 * the share, edit and dismiss actions that the listener classes trigger. The constructor registers
 * a receiver for the sdcard update action, which sets sdcardUpdated to true. When the start
 * screen's ad model enables AdMob, it also sets up an interstitial ad and starts loading it. The
 * share, edit and delete listeners act only once that flag is set. dismiss removes focusView from
 * the window manager and recycles the bitmap, so neither the bitmap nor the window is usable
 * afterwards.
 */
package app.overlay2;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.xinlan.imageeditlibrary.editimage.EditOneImageActivity;

import app.util.ScreenUtil;

import misazo.capture.screenshot.R;
import misazo.capture.screenshot.application.MyApplication;
import misazo.capture.screenshot.launchera.StartActivity;
import misazo.capture.screenshot.model.AdModel;
import app.ads.AdLoadRequest;
import app.ads.InterstitialHolder;

public class ScreenshotOverlay {

    public Context context;

    public Bitmap bitmap;

    public WindowManager windowManager;

    public ImageView imageView;

    public View focusView;
    public WindowManager.LayoutParams layoutParams;

    /**
     * Stays false until the com.update.sdcard.data broadcast arrives, and nothing in this class
     * sets it back to false.
     */
    public boolean sdcardUpdated=false;

    public String filePath;

    public ImageView previewImage;

    public ObjectAnimator animator;

    public View barView,toolbarView;

    public InterstitialHolder adHelper;

    public ScreenshotOverlay(Context context) {
        super();
        this.context = context;
        // updateReceiver is a field initializer, so it is already assigned when the constructor
        // body registers it here.
        this.context.registerReceiver(updateReceiver, new IntentFilter("com.update.sdcard.data"));

        AdModel model = StartActivity.adModel;
        // With no ad model, or an AdMob flag other than 1, adHelper stays null. loadInterstitialAd
        // and editImage both check for that.
        if(model!=null && model.getIsAdmobEnable()==1) {
            adHelper = new InterstitialHolder(this.context);
            adHelper.setAdUnitId(StartActivity.adModel.getAdMobInter());
            adHelper.setAdListener(new InterstitialAdListener(this));
            loadInterstitialAd();
        }
    }

    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // The action check repeats the filter's own action, so only that broadcast sets
                // the flag.
                if(!TextUtils.isEmpty(action) && "com.update.sdcard.data".equals(action)){
                    sdcardUpdated = true;
                }
            }
        }

    };


    /**
     * Does nothing when there is no adHelper. Otherwise it starts loading with the default
     * parameters of an empty request builder.
     */
    public final void loadInterstitialAd() {
        if (adHelper != null) {
            AdLoadRequest adRequest = new AdLoadRequest.Builder().build();
            adHelper.delegate.loadAd(adRequest.params);
        }
    }





    public void shareImage() {
        // When the application's task id is not -1, that task is brought to the front together
        // with the home screen before the chooser opens.
        final int tid = MyApplication.instance.getTaskId();
        if(-1 != tid){
            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.moveTaskToFront(tid, ActivityManager.MOVE_TASK_WITH_HOME);
        }

        if(bitmap!=null){
            // The bitmap is copied into MediaStore, and the content URI it returns is what gets
            // shared. Nothing is shared when MediaStore refuses it.
            String bitmapPath =
                    MediaStore.Images.Media.insertImage(context.getContentResolver(),
                            bitmap, null, null);
            if (bitmapPath == null) return;
            Uri bitmapUri = Uri.parse(bitmapPath);
            Intent shareIntent = new Intent();
            // NEW_TASK is set on both intents because the chooser is started from the application
            // object rather than from an activity.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
            shareIntent.setType("image/*");
            Intent intent = Intent.createChooser(shareIntent, MyApplication.instance.getResources().getString(R.string.shell_image));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            MyApplication.instance.startActivity(intent);
        }

    }

    public void editImage() {
        final int tid = MyApplication.instance.getTaskId();
        if(-1 != tid){
            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.moveTaskToFront(tid, ActivityManager.MOVE_TASK_WITH_HOME);
        }

        // The editor receives the saved file path and a new output path from
        // ScreenUtil.newOutputPath. It uses filePath, not the bitmap, so a later dismiss does not
        // affect it.
        Intent intent = new Intent(context,EditOneImageActivity.class);
        intent.putExtra("file_path", this.filePath);
        intent.putExtra("extra_output", ScreenUtil.newOutputPath());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // The interstitial is shown right after the editor starts, and only if an ad holder exists
        // and has finished loading.
        if (adHelper != null && adHelper.isReady()) {
            adHelper.delegate.show();    //show right away
        }
    }

    /**
     * A second call does nothing, because each field is cleared after it is used. If
     * removeViewImmediate throws, the exception is caught, windowManager keeps its value and the
     * bitmap is not recycled.
     */
    public void dismiss() {
        try {
            if (windowManager != null) {
                windowManager.removeViewImmediate(focusView);
                windowManager = null;
            }
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
