/*
 * A row view that inflates exp_item into itself and exposes its text and image views so a caller
 * can fill them. Presses on the reply and zan buttons are reported through a Delegate the caller
 * assigns. zan_bt disables itself after its first press, even when no delegate is set, so each
 * instance sends at most one zan callback. Reply presses can repeat. showHeadIconImage loads a
 * circular avatar into any ImageView the caller passes.
 */
package com.app.phoenix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

public class Exp_Item extends RelativeLayout implements View.OnClickListener
{
	public TextView status_text;
	
	public TextView name_text;
	public TextView time_text;
	public TextView content_text;
	public ImageView head_icon_img;
	private ImageButton reply_bt;
	
	public Button zan_bt;
	public LinearLayout reply_layout;
	
	/**
	 * Optional: while it is null, button presses are ignored, apart from zan_bt disabling itself.
	 */
	public Delegate delegate;

	public Exp_Item(Context _context,AttributeSet attrs) 
	{
		super(_context,attrs);
		this.setView(_context);
	}
	
	@SuppressLint("InflateParams")
	private void setView(Context _context)
	{
		// Only the root_layout view is attached here, full width and wrap-content height. The
		// child lookups below still run on the inflated tree.
		View view = LayoutInflater.from(_context).inflate(R.layout.exp_item, null);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.root_layout);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        this.addView(layout,lp);
        
        name_text = (TextView) view.findViewById(R.id.name_text);
		time_text = (TextView) view.findViewById(R.id.time_text);
		status_text = (TextView) view.findViewById(R.id.status_text);
		content_text = (TextView) view.findViewById(R.id.content_text);
        head_icon_img = (ImageView)view.findViewById(R.id.head_icon_img); 
		
		reply_bt = (ImageButton) view.findViewById(R.id.reply_bt);
		reply_bt.setOnClickListener(this);
		
		zan_bt = (Button) view.findViewById(R.id.zan_bt);
		zan_bt.setOnClickListener(this);
		
		reply_layout = (LinearLayout) view.findViewById(R.id.reply_layout);
	}

	@Override
	public void onClick(View v) {
		// The two buttons are told apart by comparing against the stored references; any other
		// view is ignored.
		if(v == reply_bt)
		{
			if(delegate != null)
			{
				delegate.callback_reply();
			}
		}else if(v == zan_bt)
		{
			if(delegate != null)
			{
				delegate.callback_zan();
			}
			// Runs after the callback and whether or not a delegate exists, so a second press can
			// never reach callback_zan.
			zan_bt.setEnabled(false);
		}
	}
	
	public interface Delegate
	{
		public void callback_reply();
		public void callback_zan();
	}
	
	@SuppressWarnings("static-access")
	public void showHeadIconImage(String url,ImageView head_icon)
    {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head_icon)//设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.head_icon)//设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.head_icon)  //设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)//设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
		.displayer(new CircleBitmapDisplayer(Color.parseColor("#999999"),1))//设置成圆形图片
		.build();//构建完成
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(url, head_icon, options);//加载图片
    }
}
