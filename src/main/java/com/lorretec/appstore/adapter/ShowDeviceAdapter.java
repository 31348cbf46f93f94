/*
 * Lists storage devices, local and USB, as rows with an icon, a background, a name and a bar
 * showing used space with free/total text. getCount, getItem and getView each ask MultiMedia for
 * the current device list, so the rows follow that list without a stored copy. The device type
 * picks entries from three parallel arrays and from the titles resolved in the constructor.
 */
package com.lorretec.appstore.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.localinstall.MultiMedia;
import com.lorretec.appstore.localinstall.constant.DeviceTypeConst;
import com.lorretec.appstore.localinstall.data.MultimediaFile;
import com.lorretec.appstore.view.TextProgressBar;

@SuppressLint("DefaultLocale")
public class ShowDeviceAdapter extends BaseAdapter implements DeviceTypeConst {

    private Activity mContext;
    private String[] Title_Array;

    /**
     * DEVICE_DRAWABLE, DEVICE_NAME and DEVICE_LAYOUT_DRAWABLE are all indexed by device type and
     * have two entries, so a type must be 0 or 1 or the lookups in getView throw.
     */
    static final int[] DEVICE_DRAWABLE = {
            R.drawable.device_localstrorage, R.drawable.device_usb };
    static final int[] DEVICE_NAME = { R.string.tittle_local,
            R.string.tittle_usb };
    static final int[] DEVICE_LAYOUT_DRAWABLE = {
            R.drawable.layout_device_local, R.drawable.layout_device_usb };

    public ShowDeviceAdapter(Activity context) {
        mContext = context;
        // Titles are resolved once, in DEVICE_NAME order, so Title_Array[type] lines up with the
        // other arrays.
        Title_Array = new String[DEVICE_NAME.length];
        for (int i = 0; i < Title_Array.length; ++i) {
            Title_Array[i] = mContext.getResources().getString(DEVICE_NAME[i]);
        }
    }

    @Override
    public int getCount() {
        return MultiMedia.getDeivcelist(mContext).size();
    }

    @Override
    public Object getItem(int position) {
        return MultiMedia.getDeivcelist(mContext).get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        String txt;
        if (convertView == null) {

            convertView = mContext.getLayoutInflater().inflate(
                    R.layout.layout_show_device_item, parent,
                    false);
            holder = new ViewHolder();

            holder.deviceType = (TextView) convertView.findViewById(R.id.text);
            holder.imgLabel = (ImageView) convertView
                    .findViewById(R.id.imageView1);
            holder.deviceSpace = (TextProgressBar) convertView
                    .findViewById(R.id.progressBar1);
            holder.deviceName = (TextView) convertView
                    .findViewById(R.id.devicename);
            holder.imgLabel.setScaleType(ImageView.ScaleType.CENTER);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MultimediaFile nMultimediaFile = (MultimediaFile) MultiMedia
                .getDeivcelist(mContext).get(position);
        String filename = nMultimediaFile.getFileName();
        long freeSpace = MultiMedia.getDeivceFreeSpace(mContext,
                nMultimediaFile);
        long totalSpace = MultiMedia.getDeivceTotalSpace(mContext,
                nMultimediaFile);
        int type = nMultimediaFile.getDievceType();
        holder.deviceName.setText(filename);

        convertView.setBackgroundResource(DEVICE_LAYOUT_DRAWABLE[type]);
        holder.imgLabel.setImageResource(DEVICE_DRAWABLE[type]);
        String tittle = Title_Array[type];
        // Case 0 has no break and falls through, so local and USB rows are filled the same way.
        switch (type) {
        case 0:

        case 1:
            txt = getFreeSpace(freeSpace, totalSpace);

            SpannableStringBuilder word = new SpannableStringBuilder();
            int nStart = 0;
            int nEnd = tittle.length();
            word.append(tittle);
            // The title is drawn at 24 pixels across its whole length.
            word.setSpan(new AbsoluteSizeSpan(24), nStart, nEnd, 0);

            holder.deviceType.setText(word);
            holder.deviceSpace.setMax(100);
            int progress = 0;
            // Long arithmetic with truncation gives the used percentage: 25 free of 100 gives 75,
            // and 1 free of 3 gives 100 - 33 = 67. A zero total leaves the bar at 0 instead of
            // dividing by zero.
            if (totalSpace != 0)
                progress = (int) (100 - 100 * freeSpace / totalSpace);
            holder.deviceSpace.setProgress(progress);
            holder.deviceSpace.setVisibility(View.VISIBLE);
            // For both handled types, the device name set above is replaced by the free/total
            // text.
            holder.deviceName.setText(txt);
            break;
        default:
            break;
        }
        return convertView;
    }

    @SuppressLint("DefaultLocale")
    public static String sizeString(long size) {
        if (size < (long) 1 << 10)
            return String.format("%d B", size);
        if (size < (long) 1 << 20)
            return String.format("%.2f KB", size / (double) (1L << 10));
        if (size < (long) 1 << 30)
            return String.format("%.2f MB", size / (double) (1L << 20));
        if (size < (long) 1 << 40)
            return String.format("%.2f GB", size / (double) (1L << 30));
        return String.format("%.2f TB", size / (double) (1L << 40));
    }

    /**
     * Joins both sizes with a slash, for example "1.50 GB/8.00 GB".
     */
    private String getFreeSpace(long freeSpace, long totalSpace) {
        String txt = "";
        txt += sizeString(freeSpace);
        txt += "/";
        txt += sizeString(totalSpace);
        return txt;
    }

    private class ViewHolder {
        ImageView imgLabel;
        TextView deviceType;
        TextProgressBar deviceSpace;
        TextView deviceName;
    }
}
