// Stand-in for org.mkit.lib.MKActivity of the MKit engine (not available): the engine's activity,
// whose surface (mGLSurfaceView) shows the HTML5 UI. Here the surface is a plain View that draws
// nothing; org.mkit.engine.MKit builds on this class.
package org.mkit.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class MKActivity extends Activity {
	private static MKActivity sInstance;

	/** The engine's drawing surface. */
	public View mGLSurfaceView;

	/**
	 * The engine activity created last, or null before one is created.
	 */
	public static MKActivity getInstance() {
		return sInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sInstance = this;
		mGLSurfaceView = new View(this);
		setContentView(mGLSurfaceView);
	}

	public Activity getActivity() {
		return this;
	}

	public Context getContext() {
		return this;
	}
}
