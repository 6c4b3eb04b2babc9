/*
 * Maps each value change of a database node onto AdModel through the snapshot's bean conversion. A
 * non-null result overwrites the static StartActivity.adModel that other screens read. The
 * interstitial load needs both an enable value of exactly 1 and a StartActivity context.
 */
package listener;

import android.content.Context;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import misazo.capture.screenshot.launchera.StartActivity;
import misazo.capture.screenshot.model.AdModel;

/**
 * Fills StartActivity.adModel from the database node "user" and starts the AdMob interstitial when
 * that setup enables AdMob.
 */
public class UserDataListener implements ValueEventListener {
    public final Context context;

    public UserDataListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        AdModel model = snapshot.getValue(AdModel.class);
        // An absent node gives null, which leaves the previous model in place.
        if (model != null) {
            StartActivity.adModel = model;
            // With any other context the model is still stored, but no ad is loaded.
            if (model.getIsAdmobEnable() == 1 && context instanceof StartActivity) {
                ((StartActivity) context).loadInterstitialAd(context);
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
        // Cancellation is only logged; adModel keeps whatever value it already had.
        Log.w("UserDataListener", error.getMessage());
    }
}
