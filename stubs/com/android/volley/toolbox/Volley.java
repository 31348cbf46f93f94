/*
 * Stand-in for com.android.volley.toolbox.Volley of the modified Volley library: makes a started
 * RequestQueue.
 */
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

public class Volley {

	public static RequestQueue newRequestQueue(Context context) {
		// The context is ignored here, whereas Volley keeps its disk cache in the app's cache
		// directory.
		RequestQueue queue = new RequestQueue();
		queue.start();
		return queue;
	}
}
