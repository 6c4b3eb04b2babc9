/*
 * Builds the sticker picker panel: a tab strip and a ViewPager of six grid pages over one shared
 * id list. The list starts with the recently used ids from RecentTicketStore, followed by the five
 * 10-entry groups. A page-0 tap re-adds a recent sticker; taps on other pages go to selectSticker,
 * which adds the asset bitmap to the shared StickerView and records it in the first ten list slots
 * and in preferences. Tabs and pages stay in sync through pageChangeListener and TabClickListener.
 * Saving goes through SaveClickListener and ImageSaveTask, and closing goes through
 * hideStickerPanel.
 */
package app.paint;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.xinlan.imageeditlibrary.editimage.view.StickerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.core.RecentTicketStore;
import app.ui.adapter.GridImageAdapter;
import app.ui.adapter.ViewPagerAdapter;
import misazo.capture.screenshot.R;

/**
 * 表情select页面
 */
public class StickerTypeFragment extends BaseEditFragment {


    /**
     * Indexed by grid position in selectSticker for type 1; groups 2 to 5 below follow the same
     * pattern for their types.
     */
    public int[] group1Ids = new int[]{R.drawable.title1_1, R.drawable.title1_2, R.drawable.title1_3,
            R.drawable.title1_4, R.drawable.title1_5, R.drawable.title1_6, R.drawable.title1_7,
            R.drawable.title1_8, R.drawable.title1_9, R.drawable.title1_10};

    public int[] group2Ids = new int[]{R.drawable.title2_1, R.drawable.title2_2, R.drawable.title2_3,
            R.drawable.title2_4, R.drawable.title2_5, R.drawable.title2_6, R.drawable.title2_7,
            R.drawable.title2_8, R.drawable.title2_9, R.drawable.title2_10};

    public int[] group3Ids = new int[]{R.drawable.title3_1, R.drawable.title3_2, R.drawable.title3_3,
            R.drawable.title3_4, R.drawable.title3_5, R.drawable.title3_6, R.drawable.title3_7,
            R.drawable.title3_8, R.drawable.title3_9, R.drawable.title3_10};

    public int[] group4Ids = new int[]{R.drawable.title4_1, R.drawable.title4_2, R.drawable.title4_3,
            R.drawable.title4_4, R.drawable.title4_5, R.drawable.title4_6, R.drawable.title4_7,
            R.drawable.title4_8, R.drawable.title4_9, R.drawable.title4_10};

    public int[] group5Ids = new int[]{R.drawable.title5_1, R.drawable.title5_2, R.drawable.title5_3,
            R.drawable.title5_4, R.drawable.title5_5, R.drawable.title5_6, R.drawable.title5_7,
            R.drawable.title5_8, R.drawable.title5_9, R.drawable.title5_10};
    /**
     * Six icons, one tab for each of the pageCount pages; tab i gets tag i.
     */
    public int[] tabIcons = new int[]{R.drawable.title_1, R.drawable.title2, R.drawable.title3, R.drawable.title4, R.drawable.title5,
            R.drawable.title6};
    public int pageSize = 10;  //每页显示抬头数量
    public View rootView;
    public Dialog savingDialog;
    public StickerView stickerView;
    public Bitmap savedBitmap;//合成的图片
    public Matrix imageMatrix;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public List<View> pageViews;
    /**
     * Recent ids first, then the 50 group ids, so at least 50 entries exist and get(i) for i < 10
     * in saveRecentPosition stays in bounds.
     */
    public List<Integer> stickerIds;
    public RecentTicketStore recentStore;
    public GridImageAdapter gridAdapter;
    public int pageCount = 6;


    /**
     * Created on the thread that runs onActivityCreated. With the no-argument Handler constructor,
     * posts made through it therefore run on that thread's looper.
     */
    public UiHandler uiHandler;


    /**
     * When page position becomes current, select() is called on the tab at that index, so the tab
     * strip follows swipes; tab is null when no tab exists at that index.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Keeps the tab strip in step with pages the user swipes to.
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (tab != null) {
                tab.select();
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareFragment();
        stickerView = activity.stickerView;
        // One RecentTicketStore instance is shared through its static field and created on first
        // use.
        if (RecentTicketStore.instance == null) {
            RecentTicketStore.instance = new RecentTicketStore();
        }
        recentStore = RecentTicketStore.instance;
        tabLayout = rootView.findViewById(R.id.main_tab);
        viewPager = rootView.findViewById(R.id.main_viewpager);

        //取消按钮和点击确定按钮
        rootView.findViewById(R.id.cancle_btn).setOnClickListener(new TypeCloseListener(this));
        rootView.findViewById(R.id.ok_btn).setOnClickListener(new SaveClickListener(this));


        // Created only once, so a reused fragment keeps the same handler.
        if (uiHandler == null)
            uiHandler = new UiHandler();
        initStickerData();

    }

    /**
     * 始化sticker数据
     */
    private void initStickerData() {
        // The lists are cleared instead of replaced when they already exist, so holders of the
        // same list instances, such as gridAdapter, keep seeing current data.
        if (null == pageViews)
            pageViews = new ArrayList<View>();
        else
            pageViews.clear();
        if (stickerIds == null)
            stickerIds = new ArrayList<Integer>();
        else
            stickerIds.clear();

        // Loaded recents go first, so the recent slots lead the list.
        stickerIds.addAll(recentStore.loadTickets(activity));

        //将抬头数据copy到总的数据中
        for (int i : group1Ids) stickerIds.add(i);
        for (int i : group2Ids) stickerIds.add(i);
        for (int i : group3Ids) stickerIds.add(i);
        for (int i : group4Ids) stickerIds.add(i);
        for (int i : group5Ids) stickerIds.add(i);

        //动态生成多少个栏目
        for (int i = 0; i < pageCount; ++i) {
            GridView view = (GridView) View.inflate(getActivity(), R.layout.item_gridview, null);
            GridImageAdapter adapter = new GridImageAdapter(getActivity(), stickerIds, i, pageSize);
            if (i == 0) {
                // Page 0's adapter is kept so saveRecentPosition can refresh the recent grid.
                gridAdapter = adapter;
                if (adapter == null)
                    adapter = gridAdapter;
            }
            view.setAdapter(adapter);
            view.setOnItemClickListener(new StickerItemClickListener(this));
            pageViews.add(view);// 每个页面的view数据
        }

        // Tabs are added only when the strip is empty, so a second run over a reused rootView does
        // not duplicate them.
        if (tabLayout.getTabCount() == 0) {
            for (int i = 0; i < tabIcons.length; ++i) {
                TabLayout.Tab tab = tabLayout.newTab();
                View tabView = LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);//顶部tab的小图标
                ImageView icon = tabView.findViewById(R.id.tv_title);
                icon.setImageResource(tabIcons[i]);//给每个tab添加图标
                tab.setCustomView(tabView);//给每个tab添加view
                ((View) tab.getCustomView().getParent()).setTag(i);
                ((View) tab.getCustomView().getParent()).setOnClickListener(new TabClickListener(this));//tab的点击监听，viewpager和tab之间需要做监听滚动
                tabLayout.addTab(tab);
            }
        }

        viewPager.setAdapter(new ViewPagerAdapter(pageViews));
        // Removed first, as a reused rootView keeps the pager and its listener.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setOffscreenPageLimit(0);
        // The panel opens on page 1, the first sticker group, rather than on recents.
        viewPager.setCurrentItem(1);
    }

    /**
     * select表情
     */
    public void selectSticker(final int type, int position) {
        // For example, type 2 at position 3 loads stickers/type2/3.png and records it under
        // group2Ids[3].
        final String path = "stickers/type" + type + "/" + position + ".png";
        stickerView.addBitImage(loadAssetBitmap(path));

        switch (type) {
            // Page 0 stickers come from the recent list, so they are added but not recorded again.
            case 0:
                break;
            case 1:
                saveRecentPosition(group1Ids[position], path);
                break;
            case 2:
                saveRecentPosition(group2Ids[position], path);
                break;
            case 3:
                saveRecentPosition(group3Ids[position], path);
                break;
            case 4:
                saveRecentPosition(group4Ids[position], path);
                break;
            case 5:
                saveRecentPosition(group5Ids[position], path);
                break;

            default:
                saveRecentPosition(-1, path);
                break;
        }

    }

    /**
     * 点击更换表情显示最近使用的emotion
     */
    private void saveRecentPosition(int stickerRes, String path) {
        int cursor = -1;//最近使用的10个数据
        for (int i = 0; i < 10; i++) {
            if (stickerRes == stickerIds.get(i)) {
                cursor = i;
                break;
            }
        }

        if (-1 == cursor) {
            for (int i = 0; i < 10; ++i) {
                if (-1 == stickerIds.get(i)) {
                    cursor = i;
                    break;
                }
            }
        }
        if (-1 != cursor)
            stickerIds.set(cursor, stickerRes);
        else
            stickerIds.set(0, stickerRes);
        // Only page 0's grid is refreshed, since only recent slots change.
        if (gridAdapter != null)
            gridAdapter.notifyDataSetChanged();

        // Stores the id and, under its decimal string, the asset path that
        // StickerItemClickListener reads on page 0.
        recentStore.addRecent(activity, stickerRes);
        recentStore.getEditor(activity).putString("" + stickerRes, path).apply();
    }

    /**
     * 隐藏表示面板
     */
    public void hideStickerPanel() {
        // Resets the activity mode to 0 and hides the sticker overlay before returning to the main
        // screen; save and cancel both end here.
        activity.mode = 0;
        stickerView.setVisibility(View.GONE);
        activity.backToMain();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated once and returned again on later calls, so the pager, tabs and
        // listeners in it persist.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_sticker_type, null);
        }
        return rootView;
    }

    /**
     * 从assets目录中读取图像
     */
    public Bitmap loadAssetBitmap(String name) {
        InputStream is = null;
        Bitmap bmp = null;
        try {
            is = requireContext().getAssets().open(name);
            bmp = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }


    /**
     * Handles no messages of its own and is used only through post, to run work on its looper.
     */
    public static class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

}
