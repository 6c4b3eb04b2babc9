/*
 * Loads one web view with the privacy address taken from the static StartActivity.adModel, so that
 * model must be filled before this screen starts.
 */
package misazo.capture.screenshot.launchera;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import misazo.capture.screenshot.R;

/**
 * Shows the privacy page that the ad setup names.
 */
public class PolicyActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        WebView webView = findViewById(R.id.policy_web);
        webView.loadUrl(StartActivity.adModel.getPrivacy());
    }
}
