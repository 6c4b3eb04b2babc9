// Stand-in for the mobile ad service's banner size (adaptive to a width in dp).
package app.ads;

import android.content.Context;

public class BannerSize {
    public final int widthDp;

    public BannerSize(int widthDp) {
        this.widthDp = widthDp;
    }

    public static BannerSize forWidth(Context context, int widthDp) {
        return new BannerSize(widthDp);
    }
}
