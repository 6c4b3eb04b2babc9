/*
 * Full-screen preview of a bitmap assigned to the public field, with share, back, edit and home
 * actions. The bitmap is applied both in onCreate and in show, so a bitmap set before either call
 * is displayed.
 */
package app.saveimage;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import misazo.capture.screenshot.R;

public class ImageSaveDialog extends Dialog implements View.OnClickListener{
    public Activity activity;
    public ImageView imageView;
    public Bitmap bitmap;

    public ImageSaveDialog(Activity activity) {
        super(activity, R.style.Dialog_Fullscreen);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = activity.getLayoutInflater();
        View contentView = inflater.inflate(R.layout.image_save_layout, null);
        setContentView(contentView);
        imageView = contentView.findViewById(R.id.vp_image_pager);
        contentView.findViewById(R.id.back_btn).setOnClickListener(this);
        contentView.findViewById(R.id.shell_image).setOnClickListener(this);
        contentView.findViewById(R.id.edit_image).setOnClickListener(this);
        contentView.findViewById(R.id.home_image).setOnClickListener(this);
        // Dialog.show creates the dialog on its first call, so at that point imageView is still
        // null in the overridden show and the bitmap is set here instead.
        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
    }

    @Override
    public void show() {
        // On later shows the view exists, so a newly assigned bitmap replaces the old one before
        // the dialog appears.
        if (this.bitmap != null && this.imageView != null) {
            this.imageView.setImageBitmap(this.bitmap);
        }
        super.show();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Share inserts the bitmap into the media store first, then sends its content URI through
        // a chooser. Nothing happens while no bitmap is set, or when the media store refuses it.
        if (id == R.id.shell_image) {
            if (this.bitmap != null) {
                // Each share tap inserts a new copy of the bitmap into the media store;
                // insertImage returns null when that fails.
                String uriString = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, null, null);
                if (uriString == null) return;
                Uri imageUri = Uri.parse(uriString);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.setType("image/*");
                this.activity.startActivity(Intent.createChooser(shareIntent, this.activity.getString(R.string.shell_image)));
            }
        } else if (id == R.id.back_btn || id == R.id.edit_image) {
            ImageSaveDialog.this.dismiss();
        } else if (id == R.id.home_image) {
            Intent intent = new Intent();
            // Starts MainActivity by explicit package and class name with no extra flags; this
            // dialog is not dismissed.
            intent.setComponent(new ComponentName("misazo.capture.screenshot", "misazo.capture.screenshot.activity.MainActivity"));
            this.activity.startActivity(intent);
        }
    }


}
