/*
 * Compound view for choosing a sample. It inflates its layout, moves the content layout into
 * itself at full size and exposes a ListView and an ImageView. The host supplies the adapter and
 * decides what is shown, since this class sets neither.
 */
package com.app.phoenix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

/*******************************************************************************
 *选择样本列表
 *******************************************************************************/
public class Robot_Sample extends LinearLayout {
	public ListView list;
	/**
	 * This view never sets the image or its visibility. The host controls it alongside the list.
	 */
	public ImageView null_img;

	Context mContext;

	public Robot_Sample(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setView(context);
	}

	@SuppressLint("InflateParams")
	private void setView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.robot_sample,
				null);

		LinearLayout inView = (LinearLayout) view
				.findViewById(R.id.content_layout);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(inView, layoutParams);

		list = (ListView) view.findViewById(R.id.list);
		null_img = (ImageView) view.findViewById(R.id.null_img);
	}
}
