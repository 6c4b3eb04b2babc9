// Stand-in for the social network's audience ad network: a native ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public String getAdBodyText() {
        return "";
    }

    /** The empty ad fills neither the media nor the icon view; it only remembers the view. */
    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
        registeredView = view;
    }
}
