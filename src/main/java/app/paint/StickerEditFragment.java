package app.paint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.Map;

import misazo.capture.screenshot.R;

/**
 * The adjust panel: each tab lays a darker translucent layer over the image; ok applies it into
 * the main bitmap.
 */
public class StickerEditFragment extends BaseEditFragment {

    public View rootView;
    public TabLayout tabLayout;
    /**
     * Tab index to the layer's base alpha, 0 to 0.5 in steps of 0.1; AlphaClickListener adds 0.1
     * to each non-zero one, so the six tabs show 0, 0.2, 0.3, 0.4, 0.5 and 0.6.
     */
    public Map<Integer, Float> alphaMap = new HashMap<Integer, Float>();
    public AdjustView adjustView;
    public View menuButton;
    public View applyButton;
    public boolean inMainMode = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_image_adjust, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareFragment();
        adjustView = (AdjustView) activity.findViewById(R.id.adjust_view);
        tabLayout = (TabLayout) rootView.findViewById(R.id.adjust_tab);
        menuButton = rootView.findViewById(R.id.adjust_back);
        applyButton = rootView.findViewById(R.id.adjust_apply);
        menuButton.setOnClickListener(new StickerCloseListener(this));
        applyButton.setOnClickListener(new StickerToggleListener(this));
        rootView.findViewById(R.id.adjust_cancel).setOnClickListener(new PanelHideListener(this));
        rootView.findViewById(R.id.adjust_reset).setOnClickListener(new ResetClickListener(this));

        for (int i = 0; i < 6; i++) {
            alphaMap.put(i, i / 10f);
            TextView label = new TextView(activity);
            label.setText(String.valueOf(i));
            label.setTextColor(Color.WHITE);
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(label);
            View tabRoot = (View) tab.getCustomView().getParent();
            tabRoot.setTag(i);
            tabRoot.setOnClickListener(new AlphaClickListener(this));
            tabLayout.addTab(tab);
        }
        resetAll();
    }

    public void backToMain() {
        activity.mode = 0;
        activity.backToMain();
    }

    /**
     * Hides the layer; apply first draws it into a copy of the main bitmap, which becomes the main
     * one.
     */
    public void exitAdjustMode(boolean apply) {
        if (apply) {
            Bitmap bitmap = activity.getMainBit().copy(Bitmap.Config.ARGB_8888, true);
            new Canvas(bitmap).drawColor(adjustView.color);
            activity.changeMainBitmap(bitmap, true);
        }
        adjustView.setVisibility(View.GONE);
        menuButton.setEnabled(true);
        applyButton.setEnabled(true);
        inMainMode = true;
    }

    /**
     * Back to the first state: no layer, the main buttons.
     */
    public void resetAll() {
        exitAdjustMode(false);
    }
}
