/*
 * Shows one page of a list of drawable resource ids in a grid. Position p on page n maps to list
 * index n*pageSize+p, and the last page shows only the items that remain. A -1 entry leaves its
 * cell empty. Cell views are reused through a ViewHolder kept as the view's tag.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import misazo.capture.screenshot.R;

public class GridImageAdapter extends BaseAdapter {
    public Context context;
    public List<Integer> items;
    public int page;
    public int pageSize;

    @Override
    public Object getItem(int position) {
        return this.items.get((this.page * this.pageSize) + position);
    }

    public GridImageAdapter(Context context, List<Integer> items, int page, int pageSize) {
        this.context = context;
        this.items = items;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public int getCount() {
        // With 10 items and pageSize 4, page 2 gives 10 - 8 = 2 cells, while pages 0 and 1 each
        // give 4.
        return this.items.size() <= (this.page + 1) * this.pageSize ? this.items.size() - (this.page * this.pageSize) : this.pageSize;
    }

    @Override
    public long getItemId(int position) {
        return (this.page * this.pageSize) + position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        View itemView;
        // A new view is inflated only when none is recycled; the holder then saves repeating
        // findViewById on reuse.
        if (view == null) {
            viewHolder = new ViewHolder();
            itemView = View.inflate(this.context, R.layout.grid_item, null);
            viewHolder.imageView = (ImageView) itemView.findViewById(R.id.item_image);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            itemView = view;
        }
        int index = (this.page * this.pageSize) + position;
        // -1 marks a cell without an image
        if (index < 0 || -1 == this.items.get(index)) {
            // Resource 0 clears the image, so a recycled cell does not keep the picture it showed
            // before.
            viewHolder.imageView.setImageResource(0);
        } else {
            viewHolder.imageView.setImageResource(this.items.get(index));
        }
        return itemView;
    }

    public static class ViewHolder {
        public ImageView imageView;
    }
}
