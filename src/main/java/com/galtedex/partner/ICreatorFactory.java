/*
 * Turns a show id or a page string into a PResult whose creator returns a ready ACTION_VIEW
 * intent; both factory methods build it through viewIntent, so every intent gets the same flag.
 */
package com.galtedex.partner;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Names the pages of the partner app (Youku, whose pages open through its ykew:// scheme, as the
 * web app's openYoukuChannel does with ykew://channel?cid=...). Each page is an ACTION_VIEW of its
 * ykew:// uri, started as a new task.
 */
public class ICreatorFactory {
	private static final String SCHEME = "ykew://";

	/**
	 * The detail page of a show, ykew://detail?showid=<showId>; the provider id and the relevant
	 * string go with it as the extras "providerId" and "relevant". res is false without a show id.
	 */
	public static PResult getDetailBy(String providerId, String showId, String relevant) {
		// Starts with res false and creator null, which is what the caller gets for an empty or
		// null id.
		PResult result = new PResult();
		if (!TextUtils.isEmpty(showId)) {
			// showId goes into the uri text unchanged, and Uri.parse does no encoding, so callers
			// pass it ready for a query string.
			Intent intent = viewIntent(SCHEME + "detail?showid=" + showId);
			// A null providerId or relevant is stored as a null extra rather than skipped.
			intent.putExtra("providerId", providerId);
			intent.putExtra("relevant", relevant);
			result.res = true;
			result.creator = new IntentCreator(intent);
		}
		return result;
	}

	/**
	 * The partner page that relevant names after the scheme, e.g. "channel?cid=97" opens
	 * ykew://channel?cid=97. res is false for an empty relevant.
	 */
	public static PResult getRelevantBy(String relevant) {
		PResult result = new PResult();
		if (!TextUtils.isEmpty(relevant)) {
			result.res = true;
			result.creator = new IntentCreator(viewIntent(SCHEME + relevant));
		}
		return result;
	}

	private static Intent viewIntent(String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// NEW_TASK lets the intent be started from a non-Activity context such as an Application
		// or a Service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	private static class IntentCreator implements ICreator {
		/**
		 * The same Intent instance is returned on every call, so extras a caller adds stay in
		 * place for later calls.
		 */
		private final Intent mIntent;

		IntentCreator(Intent intent) {
			mIntent = intent;
		}

		@Override
		public Intent getIntent() {
			return mIntent;
		}
	}
}
