/*
 * Scan callbacks keyed by root path: one per entry found, then finish or error.
 */
package com.lorretec.appstore.localinstall;

import com.lorretec.appstore.localinstall.data.MultimediaFile;

public interface FindNewFileListener {

	public void findNewfile(String rootPath,MultimediaFile file,int percent);
	public void findNewfilefinish(String rootPath);
	public void findNewfileerr(String rootPath);
}
