/*
 * Shows a static detail layout whose title bar text comes from the intent's title extra. The
 * layout's default title stays when that extra is missing or empty, and the back button closes the
 * screen.
 */
package com.app.phoenix;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class Activity_Detail extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		
		initView();
	}
	
	private void initView() {
		
		ImageButton back_bt = (ImageButton)findViewById(R.id.back_bt);
		back_bt.setOnClickListener(this);
		
		TextView titlebar_title_text = (TextView)findViewById(R.id.titlebar_title_text);
		
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			String title = bd.getString("title");
			if (title!=null && !title.isEmpty()) {
				titlebar_title_text.setText(title);
			}
		}	
	}
	
	@Override
	public void onClick(View view) {
		
		if (view.getId() == R.id.back_bt) {
			// finish returns to whichever screen started this one.
			finish();
		} 
	}
}
