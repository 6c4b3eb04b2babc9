package app.paint;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

public class ResetClickListener implements View.OnClickListener {

    public final StickerEditFragment owner;

    public ResetClickListener(StickerEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Tab 0 is selected before resetAll, and only when tabs exist, since getTabAt(0) needs a tab to
        // return.
        if (owner.tabLayout.getTabCount() > 0) {
            TabLayout.Tab tab0 = owner.tabLayout.getTabAt(0);
            if (tab0 != null)
                tab0.select();
        }
        owner.resetAll();
        owner.activity.mainMenu.showMainBitmap();
    }
}
