// Stand-in for the mobile ad service's ad request.
package app.ads;

import android.os.Bundle;

import java.util.ArrayList;

public class AdLoadRequest {
    public final Bundle params;

    public AdLoadRequest(Bundle params) {
        this.params = params;
    }

    public static class Builder {
        public final ArrayList<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdLoadRequest build() {
            Bundle params = new Bundle();
            params.putStringArrayList("test_devices", testDevices);
            return new AdLoadRequest(params);
        }
    }
}
