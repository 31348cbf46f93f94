/*
 * Receives a multipart HTTP upload of an app package, saves the file part to external storage and
 * then tells the app about it. handle takes the boundary from the content-type header and passes
 * the body to saveApk. saveApk reads the part header through MultipartParser, opens the target
 * file and streams the rest to it, always holding back a short tail that may contain the closing
 * boundary. The saved path is kept in filePath, which handle reads only after saveApk returns
 * true.
 */
package com.lorretec.appstore.remoteinstall;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lorretec.appstore.Manifest;
import com.lorretec.appstore.R;
import com.lorretec.appstore.activity.RemoteInstallActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * 远程安装Handler，接收文件数据流
 */
public class UploadHandler implements HttpRequestHandler {
	private static final String TAG = "UploadHandler";
	/**
	 * Path of the last saved upload, set by saveApk and sent in the broadcast.
	 */
	private String filePath;
	private Context mContext;
	private static final int DOWNLOAD_SUCCESS = 7;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * The Request Handler
	 */
	public UploadHandler(String wwwroot, Context context) {
		mContext = context;
	}

	/**
	 * The handle method
	 * 
	 * @throws HttpException
	 * @throws IOException
	 */
	public void handle(HttpRequest request, HttpResponse response,
			HttpContext context) throws HttpException, IOException {
		HttpEntityEnclosingRequest httpEntity = (HttpEntityEnclosingRequest) request;
		HttpEntity entity = httpEntity.getEntity();

		String boundary;
		// Only the first content-type header is used, and its text after the last '=' becomes the
		// boundary, so 'multipart/form-data; boundary=abc' gives 'abc'.
		Header header = request.getHeaders("content-type")[0];
		boundary = header.toString();
		boundary = boundary.substring(boundary.lastIndexOf("=") + 1);
		boolean flag = false;
		flag = saveApk(entity, boundary);
		if (flag) {
			// If the install screen has already finished, the user only gets a toast, posted
			// through the main looper.
			if (RemoteInstallActivity.activityFinish) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.remote_activity_finished),
								Toast.LENGTH_LONG).show();
					}
				});
			} else {
				Intent myIntent = new Intent();
				myIntent.setAction("com.remote.install.action");
				myIntent.putExtra("fileName", filePath);
				// Otherwise the saved path goes out under the fileName extra, only to receivers
				// holding the REMOTE_INSTALL permission.
				mContext.sendBroadcast(myIntent, Manifest.permission.REMOTE_INSTALL);
			}
		}
	}

	public boolean saveApk(HttpEntity entity, String boundary)
			throws IOException {

		boolean flag = false;

		if (entity == null) {
			throw new IllegalArgumentException("HTTP entity may not be null");
		}

		InputStream instream = entity.getContent();
		if (instream == null) {
			flag = false;
		}

		FileOutputStream osw = null;
		try {
			byte[] temp = new byte[2048];

			int l;
			// 末尾可能是跨两次读取到达的结束分隔符：留在缓冲区开头，到下一段或结尾再写
			int held = 0;
			MultipartParser parser;
			boolean headerParsed = false;
			parser = new MultipartParser();
			// Each read lands right after the held tail, so the tail and the new bytes stay
			// contiguous in the buffer.
			while ((l = instream.read(temp, held, temp.length - held)) != -1) {

				if (!headerParsed) {
					// 头信息可能分几次到达：第一段读满缓冲区
					for (int n; l < temp.length && (n = instream.read(temp, l, temp.length - l)) != -1;) {
						l += n;
					}
					// The parser sees the filled first buffer once, and the bytes after the part
					// header become the first file data.
					parser.parseMessage(temp, l);

					String fileName = parser.getFileName();
					// 只保留文件名，防止路径穿越
					if (fileName != null) {
						fileName = new File(fileName).getName();
					}

					String fpath = getSDPath() + "/appstore/third";
					File fp = new File(fpath);
					if (!fp.exists() && !fp.isDirectory()) {
						fp.mkdirs();
					}

					// The path is stored on the handler before any data is written, so handle can
					// broadcast it.
					filePath = fpath + File.separator + fileName;

					setFilePath(filePath);
					osw = new FileOutputStream(filePath);

					// 文件的开头与以后各段一样放在缓冲区开头
					l = parser.getFileBytes().length;
					System.arraycopy(parser.getFileBytes(), 0, temp, 0, l);
					headerParsed = true;
				} else { // 后续数据流

					l += held;

				}
				// Holding the boundary length plus 8 bytes keeps the closing delimiter with its
				// dashes and line breaks out of the file until the stream ends. With a 30-byte
				// boundary, 38 bytes wait; a shorter chunk is held whole.
				held = Math.min(l, boundary.length() + 8);
				osw.write(temp, 0, l - held);
				System.arraycopy(temp, l - held, temp, 0, held);
				osw.flush();
				flag = true;

			}
			// 留下的末尾：去掉其中的结束分隔符
			if (osw != null) {
				byte[] last = parser.parseLast(Arrays.copyOf(temp, held), boundary, held);
				osw.write(last, 0, last.length);
			}

			return flag;
		} finally {
			if (instream != null) {
				instream.close();
			}
			if (osw != null) {
				osw.close();
			}
		}
	}

	/**
	 * Returns the external storage root as text, after checking that it is mounted.
	 */
	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}
		return sdDir.toString();

	}

}
