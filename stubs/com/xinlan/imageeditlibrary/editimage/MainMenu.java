// Stands in for the image-edit library's main menu: the buttons that open the editing panels.
package com.xinlan.imageeditlibrary.editimage;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.paint.PaintFragment;
import app.paint.StickerEditFragment;
import app.paint.StickerTypeFragment;
import misazo.capture.screenshot.R;

public class MainMenu implements View.OnClickListener {

    public final EditOneImageActivity activity;
    public final View menuView;
    public PaintFragment paintFragment = new PaintFragment();
    public StickerTypeFragment stickerTypeFragment = new StickerTypeFragment();
    public StickerEditFragment stickerEditFragment = new StickerEditFragment();
    public Fragment panel;

    public MainMenu(EditOneImageActivity activity, View menuView) {
        this.activity = activity;
        this.menuView = menuView;
        menuView.findViewById(R.id.btn_paint).setOnClickListener(this);
        menuView.findViewById(R.id.btn_sticker).setOnClickListener(this);
        menuView.findViewById(R.id.btn_adjust).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_paint) {
            activity.paintView.setVisibility(View.VISIBLE);
            open(1, paintFragment);
        } else if (v.getId() == R.id.btn_sticker) {
            activity.stickerView.setVisibility(View.VISIBLE);
            open(2, stickerTypeFragment);
        } else {
            open(3, stickerEditFragment);
        }
    }

    /**
     * Hides the menu and shows the panel in its place.
     */
    public void open(int mode, Fragment fragment) {
        activity.mode = mode;
        panel = fragment;
        menuView.setVisibility(View.GONE);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.panel_container, fragment).commit();
    }

    /**
     * Removes the open panel and shows the menu again.
     */
    public void close() {
        if (panel != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(panel).commit();
            panel = null;
        }
        menuView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the main bitmap in the main view again.
     */
    public void showMainBitmap() {
        activity.mainImage.setImageBitmap(activity.getMainBit());
    }
}
