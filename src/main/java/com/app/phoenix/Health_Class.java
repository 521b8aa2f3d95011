/*
 * A panel that inflates health_class and keeps a handle to its content container. reloadContent
 * appends six Block_Base entries, separated by 10dp grey spacers, and sets this view as each
 * block's delegate. Every block press opens the web view screen with a fixed title and start page,
 * whatever the block reports.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import plugins.webview.Scene_WebView_Root;

public class Health_Class extends LinearLayout implements Block_Base.Delegate
{
	private Context context;
	private LinearLayout content_layout;

	public Health_Class(Context _context, AttributeSet attrs) 
	{
		super(_context, attrs);
		
		context = _context;
		this.setView(_context);
	}
	
	@SuppressLint("InflateParams")
	private void setView(Context _context)
	{
		View view = LayoutInflater.from(_context).inflate(R.layout.health_class, null);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.root_layout);
        this.addView(layout);
        
        content_layout = (LinearLayout) view.findViewById(R.id.content_layout);
	}
	
	/**
	 * Appends without clearing, so each call adds seven spacers (one leading, one after each
	 * block) and six blocks to whatever is already there.
	 */
	public void reloadContent()
	{
		TextView gap = new TextView(context);
		gap.setBackgroundColor(Color.parseColor("#eeeeee"));
		// The height is 10dp converted to pixels by Utils.getRawSize. The LinearLayout parent
		// converts these RelativeLayout params, keeping the width and height.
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
	public void callBack_BlockPressed(String url, String title, String footer, String source_type, String source_id, String source_url) {
		Intent intent =  new Intent();
		intent.setClass(context,Scene_WebView_Root.class);
		intent.putExtra("title", "我从河北省来");
		intent.putExtra("startPage", "https://www.baidu.com/");
		context.startActivity(intent);
	}
}
