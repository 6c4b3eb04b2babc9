// Stand-in for the social network's audience ad network: the ad-choices mark of a native ad (empty here).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    public final NativeAdBase ad;

    public AdChoicesView(Context context, NativeAdBase ad, boolean expandable) {
        super(context);
        this.ad = ad;
    }
}
