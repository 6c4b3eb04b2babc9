// Stand-in for the social network's audience ad network: why an ad failed.
package com.facebook.ads;

public class AdError {
    public final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
