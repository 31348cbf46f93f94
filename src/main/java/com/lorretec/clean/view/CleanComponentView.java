/*
 * Compound view that shows one of five clean stages at a time and animates a scrolling list of
 * scan results. showCleanComponentView hides every stage layout, then shows the one matching the
 * status and restyles the title. For the list, setScanList supplies the source rows and showList
 * starts a background thread. That thread posts showSingleData to a Handler every 50 ms, and each
 * run copies one row into dataList, the adapter's backing list, which keeps only the newest six
 * rows. After the last row, the stored callback runs. The cleaning image rotates for as long as
 * the view is attached to a window.
 */
package com.lorretec.clean.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.clean.utils.Constants;

import java.util.List;
import java.util.Vector;

/**
 * 复合view
 * 集显示清理过程中的图文并茂显示等相关属性;
 */
public class CleanComponentView extends RelativeLayout {

	private static final String TAG = "CleanComponentView";
	
	/**
	 * Upper bound on rows kept in dataList while the scan list scrolls.
	 */
	private static final int MAX_SHOW_ROW = 6;
	
	private ImageView titleImg = null;
	private TextView titleName = null;
	private LinearLayout waitScanLayout = null;
	private RelativeLayout scanningLayout = null;
	private LinearLayout finishScanLayout = null;
	private LinearLayout cleaningLayout = null;
	private LinearLayout finishCleanLayout = null;
	
	private ListView scanList = null;
	private TextView  litterNum = null;
	private TextView  memoryNum = null;
	private ImageView cleaningImg = null;
	private ImageView finishCleanImg = null;

	private Animation  anim = null;
	private LinearInterpolator  lir = null;
	
	/**
	 * Backing list for ScanAdapter; rows are only added and removed from showSingleData, which
	 * runs on showListHandler's thread.
	 */
	private List<String> dataList = new Vector<String>();
	private BaseAdapter listAdapter = null;
	private TextView singleData = null;
	/**
	 * Source rows set by setScanList; nTotalListRow counts how many of them have been copied into
	 * dataList so far.
	 */
	private List<String> tempDataList = null;
	private int nTotalListRow = 0;
	private Runnable callBack = null;
	
	public CleanComponentView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.clean_component_layout, this, true);
		init();
	}

	public CleanComponentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.clean_component_layout, this, true);
		init();
		
		// Reads an unnamespaced "text" attribute from the XML tag; 0 means it is absent, so the
		// title from the layout is kept.
		int textId = attrs.getAttributeResourceValue(null, "text", 0);
		Log.v("devlog", "textId="+textId);
		if(textId!=0) 
		{  
			titleName.setText(textId);  
		} 
	}
	
	/**
	 * 每次向列表追加一行，超过最大行数时移除最早的一行；全部显示完后执行回调
	 */
	private Runnable showSingleData  = new Runnable() {
		public void run() {
			android.util.Log.v(TAG, "show list single data");
			if(tempDataList != null)
			{
				// Each post adds one row until the source is used up; the next post finds
				// nTotalListRow equal to the size and runs the callback.
				if(nTotalListRow < tempDataList.size())
				{
					dataList.add(tempDataList.get(nTotalListRow));
					++nTotalListRow;
					// nTotalListRow counts every row ever added, so once it passes 6 each new row
					// evicts the oldest one: the 7th add removes index 0, and dataList stays at
					// six rows.
					if(nTotalListRow > MAX_SHOW_ROW)
					{
						dataList.remove(0);
					}
					
					listAdapter.notifyDataSetChanged();
				}
				else {
					android.util.Log.v(TAG, "--------------->show list finish!");
					if(callBack != null)
						callBack.run();
				}
			}
		}};
		
		/**
		 * A null runnable keeps the previously stored callback. With no source list, the callback
		 * runs at once on the caller's thread. Otherwise the counter and visible rows are reset
		 * before the thread starts, so the list replays from the first row.
		 */
		public void showList(Runnable runnable)
		{
			if(runnable != null)
				callBack = runnable;
			
			if(tempDataList == null)
			{
				if(callBack != null)
					callBack.run();
			}
			else
			{
				nTotalListRow = 0;
				dataList.clear();
				listAdapter.notifyDataSetChanged();
				new Thread(new Runnable() {
					public void run() {
						android.util.Log.v(TAG, "----------------->enter show list!");
						int totalNum = tempDataList.size();
						// Posts size+1 times, so the last post reaches the finish branch: 3 rows
						// give 4 posts, and the 4th runs the callback.
						for(int j = 0; j < totalNum + 1; ++j)
						{
							try {
								Thread.currentThread().sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							showListHandler.post(showSingleData);
						}
					}
				}).start();
				android.util.Log.v(TAG, "------------------->exit show list");
			}
		}
	
	/**
	 * Created without a Looper argument, so it binds to the thread that builds this view, and
	 * showSingleData runs there rather than on the sleeping worker thread.
	 */
	private Handler showListHandler = new Handler() {	
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
		}
	};
	
	public void showCleanComponentView(int status)
	{
		// Hiding all stages first ensures at most one is visible; an unknown status leaves all
		// hidden and the title unchanged.
		clearAllStatus();
		switch (status) 
		{	
			case Constants.WAIT_SCAN_STATUS: // 扫描前
				setTitleImage(R.drawable.wait_scan);
				setTitleNameColor(getResources().getColor(R.color.scan_result_txt));
				setTitleNameAlpha(0.5f);
				waitScanLayout.setVisibility(VISIBLE);
				break;
			case Constants.SCANNING_STATUS: // 扫描中
				setTitleImage(R.drawable.scanning);
				setTitleNameColor(getResources().getColor(R.color.scan_result_txt));
				setTitleNameAlpha(1.0f);
				scanningLayout.setVisibility(VISIBLE);
				break;
			case Constants.SCANNING_END_STATUS: // 扫描完成
				setTitleImage(R.drawable.scan_end);
				setTitleNameColor(getResources().getColor(R.color.scan_end_txt));
				setTitleNameAlpha(1.0f);
				finishScanLayout.setVisibility(VISIBLE);
				break;
			// The cleaning and finished-clean stages share title image and colour and differ only
			// in which layout is shown.
			case Constants.CLEANNING_STATUS: // 清理中
				setTitleImage(R.drawable.clean_end);
				setTitleNameColor(getResources().getColor(R.color.clean_result_txt));
				setTitleNameAlpha(1.0f);
				cleaningLayout.setVisibility(VISIBLE);
				break;
			case Constants.CLEANNING_END_STATUS: // 清理完成
				setTitleImage(R.drawable.clean_end);
				setTitleNameColor(getResources().getColor(R.color.clean_result_txt));
				setTitleNameAlpha(1.0f);
				finishCleanLayout.setVisibility(VISIBLE);
				break;
			default:
				break;
		}
	}
	
	public void setTitleName(int resId)
	{
		titleName.setText(resId);
	}
	
	public void setTitleNameColor(int color)
	{
		titleName.setTextColor(color);
	}

	/**
	 * Suppresses lint's API-level check for View.setAlpha.
	 */
	@SuppressLint("NewApi")
	public void setTitleNameAlpha(float alpha)
	{
		titleName.setAlpha(alpha);
	}
	
	public void setTitleImage(int resId)
	{
		titleImg.setImageResource(resId);
	}
	
	public void setListView(ListView listView)
	{
		scanList = listView;
	}
	
	public void setLitterNumText(String litterNum)
	{
		// The num_txt string is appended to the count, and only that appended suffix is drawn at
		// 24 px.
		this.litterNum.setText(changeString(litterNum, getResources().getString(R.string.num_txt), 24));
	}
	
	public void setMemoryNumText(String memoryNum)
	{
		// With no suffix, the trailing non-digit unit of the value is drawn at 24 px, for example
		// "MB" in "3.5MB".
		this.memoryNum.setText(changeString(memoryNum, null, 24));
	}
	
	public void setCleaningImageResource(int resId)
	{
		cleaningImg.setImageResource(resId);
	}
	
	public void setFinishedCleanImageResource(int resId)
	{
		finishCleanImg.setImageResource(resId);
	}
		
	/**
	 * Lookups must precede their uses: showSpanView reads litterNum and memoryNum, and the adapter
	 * needs scanList. Only the finished-scan layout starts visible.
	 */
	private void init()
	{
		titleName = (TextView)findViewById(R.id.title_name);
		titleImg = (ImageView)findViewById(R.id.title_img);
		//scan前状态
		waitScanLayout = (LinearLayout)findViewById(R.id.before_handle_layout);
		waitScanLayout.setVisibility(GONE);
		//scanning状态
		scanningLayout = (RelativeLayout)findViewById(R.id.excuting_scan_layout);
		scanList = (ListView)scanningLayout.findViewById(R.id.scan_list);
		scanningLayout.setVisibility(GONE);
		//扫描完成
		finishScanLayout  = (LinearLayout)findViewById(R.id.scan_result_layout);
		litterNum = (TextView)finishScanLayout.findViewById(R.id.number);
		memoryNum = (TextView)finishScanLayout.findViewById(R.id.memory_num);
		finishScanLayout.setVisibility(VISIBLE);
		showSpanView();
		//清理中状态
		cleaningLayout = (LinearLayout)findViewById(R.id.cleaning_layout);
		cleaningImg = (ImageView)cleaningLayout.findViewById(R.id.cleaning_img);
		cleaningLayout.setVisibility(GONE);
		//完成清理状态
		finishCleanLayout = (LinearLayout)findViewById(R.id.clean_result_layout);
		finishCleanImg = (ImageView)finishCleanLayout.findViewById(R.id.clean_result);
		finishCleanLayout.setVisibility(GONE);
		
		anim = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
		lir = new LinearInterpolator();
		anim.setInterpolator(lir);
		listAdapter = new ScanAdapter(getContext());
		scanList.setAdapter(listAdapter);
		
		scanList.setFocusable(false);
	}
	
	/**
	 * Both span ranges come from the length of the litterNum text in the layout. An empty text
	 * there would give a negative start, and setSpan would throw.
	 */
	private void showSpanView()
	{
		int nLitter = litterNum.getText().length();
		SpannableString sp = new SpannableString(litterNum.getText());
		sp.setSpan(new AbsoluteSizeSpan(24),
				nLitter-1, nLitter,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE ); 
		litterNum.setText(sp);
		
		SpannableString sp1 = 
            new SpannableString(memoryNum.getText());
		sp1.setSpan(new AbsoluteSizeSpan(24),
				nLitter-2, nLitter,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE ); 
		memoryNum.setText(sp1);
	}
	  
	private class ScanAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater = null;
		
		public ScanAdapter(Context mContext)
		{
			mInflater = LayoutInflater.from(mContext);
		}
		
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView when given and inflates a scan_list_row only when it is null; the row
		 * text comes from dataList at the same position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null)
			{
				convertView = mInflater
						.inflate(R.layout.scan_list_row, null);
			}
			singleData = (TextView)convertView.findViewById(R.id.scan_row);
			singleData.setText(dataList.get(position));
			return convertView;
		}
	}
	
	private void startRotate()
	{
		cleaningImg.startAnimation(anim);
	}
	
	private void stopRotate()
	{
		cleaningImg.clearAnimation();
	}

	/**
	 * Rotation is tied to attachment, not to the shown stage, so the cleaning image keeps spinning
	 * even while its layout is hidden.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startRotate();
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopRotate();
	}
	
	private void clearAllStatus()
	{
		waitScanLayout.setVisibility(GONE);
		scanningLayout.setVisibility(GONE);
		finishScanLayout.setVisibility(GONE);
		cleaningLayout.setVisibility(GONE);
		finishCleanLayout.setVisibility(GONE);
	}
	
	/**
	 * 
	 * @param s1   需要赋值的字符串
	 * @param s2   需要拼接的字符串
	 * @param size top 字体大小
	 * @return     写入的富文本
	 */
	private SpannableString changeString(String s1, String s2, int size)
	{
		String tempString = s1;
		int start = 0;
		int end = 0;
		SpannableString sp = null;
		// A null or empty s1 returns null, and no span is set.
		if(s1 != null && !"".equals(s1))
		{
			if(s2 != null)
			{
				// Example: s1 "12" and s2 "个" give "12个" with the span covering index 2 to 3, the
				// appended part only.
				tempString += s2;
				start = s1.length();
				end =   tempString.length();
			}
			else
			{
				// 从末尾向前找到最后一个数字，之后的部分为单位
				int i = s1.length()-1;
				// 48 to 57 are the character codes of '0' to '9'. For "3.5MB" the scan stops at
				// '5' (i=2), so the span covers "MB" (3 to 5). With no digit at all, i ends at -1
				// and the whole string is sized.
				for( ; i>=0; --i)
				{
					if(s1.charAt(i) < 48 || s1.charAt(i) > 57)
						continue;
					break;
				}
				end = s1.length();
				start = i+1;
			}
			sp = new SpannableString(tempString);
			sp.setSpan(new AbsoluteSizeSpan(size),
					start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE ); 
		}
		return sp;
	}
	
	/**
	 * Stores the reference as given; it must be set before showList, whose worker thread reads its
	 * size.
	 */
	public void setScanList(List<String> allScanData)
	{
		tempDataList = allScanData;
	}
	
}
