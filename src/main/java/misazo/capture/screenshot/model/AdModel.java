/*
 * Holds ad unit ids, two provider enable flags and privacy and more-apps links in one Serializable
 * value object, so it can travel as an intent extra or be written with Java serialization. Every
 * string defaults to "" and each flag to 0, so an object built with no arguments is usable at
 * once. The fields are public, and plain getters and setters simply read or replace them.
 */
package misazo.capture.screenshot.model;

import java.io.Serializable;

public class AdModel implements Serializable {
    public String adMobAppID = "";
    /**
     * Read by StartActivity.loadInterstitialAd as the interstitial unit id.
     */
    public String adMobInter = "";
    public String adMobBanner = "";
    public String adMobNative = "";
    public String fbInter = "";
    public String fbBanner = "";
    public String fbNative = "";
    public String fbNativeBanner = "";

    public String privacy ="";
    /**
     * StartActivity treats an empty value as "no link" and shows a toast. Any other value is
     * parsed as a URI and opened.
     */
    public String moreapps ="";


    /**
     * Plain int flags with a default of 0. No shown code reads them or gives meaning to any value.
     */
    public int isfbEnable = 0;
    public int isAdmobEnable = 0;

    public AdModel() {
    }

    /**
     * The two int flags come before privacy and moreapps here, unlike the field order, so
     * positional callers must follow this signature.
     */
    public AdModel(String adMobAppID, String adMobInter, String adMobBanner, String adMobNative,
                   String fbInter, String fbBanner, String fbNative, String fbNativeBanner,
                   int isfbEnable,  int isAdmobEnable,String privacy,String moreapps) {
        this.adMobAppID = adMobAppID;
        this.adMobInter = adMobInter;
        this.adMobBanner = adMobBanner;
        this.adMobNative = adMobNative;
        this.fbInter = fbInter;
        this.fbBanner = fbBanner;
        this.fbNative = fbNative;
        this.fbNativeBanner = fbNativeBanner;
        this.isfbEnable = isfbEnable;
        this.isAdmobEnable = isAdmobEnable;
        this.privacy = privacy;
        this.moreapps = moreapps;
    }

    public String getAdMobAppID() {
        return adMobAppID;
    }

    public void setAdMobAppID(String adMobAppID) {
        this.adMobAppID = adMobAppID;
    }

    public String getAdMobInter() {
        return adMobInter;
    }

    public void setAdMobInter(String adMobInter) {
        this.adMobInter = adMobInter;
    }

    public String getAdMobBanner() {
        return adMobBanner;
    }

    public void setAdMobBanner(String adMobBanner) {
        this.adMobBanner = adMobBanner;
    }

    public String getAdMobNative() {
        return adMobNative;
    }

    public void setAdMobNative(String adMobNative) {
        this.adMobNative = adMobNative;
    }

    public String getFbInter() {
        return fbInter;
    }

    public void setFbInter(String fbInter) {
        this.fbInter = fbInter;
    }

    public String getFbBanner() {
        return fbBanner;
    }

    public void setFbBanner(String fbBanner) {
        this.fbBanner = fbBanner;
    }

    public String getFbNative() {
        return fbNative;
    }

    public void setFbNative(String fbNative) {
        this.fbNative = fbNative;
    }

    public String getFbNativeBanner() {
        return fbNativeBanner;
    }

    public void setFbNativeBanner(String fbNativeBanner) {
        this.fbNativeBanner = fbNativeBanner;
    }

    public int getIsfbEnable() {
        return isfbEnable;
    }

    public void setIsfbEnable(int isfbEnable) {
        this.isfbEnable = isfbEnable;
    }

    public int getIsAdmobEnable() {
        return isAdmobEnable;
    }

    public void setIsAdmobEnable(int isAdmobEnable) {
        this.isAdmobEnable = isAdmobEnable;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public String getMoreapps() {
        return moreapps;
    }

    /**
     * Stores the value as given, with no check for null or empty.
     */
    public void setMoreapps(String moreapps) {
        this.moreapps = moreapps;
    }
}
