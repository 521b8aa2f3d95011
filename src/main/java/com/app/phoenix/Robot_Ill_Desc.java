/*
 * Compound view for a disease detail page. It inflates its layout, moves the content layout into
 * itself at full size and exposes the WebView, which the host loads.
 */
package com.app.phoenix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

/*******************************************************************************
 * 疾病详情
 *******************************************************************************/
public class Robot_Ill_Desc extends LinearLayout {
	/**
	 * Public so the host can configure and load it directly.
	 */
	public WebView webview; // 内容

	Context mContext;

	public Robot_Ill_Desc(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setView(context);
	}

	@SuppressLint({ "InflateParams", "SetJavaScriptEnabled" })
	private void setView(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.robot_ill_desc, null);

		LinearLayout inView = (LinearLayout) view
				.findViewById(R.id.content_layout);
		// Both dimensions are MATCH_PARENT, so the web content fills this view.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(inView, layoutParams);

		webview = (WebView) view.findViewById(R.id.webview);

	}
}
