/*
 * Selects the tab whose index is stored in the clicked view's tag and shows the adjust view with
 * that index's alpha. It then leaves main mode, with the menu button disabled and apply enabled.
 */
package app.paint;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

public class AlphaClickListener implements View.OnClickListener {

    public final StickerEditFragment owner;

    public AlphaClickListener(StickerEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Integer index = (Integer) v.getTag();
        TabLayout.Tab tab = owner.tabLayout.getTabAt(index);
        tab.select();

        float alpha = owner.alphaMap.get(index);
        // Alphas in (0, 0.6] are raised by 0.1, so 0.5 becomes 0.6; 0 and anything above 0.6 pass
        // through unchanged.
        if (alpha > 0f && alpha <= 0.6) {
            alpha += 0.1f;
        }
        owner.adjustView.setVisibility(View.VISIBLE);
        owner.adjustView.showLayer(owner.activity.mainImage.getBitmapRect(), alpha);

        owner.menuButton.setEnabled(false);
        owner.applyButton.setEnabled(true);
        owner.inMainMode = false;
    }
}
