package app.paint;

import android.view.View;

public class ColorTabClickListener implements View.OnClickListener {

    public final PaintFragment owner;

    public ColorTabClickListener(PaintFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The tag is the preset index, which is also the tab's position.
        int index = (Integer) v.getTag();
        owner.setPresetColor(index);
        owner.tabColor.getTabAt(index).select();
    }
}
