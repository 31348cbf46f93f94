/*
 * Full-screen viewer that pages through the image URLs passed in the intent, starting at the given
 * index. The left and right buttons move the index when clicked and also when they gain focus.
 * setimages loads the current image on a worker thread, shows it only if it is still the latest
 * request, and caches it as PNG under cacheDir/bg/. It also updates the "n/total" text and the
 * buttons at the list ends, and in the remaining cases asks MyHandler to refocus the image after
 * 300 ms. Back finishes with a fade transition.
 */
package com.lorretec.appstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.ImageUtilImpl;
import com.lorretec.appstore.view.RoundedImageView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ImageDetailActivity extends BaseActivity {
	
	/**
	 * What-code of the delayed refocus message handled by MyHandler.
	 */
	private static final int sAPPIMAGE_REFOCUS = 0x01;
	/**
	 * Static so that the static MyHandler can refocus it without its activity reference.
	 */
	public static RoundedImageView imageview;
	private ImageView btn_left;
	private ImageView btn_right;
	private TextView text_images;
	private Intent intent;
	private ArrayList<String> m_arrayList;
	/**
	 * Zero-based index into m_arrayList of the image being shown.
	 */
	private int position =0;
	/**
	 * Grows by one for each load; a finished load is shown only if its number still matches, so a
	 * slow earlier download cannot replace a newer image.
	 */
	private int mImageRequest = 0;
	private String TAG = ImageDetailActivity.class.getSimpleName();
	public ImageLoader mLogoImageLoader;
	private DisplayImageOptions options;
	private Handler mHandler = new MyHandler(this);
	
	/**
	 * Moving focus onto a button pages like a click, so the remote's arrow keys flip images too.
	 */
	View.OnFocusChangeListener mFocusChangeListeners = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			ILog.d("FocuseChange","Focuse has changed.");
			if (hasFocus) {
				// 获得焦点
				switch (v.getId()) {
				case R.id.btn_left:
					// Steps back only from an index above zero; with five images, index 3 becomes
					// 2.
					if(position <= m_arrayList.size()-1 && position > 0){
						position = position - 1;
						setimages();
					}
					break;
				case R.id.btn_right:
					if(position >= 0 && position < m_arrayList.size()){
						position = position + 1;
						setimages();
					}
					break;
				}
			}
		}
	};
	
	View.OnClickListener mOnclickListeners=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				if(position <= m_arrayList.size()-1 && position > 0){
					position = position - 1;
					setimages();
				}
				break;
			case R.id.btn_right:
				if(position >= 0 && position < m_arrayList.size()){
					position = position + 1;
					setimages();
				}
				break;
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_image_detail);
		imageview = (RoundedImageView) findViewById(R.id.image_detail);
		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_right = (ImageView) findViewById(R.id.btn_right);
		text_images = (TextView) findViewById(R.id.text_image_count);
		intent=getIntent();
		// The extras must hold the URL list under "imageviews" and the start index under
		// "position".
		m_arrayList=intent.getExtras().getStringArrayList("imageviews");
		ILog.e(TAG, "-------333333----"+m_arrayList.size());
		position = intent.getExtras().getInt("position");
		setimages();
		// The counter is one-based: index 0 of four images shows "1/4".
		text_images.setText(position+1+"/"+m_arrayList.size());
		btn_left.setOnClickListener(mOnclickListeners);
		btn_right.setOnClickListener(mOnclickListeners);
		btn_left.setOnFocusChangeListener(mFocusChangeListeners);
		btn_right.setOnFocusChangeListener(mFocusChangeListeners);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean con = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			// The enteralpha and exitalpha animations replace the default close transition.
			overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
			con = true;
			break;

		default:
			// Other keys get the default handling and its result.
			con = super.onKeyDown(keyCode, event);
			break;

		}
		return con;
	}
	
	private void setimages() {
		if(m_arrayList!=null){
			if(position < m_arrayList.size()&&position>=0){
			
				   final String image=m_arrayList.get(position);
				   // The counter is bumped on the calling thread before the worker starts, so each
				   // load gets its own number.
				   final int request = ++mImageRequest;
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// 下载图片后显示，并以PNG缓存到 cacheDir/bg/
						String cacheDir=getCacheDir().toString()+"/bg/";
						try {
							 ImageUtilImpl.deleteBgIfNeed(cacheDir);
							  // The bitmap is held strongly until it is shown and cached; each
							  // later use checks for null.
							  final Bitmap bitmap = ImageUtilImpl.getBitmapFromNet(image,cacheDir);
							  runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// Checked on the UI thread, where mImageRequest is updated, so
									// only the newest load is shown.
									if(bitmap != null && request == mImageRequest){
									imageview.setImageBitmap(bitmap);
									}
								}
							});
							
							if(bitmap != null){
								// The file is named by the MD5 of the URL, so the same URL always
								// maps to the same cache file.
								String cacheFieleName = new Md5FileNameGenerator().generate(image);
								String  cacheFilePath  = cacheDir + cacheFieleName;
							// PNG is lossless, so the quality of 100 has no effect.
							bitmap.compress(Bitmap.CompressFormat.PNG, 100,new FileOutputStream(cacheFilePath));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}).start();

				text_images.setText(position+1+"/"+m_arrayList.size());
				// Last of several images: only the left button is shown and focus goes to the
				// image.
				if(position == m_arrayList.size()-1 && position != 0){
					btn_left.setFocusable(true);
					btn_left.setVisibility(View.VISIBLE);
					imageview.setFocusable(true);
					imageview.requestFocus(); 
					btn_right.setVisibility(View.INVISIBLE);
				}else if(position == 0 && m_arrayList.size() != 1) {
					btn_right.setFocusable(true); 
					btn_right.setVisibility(View.VISIBLE); 
					imageview.setFocusable(true);
					btn_left.setVisibility(View.INVISIBLE);
					imageview.requestFocus(); 
				}else{
					// A single image hides both buttons and makes them unfocusable, so focus
					// cannot move onto them.
					if(position == 0 && m_arrayList.size() == 1){
						btn_right.setFocusable(false); 
						btn_left.setFocusable(false);
						btn_right.setVisibility(View.INVISIBLE); 
						btn_left.setVisibility(View.INVISIBLE); 
					}else{
						btn_left.setFocusable(true); 
					btn_right.setFocusable(true); 
					imageview.setFocusable(true);
					imageview.requestFocus(); 
					btn_left.setVisibility(View.VISIBLE);
					btn_right.setVisibility(View.VISIBLE);
					}
					// 300ms 后让图片重新获得焦点
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(300);
								Message message = new Message();
								message.what = sAPPIMAGE_REFOCUS;
						        
							    // Sent through the handler so that requestFocus runs on the main
							    // thread, not the sleeping worker.
							    mHandler.sendMessage(message);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		}
	
		
	}

	@Override
	protected void  onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	
	/**
	 * Holds the activity weakly but focuses the static imageview directly.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<Activity> mActivity;

		public MyHandler(Activity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
				switch (msg.what) {
				case sAPPIMAGE_REFOCUS :
					ImageDetailActivity activity = (ImageDetailActivity) mActivity.get();
					imageview.requestFocus();
					break;
				default:
					break;
				}
		}
	}
}
