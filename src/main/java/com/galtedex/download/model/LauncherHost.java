/*
 * Plain pair of public strings, both null until set.
 */
package com.galtedex.download.model;

/**
 * Where the launch image comes from: the server address and the package it is asked for.
 */
public class LauncherHost {
	public String ip;
	public String packName;
}
