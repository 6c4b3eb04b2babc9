// Stand-in for the social network's audience ad network: a banner's size.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    /** Height in dp; the width fills the parent. */
    public final int height;

    public AdSize(int height) {
        this.height = height;
    }
}
