/*
 * Runs the launcher screen: it goes fullscreen, listens to the "user" node of the Firebase
 * Realtime Database while alive, asks for storage permissions, and routes taps to the policy
 * screen, the store page, a more-apps link, a share chooser or the main screen. Requests from
 * onCreate and from requestStoragePermissions share REQ_PERMISSION, so every answer reaches one
 * case of onRequestPermissionsResult, whose dialog can call requestStoragePermissions again. The
 * static adModel, shared by all instances, supplies the more-apps link and the interstitial unit
 * id. Back opens an exit screen, and only its RESULT_OK reply under code 101 finishes this
 * activity.
 */
package misazo.capture.screenshot.launchera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.facebook.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listener.UserDataListener;

import misazo.capture.screenshot.R;
import misazo.capture.screenshot.activity.MainActivity;
import misazo.capture.screenshot.application.MyApplication;
import misazo.capture.screenshot.model.AdModel;

import app.overlay.BaseWindowHelper;

import app.ads.AdLoadRequest;
import app.ads.AdListener;
import app.ads.InterstitialHolder;

public class StartActivity extends AppCompatActivity implements View.OnClickListener {
    public LinearLayout startLayout;
    public LinearLayout policyLayout;

    public LinearLayout creationLayout;
    public LinearLayout shareLayout;
    public LinearLayout rateLayout;
    public LinearLayout moreLayout;

    /**
     * Static, so every instance and any other class sees the same object. The no-arg constructor
     * leaves every string empty, so until moreapps is set a tap on the more-apps layout shows the
     * "No Internet Connection!" toast.
     */
    public static AdModel adModel = new AdModel();

    public InterstitialHolder interstitialHelper;

    public FrameLayout adContainer;
    public InterstitialAd interstitialAd;

    public FirebaseDatabase firebaseDatabase;
    public DatabaseReference database;
    /**
     * Kept so onDestroy can remove this exact listener from the "user" node; removing a different
     * instance would leave the subscription active.
     */
    public ValueEventListener userListener;

    public BaseWindowHelper fullscreenHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_start);

        firebaseDatabase = FirebaseDatabase.getInstance();
        database = firebaseDatabase.getReference();

        FirebaseAnalytics.getInstance(this);

        // addValueEventListener returns the listener it was given, so the field holds the
        // UserDataListener built around this activity. It stays attached from here until
        // onDestroy.
        userListener = database.child("user").addValueEventListener(new UserDataListener(this));

        fullscreenHelper = BaseWindowHelper.create(this, findViewById(R.id.root_view), 6);
        BaseWindowHelper windowHelper = fullscreenHelper;
        // 768 = FLAG_LAYOUT_IN_SCREEN | FLAG_LAYOUT_NO_LIMITS
        if ((windowHelper.position & 1) == 0) {
            windowHelper.activity.getWindow().setFlags(768, 768);
        }


        // Mark: Request all permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only reached on API 23 and up; below that the block is skipped and no runtime
            // request is made.
            int hasReadStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasWriteStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // If either permission is missing, both are requested together. The answer comes back
            // through onRequestPermissionsResult under REQ_PERMISSION.
            if (hasReadStoragePermission != PackageManager.PERMISSION_GRANTED ||
                    hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                }, REQ_PERMISSION);
            }
        }


        // Each layout gets this activity as its click listener, and onClick tells them apart by
        // view id.
        startLayout = (LinearLayout) findViewById(R.id.llStart);
        startLayout.setOnClickListener(this);

        creationLayout = findViewById(R.id.llCreation);
        creationLayout.setOnClickListener(this);

        rateLayout = findViewById(R.id.llRate);
        rateLayout.setOnClickListener(this);

        moreLayout = findViewById(R.id.llMore);
        moreLayout.setOnClickListener(this);

        policyLayout = findViewById(R.id.ivPolicy);
        policyLayout.setOnClickListener(this);
        shareLayout = findViewById(R.id.llShare);
        shareLayout.setOnClickListener(this);
    }


    /**
     * Shared by the request in onCreate and by requestStoragePermissions, so both answers are
     * handled by the same switch case.
     */
    private static final int REQ_PERMISSION = 2000;

    /**
     * Sets FLAG_FULLSCREEN (1024) only when bit 2 of the helper's position is set. After that it
     * always reports false to the visibility listener.
     */
    public Runnable fullscreenRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the field when the runnable runs, not when it is built. It is posted only from
            // onPostCreate, after onCreate has assigned fullscreenHelper.
            BaseWindowHelper windowHelper = fullscreenHelper;
            if ((windowHelper.position & 2) != 0) {
                windowHelper.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            windowHelper.listener.onStateChanged(false);
        }
    };

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Removing before posting leaves at most one pending run if onPostCreate is called again.
        // The runnable then runs on the main handler 100 ms later.
        MyApplication.instance.getMainHandler().removeCallbacks(fullscreenRunnable);
        MyApplication.instance.getMainHandler().postDelayed(fullscreenRunnable, 100);
    }



    @SuppressLint("ShowToast")
    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes this screen directly. ExitActivity decides,
        // and onActivityResult finishes only on RESULT_OK with code 101.
        startActivityForResult(new Intent(this, ExitActivity.class), 101);
    }


    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Mark: Request all permissions grant result.
            case REQ_PERMISSION: {
                // Init map result
                Map<String, Integer> perm = new HashMap<>();
                // Both entries start at 0, which equals PERMISSION_GRANTED, so a permission absent
                // from permissions counts as granted.
                perm.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
                perm.put(Manifest.permission.READ_EXTERNAL_STORAGE, 0);
                // An empty grantResults array skips every branch and reaches the break, so no
                // toast or dialog is shown.
                if (grantResults.length > 0) {
                    // Fill with result into map
                    for (int j = 0; j < permissions.length; j++) {
                        // Pairs permissions[j] with grantResults[j]. The platform delivers both
                        // arrays with equal length.
                        perm.put(permissions[j], grantResults[j]);
                    }
                    // If all permission already granted, do nothing
                    if (perm.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            perm.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        return;
                    } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "Go to settings and enable permissions",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Have some permission was denied, request again.
                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // OK goes through requestStoragePermissions, which asks
                                        // again under REQ_PERMISSION, so the answer comes back
                                        // into this same case. Cancel only closes the dialog.
                                        requestStoragePermissions();
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        AlertDialog dialog = builder.setMessage("Permission required for this app")
                                .setPositiveButton("OK", onClickListener)
                                .setNegativeButton("Cancel", onClickListener)
                                .create();
                        dialog.show();
                    }
                }
                break;
            }
            case 4: {
                // Asks again only when the first result is a denial and READ is still not granted.
                // The follow-up request uses code 1, which matches no case in this switch.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
                break;
            }
        }
    }


    /**
     * Replaces any earlier helper. onAdClosed reads the field at call time, so it
     * acts on the latest helper and skips when the field is null. The other callbacks ignore their
     * events.
     */
    public final void loadInterstitialAd(Context context) {
        interstitialHelper = new InterstitialHolder(context);
        // The unit id comes from the shared static adModel, so it is whatever value that object
        // holds when this method is called.
        interstitialHelper.setAdUnitId(adModel.getAdMobInter());
        interstitialHelper.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                InterstitialHolder helper = interstitialHelper;
                if (helper != null) {
                    // A fresh default request is built on every close, so the delegate is asked to
                    // load again each time an ad is dismissed.
                    AdLoadRequest adRequest = new AdLoadRequest.Builder().build();
                    helper.delegate.loadAd(adRequest.params);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK change nothing. Code 101 is the reply from the ExitActivity
        // started by onBackPressed.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case 2:
                    break;
                case 101:
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        if (id == R.id.ivPolicy) {
            intent = new Intent(this, PolicyActivity.class);
            startActivityForResult(intent, 1);

        } else if (id == R.id.llCreation) {
        } else if (id == R.id.llRate) {
            // Opens the store page for this app's package. If no installed app can handle the view
            // intent, startActivity throws ActivityNotFoundException and a toast is shown instead.
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
            intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                return;
            }

        } else if (id == R.id.llMore) {
            // res starts as the no-connection message and is shown when moreapps is empty.
            // Example: with the default "" the store is never opened and that toast appears.
            if (adModel != null) {
                String res = "No Internet Connection!";
                if (!adModel.getMoreapps().isEmpty()) {
                    Uri uri = Uri.parse(adModel.getMoreapps());
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    // The success path and the failure path both return, so the no-connection
                    // toast after this block is reached only when moreapps is empty.
                    try {
                        startActivity(intent);
                        return;
                    } catch (ActivityNotFoundException anfe) {
                        res = "You don't have Google Play installed";
                        Toast.makeText(this, res, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                Toast.makeText(this, res, Toast.LENGTH_LONG).show();
            }


        } else if (id == R.id.llShare) {
            // Writes the launcher icon to the cache so it can be shared along with the store link
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            // A fixed name in the external cache directory, so each share overwrites the image
            // written by the previous one.
            File file = new File(getExternalCacheDir() + "/image.png");
            try {
                FileOutputStream stream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
                stream.close();
            } catch (Exception e) {
                // Any failure while writing the PNG is rethrown unchecked and leaves onClick, so
                // the share intent is not sent.
                throw new RuntimeException(e);
            }
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
            // On API 23 and up the file goes through FileProvider with authority
            // "<package>.provider", which has to match a provider configured for this cache path.
            // Older versions pass a plain file URI.
            intent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file)
                    : Uri.fromFile(file));
            startActivity(Intent.createChooser(intent, "Share Image using"));

        } else if (id == R.id.llStart) {
            Intent myIntent = new Intent(this, MainActivity.class);
            // Code 102 has no case in onActivityResult, so MainActivity's result does not change
            // this screen. The interstitial is shown only if one is already loaded.
            startActivityForResult(myIntent, 102);

            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        }
    }

    /**
     * Returns true when both permissions are already granted and nothing is requested. Otherwise
     * it asks for just the missing ones and returns false. Example: WRITE granted and READ missing
     * gives a one-element request for READ.
     */
    public boolean requestStoragePermissions() {
        // Mark: Request all permissions
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int storageReadPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        List<String> reqPermission = new ArrayList<>();
        if (storagePermission != PackageManager.PERMISSION_GRANTED)
            reqPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (storageReadPermission != PackageManager.PERMISSION_GRANTED)
            reqPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);


        if (!reqPermission.isEmpty()) {
            ActivityCompat.requestPermissions(this, reqPermission.toArray(new String[reqPermission.size()]),
                    REQ_PERMISSION);
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Removes the listener added in onCreate before the activity is torn down, so later
        // database changes no longer reach it.
        database.child("user").removeEventListener(userListener);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
