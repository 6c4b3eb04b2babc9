/*
 * Shows captured screenshots in a swipeable pager, either one image named by the launch intent or
 * a parcelled list. The share, edit, delete and back actions are handed to listener objects that
 * receive this activity. onCreate builds the list, picks the starting page and wires the adapter,
 * delete dialog and edit intent, and the page listener then keeps the counter in step. In
 * single-image mode a broadcast receiver, registered only between onResume and onPause, rebuilds
 * the one-item list when the folder-update action arrives.
 */
package misazo.capture.screenshot.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.xinlan.imageeditlibrary.editimage.EditOneImageActivity;

import app.util.ScreenUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.listener.FinishClickListener;
import app.listener.InterstitialListener;
import app.listener.DeleteClickListener;
import app.listener.PhotoAdapterListener;
import app.listener.PhotoCallbackListener;
import app.listener.ShareClickListener;
import app.listener.EditImageClickListener;

import misazo.capture.screenshot.R;
import misazo.capture.screenshot.launchera.StartActivity;
import misazo.capture.screenshot.model.AdModel;

import app.ads.AdLoadRequest;
import app.ads.InterstitialHolder;

import app.capture.CaptureItem;
import app.viewer.ImagePagerAdapter;
import app.overlay.MessageDialog;

public class PhotoBrowseActivity extends Activity {
	/**
	 * 图像显示Adapter
	 */
	public ImagePagerAdapter pagerAdapter;
	/**
	 * Items shown by the pager; the receiver clears and refills this list in place and then
	 * notifies the adapter.
	 */
	public List<CaptureItem> imageList;
	/**
	 * 页码指数
	 */
	public int pageIndex;
	/**
	 * 单张截图的路径
	 */
	public String capturePath = "";
	/**
	 * True when a capture path came in the intent; it freezes the counter at "1/1" and decides
	 * whether the update receiver is registered.
	 */
	public boolean singleImage;
	/**
	 * 总的图片数
	 */
	public int imageCount;
	public TextView pageCounter;
	public ViewPager imagePager;
	public View titleView;
	public View bottomView;
	public MessageDialog deleteDialog;
	/**
	 * 当前图片路径
	 */
	public String currentPath;
	public Intent editIntent;
	public InterstitialHolder interstitialAd;
	/**
	 * Only page selection matters here; scroll callbacks are left empty.
	 */
	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			if (!singleImage) {
				// Reads the pager's current item rather than the callback argument; e.g. moving to
				// the third of five pages shows "3/5".
				pageCounter.setText((imagePager.getCurrentItem() + 1) + "/" + imageCount);
			}
		}
	};
	public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (!TextUtils.isEmpty(action) && "com.update.sdcard.data".equals(action)) {//更新文件夹
					// Acts only when a capture path exists, so a list passed by intent is never
					// rebuilt here; the result is always a single item for capturePath.
					if (!TextUtils.isEmpty(capturePath)) {
						if (imageList != null) {
							imageList.clear();

						} else {
							imageList = new ArrayList<>();
						}
						CaptureItem captureInfo = new CaptureItem();
						captureInfo.path = capturePath;
						imageList.add(captureInfo);

						if (pagerAdapter != null) {
							pagerAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	};
	/**
	 * Carries the same action string that updateReceiver filters on.
	 */
	public Intent updateIntent;
	/**
	 * Weak handle on this activity, used to build the dialog and edit intent and cleared in
	 * onDestroy.
	 */
	public WeakReference<PhotoBrowseActivity> activityRef;

	/**
	 * Loads an interstitial only if onCreate created the holder, which happens when the start
	 * screen's ad model exists and its AdMob flag equals 1; otherwise nothing happens.
	 */
	public static void loadInterstitial(PhotoBrowseActivity activity){

		if (activity.interstitialAd != null) {
			AdLoadRequest adRequest = new AdLoadRequest.Builder().build();
			activity.interstitialAd.delegate.loadAd(adRequest.params);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_brwose_layout);


		//AdMob
		if(StartActivity.adModel!=null){
			if(StartActivity.adModel.getIsAdmobEnable()==1){
				interstitialAd = new InterstitialHolder(this);
				interstitialAd.setAdUnitId(StartActivity.adModel.getAdMobInter());
				interstitialAd.setAdListener(new InterstitialListener(this));
				loadInterstitial(this);
			}
		}

		pageCounter = (TextView) findViewById(R.id.imagenumber);
		imagePager = (ViewPager) findViewById(R.id.vp_image_pager);
		titleView = findViewById(R.id.title_view);
		bottomView = findViewById(R.id.bottom_view);
		findViewById(R.id.back_btn).setOnClickListener(new FinishClickListener(this));
		findViewById(R.id.shell_image).setOnClickListener(new ShareClickListener(this));
		findViewById(R.id.edit_image).setOnClickListener(new EditImageClickListener(this));
		findViewById(R.id.delete_image).setOnClickListener(new DeleteClickListener(this));

		Intent intent = getIntent();
		if (intent == null) {
			ScreenUtil.showToast(R.string.getdata_fail);
			this.finish();
			return;
		}
		// A non-empty capture path selects single-image mode and any list extra is ignored;
		// otherwise the parcelled list is required and its absence ends the activity with a toast.
		capturePath = intent.getStringExtra("capture_iamgepath");
		if (!TextUtils.isEmpty(capturePath)) {
			imageList = new ArrayList<>();
			CaptureItem captureInfo = new CaptureItem();
			captureInfo.path = capturePath;
			imageList.add(captureInfo);

			singleImage = true;
		} else {
			imageList = intent.getParcelableArrayListExtra("image_data");
			if (imageList == null) {
				ScreenUtil.showToast(R.string.getdata_fail);
				this.finish();
				return;
			}
			singleImage = false;
		}
		// The start page defaults to 0 and moves to the first item whose path equals
		// index_imagepath; e.g. with paths a, b, c and b requested, page 1 is shown and the
		// counter reads "2/3".
		int currentIndex = 0;
		String imagePath = intent.getStringExtra("index_imagepath");
		if (!TextUtils.isEmpty(imagePath) && imageList.size() > 0) {
			for (int i = 0; i < imageList.size(); i++) {
				CaptureItem imageInfo = imageList.get(i);
				if (imageInfo.path.equals(imagePath)) {
					currentIndex = i;
					break;
				}
			}
		}
		imageCount = imageList.size();
		pagerAdapter = new ImagePagerAdapter(imageList);
		imagePager.setAdapter(pagerAdapter);
		imagePager.setCurrentItem(currentIndex);
		if (singleImage) {
			pageCounter.setText("1/1");
		} else {
			// The page listener is attached only below, so setCurrentItem fires no callback and
			// the first counter text is set by hand here.
			pageCounter.setText((currentIndex + 1) + "/" + imageCount);
		}
		pagerAdapter.pageListener = new PhotoAdapterListener(this);
		imagePager.addOnPageChangeListener(pageChangeListener);

		activityRef=new WeakReference<>(PhotoBrowseActivity.this);
		deleteDialog = new MessageDialog(activityRef.get(), getString(R.string.delete_msg));
		// The delete confirmation cannot be cancelled, and its confirm action is routed to
		// PhotoCallbackListener.
		deleteDialog.cancelable = false;
		deleteDialog.confirmListener = new PhotoCallbackListener(this);
		editIntent = new Intent(activityRef.get(), EditOneImageActivity.class);

		updateIntent = new Intent("com.update.sdcard.data");
	}

	public void shareImage(Bitmap bitmap) {
		if (bitmap != null) {
			// The bitmap is inserted into the shared image store so the chooser target receives a
			// content URI. A refused insert is reported like a missing bitmap.
			String inserted = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
			if (inserted == null) {
				ScreenUtil.showToast(R.string.shel_fail);
				return;
			}
			Uri shareUri = Uri.parse(inserted);
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
			shareIntent.setType("image/*");
			startActivity(Intent.createChooser(shareIntent, getString(R.string.shell_image)));
		} else {
			ScreenUtil.showToast(R.string.shel_fail);
		}
	}

	@Override
	public void onDestroy() {
		// Detaches the page listener and nulls it, so a repeated call skips this block.
		if (pageChangeListener != null) {
			imagePager.removeOnPageChangeListener(pageChangeListener);
			pageChangeListener = null;
		}
		if (activityRef != null) {
			activityRef.clear();
			activityRef = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Mirrors onResume: the receiver is registered only in single-image mode, and the catch
		// absorbs the exception unregisterReceiver throws for a receiver that is not registered.
		if (singleImage) {
			try {
				if (updateReceiver != null) {
					unregisterReceiver(updateReceiver);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (singleImage) {
			registerReceiver(updateReceiver, new IntentFilter("com.update.sdcard.data"));
		}
	}


}
