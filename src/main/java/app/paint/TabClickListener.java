/*
 * Moves the pager to the page matching a tapped tab.
 */
package app.paint;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

public class TabClickListener implements View.OnClickListener {

    public final StickerTypeFragment owner;

    public TabClickListener(StickerTypeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The view's tag holds the tab index set in initStickerData, and the pager is moved only
        // when it is not already on that page.
        TabLayout.Tab tab = owner.tabLayout.getTabAt((Integer) v.getTag());
        int index = tab.getPosition();
        if (index != owner.viewPager.getCurrentItem())
            owner.viewPager.setCurrentItem(index);
    }
}
