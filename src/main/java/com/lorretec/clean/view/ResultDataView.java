/*
 * Shows two size readings, memory and storage, each paired with a label, plus a divider image.
 * Each reading's text is built by changeTextSize, which joins size and unit with "/" and colours
 * and resizes the leading part of the size. The view only has the attribute-set constructor, as
 * used when inflated from XML.
 */
package com.lorretec.clean.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretec.appstore.R;

/**
 * 占用空间大小===>显示控件
 */
public class ResultDataView extends LinearLayout{

	private TextView takeUpMemoryData = null;
	private TextView memoryDataTxt = null;
	private TextView takeUpStorageData = null;
	private TextView storageDataTxt = null;
	private ImageView dividerImg = null;
	public ResultDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.scan_result, this, true);
		init();
	}
	
	private void init()
	{
		takeUpMemoryData = (TextView)findViewById(R.id.take_up_memory);
		memoryDataTxt = (TextView)findViewById(R.id.take_up_memory_txt);
		takeUpStorageData = (TextView)findViewById(R.id.take_up_storage);
		storageDataTxt = (TextView)findViewById(R.id.take_up_storage_txt);
		dividerImg = (ImageView)findViewById(R.id.divider_id);
	}
	
	public void setMemoryData(String memoryDataSize, String memoryDataUnit, int memoryDataColor, int memoryDataTextSize)
	{
		// A null size is only logged and the previous text stays; setStorageData has no such guard
		// and passes the null result of changeTextSize to setText.
		if(memoryDataSize == null)
			Log.v("test", "takeUpMemory="+memoryDataSize);
		else
		takeUpMemoryData.setText(changeTextSize(memoryDataSize, memoryDataUnit, memoryDataColor, memoryDataTextSize));
	}
	
	public void setStorageData(String memoryDataSize, String memoryDataUnit, int memoryDataColor, int memoryDataTextSize)
	{
		takeUpStorageData.setText(changeTextSize(memoryDataSize, memoryDataUnit,memoryDataColor, memoryDataTextSize));
	}
	
	public void setMemoryText(int resId)
	{
		memoryDataTxt.setText(resId);
	}
	
	public void setStorageText(int resId)
	{
		storageDataTxt.setText(resId);
	}
	
	public void setDividerImg(int resId)
	{
		dividerImg.setImageResource(resId);
	}
	
	/**
	 * 拼接字符串，第一部分设定颜色和字体大小
	 * @param dataSize     字符串内容1
	 * @param dataUnit     字符串内容2
	 * @param dataColor    字符串字体颜色
	 * @param dataTextSize 字符串字体大小
	 * @return 设置富文本
	 */
	private SpannableString changeTextSize(String dataSize, String dataUnit, int dataColor, int dataTextSize)
	{
		SpannableString sp = null;
		String memoryData = dataSize;
		
		if(dataSize == null)
			memoryData = null;
		else
		{
			if(dataUnit != null)
			    memoryData += "/"+dataUnit;
			sp = new SpannableString(memoryData);
			sp.setSpan(new ForegroundColorSpan(getResources().getColor(dataColor)), 0, dataSize.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
			sp.setSpan(new AbsoluteSizeSpan(dataTextSize),0, dataSize.length()-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		}
		return sp;
	}
}
