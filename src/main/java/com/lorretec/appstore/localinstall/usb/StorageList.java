package com.lorretec.appstore.localinstall.usb;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paths of the device's storage volumes (internal shared storage, SD cards, USB drives)
 * from the platform's StorageManager. A volume that is not mounted has no directory and is left
 * out.
 */
public class StorageList {

	private StorageManager mStorageManager;

	public StorageList(Context context) {
		mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
	}

	public String[] getVolumePaths() {
		List<String> paths = new ArrayList<String>();
		for (StorageVolume volume : mStorageManager.getStorageVolumes()) {
			File dir = volume.getDirectory();
			if (dir != null) {
				paths.add(dir.getPath());
			}
		}
		return paths.toArray(new String[paths.size()]);
	}
}
