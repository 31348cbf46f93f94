/*
 * Single-method listener carrying one boolean result.
 */
package com.galtedex.download.inteface;

/**
 * Told once a logo download ends; isUpdate is true when new logo files were stored.
 */
public interface LogoUpdateListenner {
	void update(boolean isUpdate);
}
