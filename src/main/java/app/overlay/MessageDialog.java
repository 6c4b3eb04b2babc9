/*
 * Full-screen confirmation dialog used to delete the photo a PhotoBrowseActivity is showing. It
 * shows the given text with cancel and confirm buttons. Confirm deletes the file at the activity's
 * current path, drops it from the activity's image list and count, and broadcasts the activity's
 * update intent. It then either finishes the activity or refreshes its page counter and adapter,
 * and the dialog closes after confirm whatever the outcome.
 */
package app.overlay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.util.ScreenUtil;

import java.io.File;

import app.capture2.DeleteCallback;
import app.listener.PhotoCallbackListener;

import misazo.capture.screenshot.R;
import misazo.capture.screenshot.activity.PhotoBrowseActivity;

public class MessageDialog extends Dialog implements View.OnClickListener {
    public Activity activity;
    public String content;
    /**
     * Only gates closing by an outside touch or the dim area; the cancel button always closes.
     */
    public boolean cancelable = true;
    public DeleteCallback confirmListener;

    public MessageDialog(Activity activity, String content) {
        super(activity, R.style.Dialog_Fullscreen);
        this.activity = activity;
        this.content = content;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = activity.getLayoutInflater();
        View contentView = inflater.inflate(R.layout.comm_dialog_layout, null);
        setContentView(contentView);
        TextView contentText = contentView.findViewById(R.id.content_txt);
        // A null or empty content leaves the layout's own text in place.
        if (!TextUtils.isEmpty(this.content)) {
            contentText.setText(this.content);
        }
        findViewById(R.id.layout_view).setOnClickListener(this);
        findViewById(R.id.con_cancle).setOnClickListener(this);
        findViewById(R.id.con_ok).setOnClickListener(this);
    }

    /**
     * While cancelable, a touch outside the dialog's window dismisses it, and the event is still
     * passed on to the views. Inside, a tap on the dim area (layout_view) does.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (this.cancelable && ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
            dismiss();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_view:
                if (this.cancelable)
                    dismiss();
                break;
            case R.id.con_cancle:
                MessageDialog.this.dismiss();
                break;
            case R.id.con_ok:
                if (this.confirmListener != null) {
                    // confirmListener must be a PhotoCallbackListener, or this cast throws
                    // ClassCastException.
                    PhotoCallbackListener photoListener = (PhotoCallbackListener) this.confirmListener;
                    if (!TextUtils.isEmpty(photoListener.activity.currentPath)) {
                        File deletedFile = new File(photoListener.activity.currentPath);
                        // A path whose file is already gone gives no toast; the dialog just
                        // closes.
                        if (deletedFile.exists()) {
                            if (deletedFile.delete()) {
                                ScreenUtil.showToast(R.string.delete_image_success);
                                PhotoBrowseActivity browseActivity = photoListener.activity;
                                // pageIndex must be the index of the image being shown, since it
                                // picks the entry removed from the list.
                                browseActivity.imageList.remove(browseActivity.pageIndex);
                                photoListener.activity.imageCount--;
                                // The broadcast goes out before the count check, so it is sent
                                // even when the last image was deleted and the activity finishes.
                                photoListener.activity.sendBroadcast(photoListener.activity.updateIntent);
                                if (photoListener.activity.imageCount <= 0) {
                                    photoListener.activity.finish();
                                } else {
                                    // The counter is 1-based: with current item 2 and 4 images
                                    // left it reads 3/4.
                                    photoListener.activity.pageCounter.setText(photoListener.activity.imagePager.getCurrentItem() + 1 + "/" + photoListener.activity.imageCount);
                                    photoListener.activity.pagerAdapter.notifyDataSetChanged();
                                }
                            } else {
                                ScreenUtil.showToast(R.string.delete_image_fail);
                            }
                        }
                    } else {
                        ScreenUtil.showToast(R.string.delete_image_fail);
                    }
                }
                MessageDialog.this.dismiss();
                break;
            default:
                break;
        }
    }


}
