/*
 * A frame panel that inflates health_test and holds a content container, a list container and two
 * buttons. reloadContent shows the list, hides test_single_bt, and appends six Block_Base entries
 * between 10dp grey spacers, with this view as each block's delegate. Both buttons open
 * Activity_Test_Detail with the same title extra. A block press opens the web view screen with a
 * fixed title and start page.
 */
package com.app.phoenix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import plugins.webview.Scene_WebView_Root;

public class Health_Test extends FrameLayout implements View.OnClickListener,Block_Base.Delegate
{
	private Context context;
	private LinearLayout content_layout;
	private LinearLayout list_layout;
	
	private Button test_single_bt;
	private Button test_bt;

	public Health_Test(Context _context, AttributeSet attrs) 
	{
		super(_context, attrs);
		
		context = _context;
		this.setView(_context);
	}
	
	@SuppressLint("InflateParams")
	private void setView(Context _context)
	{
		View view = LayoutInflater.from(_context).inflate(R.layout.health_test, null);
		FrameLayout layout = (FrameLayout) view.findViewById(R.id.root_layout);
        this.addView(layout);
        
        content_layout = (LinearLayout) view.findViewById(R.id.content_layout);
        list_layout = (LinearLayout) view.findViewById(R.id.list_layout);
        
        test_single_bt = (Button) view.findViewById(R.id.test_single_bt);
        test_single_bt.setOnClickListener(this);
        
        test_bt = (Button) view.findViewById(R.id.test_bt);
        test_bt.setOnClickListener(this);
	}
	
	/**
	 * The visibility changes give the same result on every call, but the blocks and spacers are
	 * appended again each time, so repeated calls grow the list.
	 */
	public void reloadContent()
	{
		list_layout.setVisibility(View.VISIBLE);
		test_single_bt.setVisibility(View.GONE);
		
		TextView gap = new TextView(context);
		gap.setBackgroundColor(Color.parseColor("#eeeeee"));
		// The 10dp spacer height is converted to pixels, and the LinearLayout parent converts
		// these params while keeping their size.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)Utils.getRawSize(context, TypedValue.COMPLEX_UNIT_DIP, 10));
		content_layout.addView(gap,lp);
		
		for(int i = 0;i < 6;i++)
		{
			Block_Base item = new Block_Base(context,null);
			this.content_layout.addView(item);
			item.delegate = this;
			
			TextView _gap = new TextView(context);
			_gap.setBackgroundColor(Color.parseColor("#eeeeee"));
			RelativeLayout.LayoutParams _lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)Utils.getRawSize(context, TypedValue.COMPLEX_UNIT_DIP, 10));
			content_layout.addView(_gap,_lp);
		}
	}

	@Override
	public void onClick(View v) 
	{
		// Buttons are matched by resource id. Both branches build identical intents, so either
		// button leads to the same detail screen with the same title.
		if(v.getId() == R.id.test_single_bt)
		{
			Intent intent =  new Intent();
			intent.setClass(context,Activity_Test_Detail.class);
			intent.putExtra("title", "体质详情");
			context.startActivity(intent);
		}else if(v.getId() == R.id.test_bt)
		{
			Intent intent =  new Intent();
			intent.setClass(context,Activity_Test_Detail.class);
			intent.putExtra("title", "体质详情");
			context.startActivity(intent);
		}
	}

	@Override
	public void callBack_BlockPressed(String url, String title, String footer, String source_type, String source_id, String source_url) {
		Intent intent =  new Intent();
		intent.setClass(context,Scene_WebView_Root.class);
		intent.putExtra("title", "我从河北省来");
		intent.putExtra("startPage", "https://www.baidu.com/");
		context.startActivity(intent);
	}
}
