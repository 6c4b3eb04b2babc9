// Stand-in for the mobile ad service's interstitial listener.
package p2;

public abstract class b_2 {
    /** The ad was closed. */
    public void a() {
    }

    /** The ad failed to load. */
    public void a(int errorCode) {
    }

    /** The ad loaded and is ready to show. */
    public void c() {
    }

    /** The ad opened (was shown). */
    public void d() {
    }

    /** The person left the app through the ad; the stand-in never reports it. */
    public void e() {
    }
}
