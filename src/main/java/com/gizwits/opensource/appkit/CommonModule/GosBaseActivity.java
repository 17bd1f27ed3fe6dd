/*
 * Base screen that the app's activities extend. onCreate opens the private "set" preferences and
 * makes one progress dialog, which subclasses adjust through setProgressDialog. toastError turns
 * an SDK error code into display text. Subclasses must call super.onCreate before they touch spf
 * or progressDialog, because both are null until then.
 */
package com.gizwits.opensource.appkit.CommonModule;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

/**
 * Base of the app's screens: the "set" preferences, a progress dialog and the action bar.
 */
public class GosBaseActivity extends Activity {

	/** 存储器: UserName, Uid and Token of the logged-in user */
	public SharedPreferences spf;

	/**
	 * Made once per activity in onCreate; setProgressDialog changes its settings but never shows
	 * it.
	 */
	public ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every screen opens the same "set" file, so a login one screen stores can be read by the
		// others; MODE_PRIVATE keeps the file to this app.
		spf = getSharedPreferences("set", MODE_PRIVATE);
		progressDialog = new ProgressDialog(this);
	}

	/**
	 * Sets the progress dialog's message and whether back or a touch outside cancels it.
	 */
	public void setProgressDialog(String message, boolean cancelable, boolean canceledOnTouchOutside) {
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable);
		progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
	}

	/**
	 * Sets the action bar's home button and title; a screen without an action bar is left as it is.
	 */
	public void setActionBar(Boolean homeButtonEnabled, Boolean displayHomeAsUp, CharSequence title) {
		ActionBar actionBar = getActionBar();
		if (actionBar == null) {
			return;
		}
		// homeButtonEnabled and displayHomeAsUp are unboxed here, so neither may be null.
		actionBar.setHomeButtonEnabled(homeButtonEnabled);
		actionBar.setDisplayHomeAsUpEnabled(displayHomeAsUp);
		actionBar.setTitle(title);
	}

	/**
	 * The text of an error: the string resource named after the code where one ships, else the
	 * code's name.
	 */
	public String toastError(GizWifiErrorCode errorCode) {
		// getIdentifier returns 0 when no string has that name, so an app without a
		// GIZ_SDK_CONNECTION_ERROR string gets "GIZ_SDK_CONNECTION_ERROR" back.
		int id = getResources().getIdentifier(errorCode.name(), "string", getPackageName());
		return id == 0 ? errorCode.name() : getResources().getString(id);
	}
}
