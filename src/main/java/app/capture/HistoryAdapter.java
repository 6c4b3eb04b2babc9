/*
 * Feeds a RecyclerView with the flattened history list from HistoryLoader. Kind-0 entries show as
 * date headers and all other kinds as images loaded by Glide with a placeholder. Image cells are a
 * third of the screen width wide and 1.5 times that tall. A tap on an image starts the activity's
 * photoBrowseIntent with that image's path. The adapter holds the caller's list by reference
 * rather than copying it.
 */
package app.capture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ActivityCallbackListener;

import app.util.ScreenUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import misazo.capture.screenshot.R;
import misazo.capture.screenshot.activity.MainActivity;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    public List<CaptureItem> items;
    /**
     * Stays null until the owner assigns it; while it is null, taps on images do nothing.
     */
    public ItemClickListener listener = null;
    public RequestOptions requestOptions;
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
            requestOptions = new RequestOptions().placeholder(R.drawable.ic_photo_loading);
        }
        // A 1080-pixel-wide screen gives columnWidth 360 and itemHeight 540; integer division
        // drops any remainder.
        int screenWidth = ScreenUtil.getScreenWidth(context);
        columnWidth = screenWidth / 3;
        itemHeight = (int) (columnWidth * 1.5D);
    }

    /**
     * The item's kind doubles as the view type, so 0 selects the header layout and any other value
     * the image layout.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).kind;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            return new TitleViewHolder(inflater.inflate(R.layout.history_title_item, parent, false));
        }
        return new ImageViewHolder(inflater.inflate(R.layout.history_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CaptureItem item = items.get(position);
        // The holder type always matches the item, because both come from the same kind value at
        // this position.
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).title.setText(item.dateLabel);
        } else {
            ImageView icon = ((ImageViewHolder) holder).icon;
            // These assignments replace the size set in the layout file, so every image cell
            // matches the computed grid size.
            icon.getLayoutParams().width = columnWidth;
            icon.getLayoutParams().height = itemHeight;
            Glide.with(icon.getContext()).load(item.path).apply(requestOptions).into(icon);
            // The adapter position is stored as the tag so one shared click handler can tell which
            // cell was tapped. The position also counts the header rows.
            icon.setTag(position);
            icon.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * onClick casts the listener to ActivityCallbackListener, so only that implementation is expected
     * here.
     */
    public interface ItemClickListener {

    }

    @Override
    public void onClick(View v) {
        ItemClickListener listener = this.listener;
        if (listener != null) {
            // The clicked view must carry its position as an Integer tag. The path is read from
            // the activity's imageList, not from items, so the two lists must share indexing.
            int position = (Integer) v.getTag();
            ActivityCallbackListener handler = (ActivityCallbackListener) listener;
            MainActivity activity = handler.activity;
            activity.photoBrowseIntent.putExtra("index_imagepath", activity.imageList.get(position).path);
            activity.startActivity(activity.photoBrowseIntent);
        }
    }

}
