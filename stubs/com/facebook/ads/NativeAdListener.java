// Stand-in for the social network's audience ad network: listener of a native ad.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
