/*
 * Single-method interface that returns an Intent.
 */
package com.galtedex.partner;

import android.content.Intent;

/**
 * Builds the intent that opens one page of a partner app.
 */
public interface ICreator {
	Intent getIntent();
}
