/*
 * Process-wide application object that configures crash reporting at start-up and exposes itself
 * through a static instance. It holds a task id and a MediaProjectionManager with a result code
 * and Intent, which other components set and read through plain getters and setters. Static
 * helpers fill caller-supplied containers with ads: an AdMob banner sized to the screen width, and
 * Facebook banner, native and native-banner ads whose views are built only inside their load
 * callbacks. The native-banner helper keeps its ad in a static field, so each call replaces the ad
 * that earlier callbacks compare against.
 */
package misazo.capture.screenshot.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import app.util.AppMonitor;

import java.util.ArrayList;
import java.util.List;

import misazo.capture.screenshot.R;

import app.ads.AdLoadRequest;
import app.ads.BannerSize;
import app.ads.BannerView;

import app.crash.CrashHandler;
import androidx.multidex.MultiDex;

public class MyApplication extends Application {

    /**
     * Assigned in onCreate, so it stays null until the application has been created.
     */
    public static MyApplication instance;
    /**
     * -1 until setTaskId is called.
     */
    public int taskId = -1;
    /**
     * Created during field initialisation, which runs on the main thread for an Application, so
     * posted work runs on the main looper.
     */
    public Handler mainHandler = new Handler();

    /**
     * Latest native banner requested; load callbacks from earlier requests are discarded by
     * comparing against it.
     */
    public static NativeBannerAd nativeBannerAd;

    public Intent projectionIntent;

    /**
     * The manager, result code and Intent are stored only by their setters; nothing in this class
     * uses them itself.
     */
    public MediaProjectionManager projectionManager;
    public int projectionResultCode;

    public Intent getProjectionIntent() {
        return projectionIntent;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;

    }

    public void setProjectionIntent(Intent projectionIntent) {
        this.projectionIntent = projectionIntent;
    }

    public void setProjectionManager(MediaProjectionManager projectionManager) {
        this.projectionManager = projectionManager;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public void setProjectionResultCode(int value) {
        this.projectionResultCode = value;
    }

    public int getTaskId() {
        return taskId;
    }

    public MediaProjectionManager getProjectionManager() {
        return projectionManager;
    }

    public int getProjectionResultCode() {
        return projectionResultCode;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Configures the monitor before anything else in this method, with debug off,
        // notifications as the display mode and system errors included.
        AppMonitor.Config config = AppMonitor.init(this);
        config.setDebug(false);
        config.setDisplayMode(AppMonitor.DisplayMode.Notification);
        config.setEnabled(true);
        config.setCatchSystemErrors(true);
        config.apply();
        MultiDex.install(this);
        instance = this;
        // Replaces whatever default uncaught-exception handler existed, so exceptions uncaught on
        // any thread reach CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

    }

    /**
     * Converts the screen width from pixels to density-independent units for an adaptive banner;
     * e.g. 1080 px at density 3.0 gives 360, and any fractional part is truncated by the cast.
     */
    public static BannerSize getAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return BannerSize.forWidth(activity, adWidth);

    }

    /**
     * The banner view is added to the container before loading, so it occupies the layout while
     * the request runs; the size is derived from the activity's current display width.
     */
    public static void loadAdMobBanner(Activity activity, FrameLayout bannerAdContainer, String id) {
        BannerView adView = new BannerView(activity);
        adView.setAdUnitId(id);
        bannerAdContainer.addView(adView);
        AdLoadRequest.Builder adBuilder = new AdLoadRequest.Builder();
        adBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
        AdLoadRequest adRequest = adBuilder.build();
        BannerSize adSize = getAdSize(activity);
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Clears the container right after starting the load, then clears it again and adds the banner
     * only when the load succeeds; errors leave the container empty.
     */
    public static void loadFacebookBanner(Context context, FrameLayout frameLayout, String fb_id) {
        final AdView adView = new AdView(context, fb_id, AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (frameLayout != null) {
                    frameLayout.removeAllViews();
                }
                frameLayout.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // loadAd returns before the ad arrives, so onAdLoaded runs later and the removeAllViews
        // below runs first.
        adView.loadAd();
        if (frameLayout != null) {
            frameLayout.removeAllViews();
        }
    }

    /**
     * Nothing is added to the container until a native ad loads; the layout is then inflated,
     * replaces the container's contents and is bound to the ad's fields.
     */
    public static void loadFacebookNative(Context context, FrameLayout frameLayout, String fb_id) {


        final NativeAd nativeAd = new NativeAd(context, fb_id);

        nativeAd.setAdListener(new NativeAdListener() {


            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // 加载XML布局
                LinearLayout adRoot = (LinearLayout) inflater.inflate(R.layout.fbnative, frameLayout, false);
                if (frameLayout != null) {
                    frameLayout.removeAllViews();
                }
                frameLayout.addView(adRoot);
                // Add the AdChoices icon
                LinearLayout adChoicesContainer = (LinearLayout) adRoot.findViewById(R
                        .id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                adChoicesContainer.addView(adChoicesView, 0);

                // 获取加载的广告信息
                AdIconView nativeAdIcon = (AdIconView) adRoot.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adRoot.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) adRoot.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) adRoot.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) adRoot.findViewById(R.id.native_ad_body);
                TextView sponsoredLabel = (TextView) adRoot.findViewById(R.id.native_ad_sponsored_label);
                Button nativeAdCallToAction = (Button) adRoot.findViewById(R.id.native_ad_call_to_action);

                // 设置广告信息
                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                // INVISIBLE rather than GONE keeps the button's space in the layout when the ad
                // has no call to action.
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                // 把所有的clickable views注册给NativeAd
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdCallToAction);
                // Only the call-to-action button is registered as clickable; the media view and
                // icon are passed separately so the SDK can fill them.
                nativeAd.registerViewForInteraction(adRoot, nativeAdMedia, nativeAdIcon, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // 发起请求加载广告数据
        nativeAd.loadAd();
    }

    /**
     * Each call overwrites the static nativeBannerAd, so only the most recent request can populate
     * a container.
     */
    public static void loadFacebookNativeBanner(final Context context, final FrameLayout container, final String fb_id) {
        nativeBannerAd = new NativeBannerAd(context, fb_id);
        nativeBannerAd.setAdListener(new NativeAdListener() {
            // Starts as an empty placeholder and is replaced by the inflated layout when the ad
            // loads.
            private LinearLayout adLayout = new LinearLayout(context);


            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks from an ad that a later call has replaced or that no longer
                // exists.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Drops any views registered earlier for this ad before the new layout is
                // registered.
                nativeBannerAd.unregisterView();

                adLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.fb_native_banner, container, false);
                // The inflated banner is appended to the container's existing children.
                container.addView(adLayout);
                RelativeLayout adChoicesContainer = adLayout.findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeBannerAd, true);
                adChoicesContainer.addView(adChoicesView, 0);

                TextView nativeAdTitle = adLayout.findViewById(R.id.native_ad_title);
                TextView nativeAdSocialContext = adLayout.findViewById(R.id.native_ad_social_context);
                TextView sponsoredLabel = adLayout.findViewById(R.id.native_ad_sponsored_label);
                AdIconView nativeAdIconView = adLayout.findViewById(R.id.native_icon_view);
                Button nativeAdCallToAction = adLayout.findViewById(R.id.native_ad_call_to_action);


                // Setting the Text.
                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                nativeAdCallToAction.setVisibility(
                        nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
                sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

                // Register the CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdCallToAction);
                // Registers the layout with the icon view and the call-to-action button as the
                // only clickable view.
                nativeBannerAd.registerViewForInteraction(adLayout, nativeAdIconView, clickableViews);

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // load the ad
        nativeBannerAd.loadAd();

    }


}
