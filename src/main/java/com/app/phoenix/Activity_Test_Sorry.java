/*
 * Shows a fixed screen from activity_test_sorry with a title bar. The title comes from the
 * launching intent's "title" extra when it is present and non-empty, and the back button finishes
 * the activity.
 */
package com.app.phoenix;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class Activity_Test_Sorry extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_sorry);
		
		initView();
	}

	private void initView()
	{
		//设置标题
		ImageButton back_bt = (ImageButton)findViewById(R.id.back_bt);
		back_bt.setOnClickListener(this);
		TextView titlebar_title_text = (TextView)findViewById(R.id.titlebar_title_text);
		// A missing extras bundle, or a null or empty "title", leaves the title text from the
		// layout.
		Bundle bd = getIntent().getExtras();
		if(bd != null)
		{
			String title = bd.getString("title");
			if(title != null && !title.isEmpty())
			{
				titlebar_title_text.setText(title);
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.back_bt)//back
		{
			// Only the back button is handled here, so clicks from any other view are ignored.
			finish();
		}
	}
	
	
}
