/*
 * Shows a static not-found layout when created and holds no other state or behaviour.
 */
package com.lorretec.appstore.activity;

import android.os.Bundle;

import com.lorretec.appstore.R;

public class NotFoundActivity extends BaseActivity {

	
	private static final String TAG="NotFoundActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.my_play_record_notfound);
	}



}
