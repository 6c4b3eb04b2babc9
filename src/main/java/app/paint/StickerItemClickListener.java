/*
 * Handles taps in a sticker grid, using the pager's current page to decide what the tapped
 * position means.
 */
package app.paint;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

public class StickerItemClickListener implements AdapterView.OnItemClickListener {

    public final StickerTypeFragment owner;

    public StickerItemClickListener(StickerTypeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int pageIndex = owner.viewPager.getCurrentItem();
        switch (pageIndex) {
            // Page 0 lists the recent slots, so the position indexes stickerIds directly. Only ids
            // above 0 are looked up, which skips -1 empty slots. The asset path comes from
            // preferences under the id's decimal string, the same key that saveRecentPosition
            // writes.
            case 0://最近使用
                int resid = owner.stickerIds.get(position);
                if (resid > 0) {
                    String assetPath = owner.recentStore.getPreferences(owner.activity).getString(resid + "", "");
                    // A missing path yields an empty string and adds nothing.
                    if (!TextUtils.isEmpty(assetPath)) {
                        owner.stickerView.addBitImage(owner.loadAssetBitmap(assetPath));
                    }
                }

                break;
            default:
                // Other pages load stickers/type<page>/<position>.png, and selectSticker also
                // records the choice as recent.
                owner.selectSticker(pageIndex, position);
                break;
        }
    }


}
