package misazo.capture.screenshot.launchera;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import misazo.capture.screenshot.R;

/**
 * Asks whether to leave. Yes returns RESULT_OK, so StartActivity finishes too; no only closes this.
 */
public class ExitActivity extends Activity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        findViewById(R.id.exit_yes).setOnClickListener(this);
        findViewById(R.id.exit_no).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.exit_yes) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
