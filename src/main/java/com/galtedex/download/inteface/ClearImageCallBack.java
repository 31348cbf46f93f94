/*
 * Callback interface with a single notification that carries no data.
 */
package com.galtedex.download.inteface;

/**
 * Called on the main thread once RefreshTask has deleted the images no tab refers to.
 */
public interface ClearImageCallBack {
	void finishClearImage();
}
