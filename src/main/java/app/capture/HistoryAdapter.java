package app.capture;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.main.ImageClickHandler;

import app.util.ScreenUtil;

import g2.f_2;

import java.util.List;

import misazo.capture.screenshot.R;
import misazo.capture.screenshot.activity.MainActivity;

/**
 * The view type is the item's kind, so header rows and image rows come from the same list.
 */
public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    public List<CaptureItem> items;
    public ItemClickListener listener = null;
    public f_2 requestOptions;
    public int columnWidth;
    public int itemHeight;

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;

        public ImageViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_icon);
        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public TitleViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_time);
        }
    }

    public HistoryAdapter(List<CaptureItem> items, Context context) {
        super();
        this.items = items;
        if (requestOptions == null) {
            requestOptions = new f_2().a(R.drawable.ic_photo_loading);
        }
        int screenWidth = ScreenUtil.getScreenWidth(context);
        // Three columns fill the screen width, and each cell is 1.5 times as tall as it is wide.
        // For example, a width of 1080 gives 360 by 540.
        columnWidth = screenWidth / 3;
        itemHeight = (int) ((double) columnWidth * 1.5D);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).kind;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * onClick casts the listener to ImageClickHandler, so only that implementation is expected
     * here.
     */
    public interface ItemClickListener {

    }

    @Override
    public void onClick(View v) {
        ItemClickListener listener = this.listener;
        if (listener != null) {
            // The clicked view must carry its position as an Integer tag. The path is read from
            // the activity's imageItems, not from items, so the two lists must share indexing.
            int position = (Integer) v.getTag();
            ImageClickHandler handler = (ImageClickHandler) listener;
            MainActivity activity = handler.activity;
            activity.imageIntent.putExtra("index_imagepath", activity.imageItems.get(position).path);
            MainActivity target = handler.activity;
            target.startActivity(target.imageIntent);
        }
    }

}
