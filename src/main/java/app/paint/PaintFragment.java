/*
 * Runs the brush-drawing panel of the image editor: it wires a stroke preview (paintModeView), an
 * eraser toggle, a width seekbar and 14 color tabs to the activity's CustomPaintView. Every
 * control change ends in refreshPaint, which copies the preview's color and width into paintView
 * and reapplies the eraser flag. Pressing OK goes through PaintSaveTask, which draws paintView's
 * bitmap onto the image through the image matrix. The task then hands the result to the activity
 * and calls backToMain, which clears the strokes and hides paintView again.
 */
package app.paint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.task.ImageEditTask;

import com.google.android.material.tabs.TabLayout;
import com.xinlan.imageeditlibrary.editimage.EditOneImageActivity;
import com.xinlan.imageeditlibrary.editimage.view.CustomPaintView;
import com.xinlan.imageeditlibrary.editimage.view.PaintModeView;

import java.lang.ref.WeakReference;

import misazo.capture.screenshot.R;

/**
 * 画笔编辑
 */
public class PaintFragment extends BaseEditFragment implements View.OnClickListener {
    /**
     * Inflated once in onCreateView and then kept, so its views and color tabs live as long as
     * this fragment instance.
     */
    public View rootView;
    public PaintModeView paintModeView;
    public CustomPaintView paintView;
    public TextView eraserView;
    /**
     * True while paintView erases instead of drawing; refreshPaint(true) sets it back to false.
     */
    public boolean enableEraser = false;
    public SeekBar seekbarWidth;
    public TabLayout tabColor;

    /**
     * Held only so that onDestroy can cancel it.
     */
    public PaintSaveTask saveTask;

    public PaintFragment() {
    }

    @Override
    public void onDestroy() {
        // Cancels an unfinished save so it does not deliver a bitmap to a destroyed fragment.
        if (null != saveTask && !saveTask.isCancelled()) {
            saveTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        prepareFragment();
        paintModeView = (PaintModeView) rootView.findViewById(R.id.paint_thumb);
        eraserView = (TextView) rootView.findViewById(R.id.paint_eraser);
        seekbarWidth = (SeekBar) rootView.findViewById(R.id.stoke_width_seekbar);
        // Looked up in the activity's layout, not in rootView, so the drawing surface belongs to
        // the activity and is shared with it.
        paintView = (CustomPaintView) getActivity().findViewById(R.id.custom_paint_view);
        tabColor = (TabLayout) rootView.findViewById(R.id.color_tab);
        rootView.findViewById(R.id.cancle_btn).setOnClickListener(new CancelClickListener(this));
        rootView.findViewById(R.id.ok_btn).setOnClickListener(new PaintSaveClickListener(this));

        // The tabs are built only when the TabLayout is empty, because the kept rootView already
        // holds them when this method runs again.
        if(tabColor.getTabCount() == 0){
            for (int i = 0; i < 14; i++) {
                ImageView tabView=new ImageView(activity);
                if(0 == i){
                    tabView.setImageResource(R.drawable.select_color1);
                }else if(1 == i){
                    tabView.setImageResource(R.drawable.select_color2);
                }else if(2 == i){
                    tabView.setImageResource(R.drawable.select_color3);
                }else if(3 == i){
                    tabView.setImageResource(R.drawable.select_color4);
                }else if(4 == i){
                    tabView.setImageResource(R.drawable.select_color5);
                }else if(5 == i){
                    tabView.setImageResource(R.drawable.select_color6);
                }else if(6 == i){
                    tabView.setImageResource(R.drawable.select_color7);
                }else if(7 == i){
                    tabView.setImageResource(R.drawable.select_color8);
                }else if(8 == i){
                    tabView.setImageResource(R.drawable.select_color9);
                }else if(9 == i){
                    tabView.setImageResource(R.drawable.select_color10);
                }else if(10 == i){
                    tabView.setImageResource(R.drawable.select_color11);
                }else if(11 == i){
                    tabView.setImageResource(R.drawable.select_color12);
                }else if(12 == i){
                    tabView.setImageResource(R.drawable.select_color13);
                }else if(13 == i){
                    tabView.setImageResource(R.drawable.select_color14);
                }
                TabLayout.Tab tab = tabColor.newTab();
                tab.setCustomView(tabView);
                // The tag and the click listener go on the tab's parent view, which exists once
                // setCustomView has attached tabView.
                View tabRoot = (View) tab.getCustomView().getParent();
                // The stored index runs from 0 to 13, the same range that setPresetColor accepts.
                tabRoot.setTag(i);
                tabRoot.setOnClickListener(new ColorTabClickListener(this));
                tabColor.addTab(tab);
            }
        }

        paintModeView.setOnClickListener(this);
        paintModeView.setPaintStrokeColor(Color.RED);
        paintModeView.setPaintStrokeWidth(10f);
        // The forced refresh turns the eraser off and pushes the default color and width of 10
        // into paintView.
        refreshPaint(true);

        eraserView.setOnClickListener(this);
        updateEraserState();

        // post queues the runnable on paintModeView's message queue, so it runs after this method
        // returns and not during it.
        paintModeView.post(new PaintPickerRunnable(this));
    }

    @Override
    public void onClick(View v) {
        if (v == paintModeView) {
            showStrokeWidthPicker();
        } else if (v == eraserView) {
            // The eraser view is disabled while the eraser is on, so in practice this toggle only
            // turns the eraser on; refreshPaint(true), called on a color change, turns it off.
            enableEraser = !enableEraser;
            updateEraserState();
        }
    }

    /**
     * Static, with a weak reference to the fragment, so a running save does not keep a destroyed
     * fragment in memory.
     */
    public static final class PaintSaveTask extends ImageEditTask {

        public WeakReference<PaintFragment> paintFragmentRef;

        public PaintSaveTask(EditOneImageActivity activity, PaintFragment fragment) {
            super(activity);
            paintFragmentRef = new WeakReference<PaintFragment>(fragment);
        }

        /**
         * A cleared reference makes this a no-op, so the new bitmap is dropped if the fragment is
         * gone. Otherwise the strokes are cleared and the result replaces the activity's main
         * bitmap before the panel closes.
         */
        @Override
        public void onResult(Bitmap result) {
            if (null != paintFragmentRef) {
                PaintFragment fragment = paintFragmentRef.get();
                if (null != fragment) {
                    fragment.paintView.reset();

                    //更新bitmap
                    fragment.activity.changeMainBitmap(result, true);

                    fragment.backToMain();
                }
            }
        }

        @Override
        public void drawOnImage(Canvas canvas, Matrix imageMatrix) {
            // Reads the nine matrix values so that only the scale and translation entries are
            // applied; any rotation or skew in the matrix is ignored.
            float[] f = new float[9];
            imageMatrix.getValues(f);

            // 图片实际的缩放比例
            float scaleX = f[Matrix.MSCALE_X];
            float scaleY = f[Matrix.MSCALE_Y];

            canvas.save();

            // the translation of the image
            int dx = (int) f[Matrix.MTRANS_X];
            int dy = (int) f[Matrix.MTRANS_Y];

            // The translation is cut to whole pixels before use; for example MTRANS_X = 12.7
            // becomes 12.
            canvas.translate(dx, dy);
            canvas.scale(scaleX, scaleY); //scale

            if (null != paintFragmentRef) {
                PaintFragment fragment = paintFragmentRef.get();
                if (null != fragment) {
                    // The paint bitmap is drawn at the origin, so the translate and scale above
                    // place it. With scale 2 and dx 12, a stroke at (5, 5) in the bitmap lands at
                    // (22, 22) on the canvas.
                    if (null != fragment.paintView.getPaintBit()) {
                        canvas.drawBitmap(fragment.paintView.getPaintBit(), 0, 0, null);
                    }
                    canvas.restore();
                }
            }
        }
    }

    /**
     * 保存结束
     */
    public void backToMain() {
        // Mode 0 is written before the activity's own backToMain runs, and paintView is reset
        // before it is hidden, so the next paint session starts from an empty layer.
        paintView.reset();
        activity.mode = 0;
        activity.mainImage.setVisibility(View.VISIBLE);
        paintView.setVisibility(View.GONE);
        activity.backToMain();
    }

    /**
     * 画笔粗细选择
     */
    public void showStrokeWidthPicker() {
        //set progress
        if (paintModeView.getMeasuredHeight() > 0) {
            // The seekbar's maximum follows the preview's height. For a height of 120 px and a
            // width of 10, the range is 0 to 120 and the thumb sits at 10. Before layout, the
            // height is 0 and the seekbar keeps its old range.
            seekbarWidth.setMax(paintModeView.getMeasuredHeight());
            seekbarWidth.setProgress((int) paintModeView.getStokenWidth());
        }

        // Each call replaces the previous listener, so repeated calls do not stack handlers.
        seekbarWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                paintModeView.setPaintStrokeWidth(progress);
                // Passing false keeps the eraser state, so changing the width while erasing
                // changes the eraser size.
                refreshPaint(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The stroke preview is shown only while the thumb is being dragged.
                paintModeView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                paintModeView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Disabling eraserView while erasing both marks it as active and stops its clicks from
     * reaching onClick.
     */
    public final void updateEraserState() {
        eraserView.setEnabled(!enableEraser);
        paintView.setEraser(enableEraser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates with a null parent, and only the first time; later calls return the same view
        // tree.
        if (null == rootView)
            rootView = inflater.inflate(R.layout.fragment_edit_paint, null);
        return rootView;
    }

    /**
     * Color changes always force the eraser off, so picking a color goes back to drawing.
     */
    public void setPaintColor(int color) {
        paintModeView.setPaintStrokeColor(color);
        refreshPaint(true);
    }

    /**
     * Maps a tab index from 0 to 13 to a preset hex string, which Color.parseColor turns into an
     * ARGB int.
     */
    public void setPresetColor(int position) {
        String colorStr = "";
        if(0 == position){
            colorStr = "#000000";
        }else if(1 == position){
            colorStr = "#FFFFFF";
        }else if(2 == position){
            colorStr = "#7f7f7f";
        }else if(3 == position){
            colorStr = "#cccccc";
        }else if(4 == position){
            colorStr = "#ffdff2";
        }else if(5 == position){
            colorStr = "#fd5da3";
        }else if(6 == position){
            colorStr = "#fd3080";
        }else if(7 == position){
            colorStr = "#fc0f41";
        }else if(8 == position){
            colorStr = "#c52236";
        }else if(9 == position){
            colorStr = "#fc6644";
        }else if(10 == position){
            colorStr = "#fed430";
        }else if(11 == position){
            colorStr = "#fdd26b";
        }else if(12 == position){
            colorStr = "#fff4ba";
        }else if(13 == position){
            colorStr = "#fffd38";
        }else{
            // Any index outside 0 to 13 leaves the color unchanged.
            return;
        }
        setPaintColor(Color.parseColor(colorStr));
    }

    /**
     * The order matters: the eraser flag is settled first, then paintView takes the preview's
     * current color and width, so the preview is the single source of both values.
     */
    public void refreshPaint(boolean force) {
        //sync the paint view with the thumb
        if (force) {
            enableEraser = false;
        }
        updateEraserState();
        paintView.setColor(paintModeView.getStokenColor());
        paintView.setWidth(paintModeView.getStokenWidth());
    }
}
