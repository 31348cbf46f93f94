/*
 * Pulls form fields and the uploaded file's bytes out of the first chunk of a multipart/form-data
 * body, and cuts the closing boundary off the last chunk. parseMessage runs first: it fills the
 * parameters table, which getFileName and getContentType read, and fileBytes. Callers then pass
 * fileBytes and every later chunk through parseLast.
 */
package com.lorretec.appstore.remoteinstall;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MultipartParser {

	// parameters from the http request.
	private final Hashtable<String, String> parameters;
	/**
	 * Bytes after the eighth newline of the first chunk; stays null until parseMessage meets a
	 * part with more than four lines.
	 */
	private byte[] fileBytes;

	public MultipartParser() throws UnsupportedEncodingException {
		parameters = new Hashtable<String, String>();
	}

	public String getFileName() {
		return parameters.get("fileName");
	}

	public String getContentType() {
		return parameters.get("contentType");
	}

	public Hashtable<String, String> getParameters() {
		return parameters;
	}

	public byte[] getFileBytes() {
		return fileBytes;
	}

	/**
	 * 解析form-data表单数据
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public Hashtable<String, String> parseMessage(byte[] bytes, int size)
			throws UnsupportedEncodingException {

		String data;

		String boundary;

		// ISO-8859-1 maps each byte to exactly one char, so string positions equal byte offsets
		// and binary data is not altered.
		data = new String(bytes, "ISO-8859-1");

		// 第一行为分隔符
		boundary = data.substring(0, data.indexOf('\n'));
		String[] elements = data.split(boundary);
		for (String element : elements) {
			if (element.length() > 0) {
				String[] descval = element.split("\n");
				// Parts are told apart by line count. A plain field has four lines (boundary
				// remainder, Content-Disposition, blank, value) once split drops the trailing
				// empty string; a file part has more.
				if (descval.length > 4) { // 文件信息
					String[] contentDisposition = descval[1].split(";");

					// From ' filename="C:\dir\a.apk"\r' this keeps the text between the first
					// quote and the last two chars, C:\dir\a.apk; the next step keeps only a.apk.
					String longFileName = contentDisposition[2].substring(
							contentDisposition[2].indexOf('"') + 1,
							contentDisposition[2].length() - 2).trim();
					parameters.put("longFileName", longFileName);

					// 获取文件名称
					String fileName = longFileName.substring(
							longFileName.lastIndexOf("\\") + 1,
							longFileName.length());
					parameters.put("fileName", fileName);

					// From "Content-Type: application/octet-stream\r" this keeps what follows the
					// first space and drops the trailing '\r'.
					String contentType = descval[2].substring(
							descval[2].indexOf(' ') + 1,
							descval[2].length() - 1);
					parameters.put("contentType", contentType);

					// 获取文件流：跳过前8行头信息
					char c;
					int pos = 0;
					// File data is taken to start after the eighth '\n', counted from the start of
					// the buffer. That matches a body with one four-line field before the file
					// part's four header lines. If there are fewer newlines, pos reaches size and
					// fileBytes is empty.
					for (int i = 0; i < 8 && pos < size; pos++) {
						c = (char) bytes[pos];
						if (c == '\n') {
							i++;
						}
					}

					int start = pos;

					fileBytes = new byte[size - start];

					List<Byte> bytelist = new ArrayList<Byte>();

					for (int j = start; j < size; j++) {
						fileBytes[j - start] = bytes[j];
					}

				} else if (descval.length == 4) { // 普通参数
					// Example: 'Content-Disposition: form-data; name="k"\r' yields key k, since
					// the last two chars (quote and '\r') are cut.
					String key = descval[1].substring(
							descval[1].indexOf('"') + 1,
							descval[1].length() - 2).trim();
					String value = descval[3].trim();
					parameters.put(key, value);

				}

			}
		}
		// Returns the same table on every call, so repeated calls overwrite matching keys.
		return parameters;
	}

	/**
	 * When "--" + boundary + "--" occurs, drops that text plus four more bytes from the end; e.g.
	 * boundary "abc", size 100 gives 100 - 7 - 4 = 89 bytes. Otherwise returns the input array
	 * itself.
	 */
	public byte[] parseLastByClosingBoundary(byte[] bytes, String boundary, int size)
			throws UnsupportedEncodingException {
		String data = new String(bytes, "ISO-8859-1");
		String closingBoundary = "--" + boundary + "--";

		String[] elements = data.split(closingBoundary);
		byte[] filebyte = null;
		if (elements.length > 1) {
			filebyte = new byte[size - closingBoundary.length() - 4];
			for (int i = 0; i < filebyte.length; i++) {
				filebyte[i] = bytes[i];
			}
		} else {
			filebyte = bytes;
		}

		return filebyte;

	}

	/**
	 * If the boundary appears, drops boundary.length() + 8 bytes, the length of "\r\n--" +
	 * boundary + "--\r\n"; e.g. a 20-char boundary and size 100 give 72 bytes. Otherwise copies
	 * the first size bytes, which also cuts a partly filled read buffer.
	 */
	public byte[] parseLast(byte[] bytes, String boundary, int size) {
		String data = new String(bytes);
		byte[] filebyte = null;
		if (data.contains(boundary)) {
			filebyte = new byte[size - boundary.length() - 8];
			for (int i = 0; i < filebyte.length; i++) {
				filebyte[i] = bytes[i];
			}

		} else {

			filebyte = new byte[size];
			for (int i = 0; i < filebyte.length; i++) {
				filebyte[i] = bytes[i];
			}

		}
		return filebyte;

	}
}
