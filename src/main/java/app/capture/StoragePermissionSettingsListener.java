/*
 * Handles the storage dialog's positive button by opening the system application-details settings
 * for this app, where permissions can be granted, then dismisses the dialog. The data URI is
 * "package:" followed by the activity's package name.
 */
package app.capture;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.text.LogBuilder;

public class StoragePermissionSettingsListener implements DialogInterface.OnClickListener {
    public final CapturePresenter owner;

    public StoragePermissionSettingsListener(CapturePresenter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        owner.activity.startActivity(intent.setData(Uri.parse(LogBuilder.start("package:").append(owner.activity.getPackageName()).toString())));
        dialogInterface.dismiss();
    }
}
