// Stand-in for the social network's audience ad network: a native banner ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    /** The empty ad fills no icon; it only remembers the view. */
    public void registerViewForInteraction(View view, AdIconView iconView, List<View> clickableViews) {
        registeredView = view;
    }
}
