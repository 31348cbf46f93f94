/*
 * Callback through which device detection reports a device with a status such as added or removed.
 */
package com.lorretec.appstore.localinstall;

import com.lorretec.appstore.localinstall.data.MultimediaFile;

public interface DeviceChangeInterface {
	public void deviceChange(MultimediaFile file, int status);
}
