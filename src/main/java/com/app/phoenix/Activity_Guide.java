/*
 * Shows the first-run guide. Tapping its content stores isfirst as false, in preferences and in
 * GlobalInfo, then opens the homepage and finishes the guide.
 */
package com.app.phoenix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

/**
 * First-run guide. Leaving it records that the guide was seen and opens the homepage.
 */
public class Activity_Guide extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.content_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		SharedPreferences.Editor editor = getSharedPreferences("isFirst", MODE_PRIVATE).edit();
		editor.putBoolean("isfirst", false);
		// commit writes before it returns, so the flag is stored before the homepage starts.
		editor.commit();
		GlobalInfo.isfirst = false;

		Intent intent = new Intent();
		intent.setClass(this, Activity_Homepage.class);
		startActivity(intent);
		finish();
	}
}
