/*
 * Feeds a list view with one card per entry, built from parallel string lists given to the
 * constructor. getCount follows nameArray alone. getView reuses rows through ViewHolder and reads
 * the name, time, title, description, head icon and image lists by position. It loads images
 * through showHeadIconImage and showInfoIconImage, each of which builds Universal Image Loader
 * options with its own placeholder drawable.
 */
package com.app.phoenix;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.ArrayList;

public class Block_Adapter extends BaseAdapter
{
	private Context mContext;
	/**
	 * The lists are kept by reference, so changes the caller makes show up on the next getView.
	 */
	private ArrayList<String> nameArray,headIconArray,timeArray,iconArray,titleArray,descArray,newsArray;
	
	public Block_Adapter(Context context,ArrayList<String> _nameArray,ArrayList<String> _headIconArray,ArrayList<String> _timeArray,
			ArrayList<String> _iconArray,ArrayList<String> _titleArray,ArrayList<String> _descArray,ArrayList<String> _newsArray)
	{
		mContext = context;
		nameArray = _nameArray;
		headIconArray = _headIconArray;
		timeArray = _timeArray;
		iconArray = _iconArray;
		titleArray = _titleArray;
		descArray = _descArray;
		newsArray = _newsArray;
	}
	
	@Override
	public int getCount()
	{
		// Only nameArray sets the row count. The other lists may be shorter, because getView wraps
		// each index with modulo.
		return nameArray.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself, not the row's data.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	static class ViewHolder 
	{
		/**
		 * Set only when the row is inflated, so a recycled row keeps the position it was first
		 * built for.
		 */
		int index;
	    TextView name_text;
	    TextView time_text;
	    TextView title_text;
	    TextView content_text;
	    TextView news_text;
	    ImageView head_icon_img;
	    ImageView desc_img;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		
		// A new row is inflated only when the list has no recycled view to pass in.
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.block_base, null);
			viewHolder = new ViewHolder();
			viewHolder.index = position;
			viewHolder.name_text = (TextView) convertView.findViewById(R.id.name_text);
			viewHolder.time_text = (TextView) convertView.findViewById(R.id.time_text);
			viewHolder.title_text = (TextView) convertView.findViewById(R.id.title_text);
			viewHolder.content_text = (TextView) convertView.findViewById(R.id.content_text);
			viewHolder.news_text = (TextView) convertView.findViewById(R.id.news_text);
			viewHolder.head_icon_img = (ImageView) convertView.findViewById(R.id.head_icon_img);
			viewHolder.desc_img = (ImageView) convertView.findViewById(R.id.desc_img);
			convertView.setTag(viewHolder);
			
			//add gap
			TextView gap = new TextView(mContext);
			gap.setBackgroundColor(Color.parseColor("#eeeeee"));
			// The 10 dp height is converted to pixels by Utils.getRawSize and then truncated to an
			// int.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int) Utils.getRawSize(mContext, TypedValue.COMPLEX_UNIT_DIP, 10.0F));
			((LinearLayout) convertView).addView(gap,lp);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		//name
		String _name = nameArray.get(position % nameArray.size());
		if(_name != null && !_name.isEmpty())
		{
			viewHolder.name_text.setText(_name);
		}
		else
		{
			// Clearing the text matters on recycled rows, which would otherwise show the previous
			// entry's name.
			viewHolder.name_text.setText("");
		}
		
		//time
		String _time = timeArray.get(position % timeArray.size());
		if(_time != null && !_time.isEmpty())
		{
			viewHolder.time_text.setText(_time);
		}
		else
		{
			viewHolder.time_text.setText("");
		}
		
		//title
		String _title = titleArray.get(position % titleArray.size());
		if(_title != null && !_title.isEmpty())
		{
			viewHolder.title_text.setText(_title);
		}
		else
		{
			viewHolder.title_text.setText("");
		}
		
		//content
		String _content = descArray.get(position % descArray.size());
		if(_content != null && !_content.isEmpty())
		{
			viewHolder.content_text.setText(_content);
		}
		else
		{
			viewHolder.content_text.setText("");
		}
		
		//head icon
		String _headicon = headIconArray.get(position % headIconArray.size());
		if(_headicon != null && !_headicon.isEmpty())
		{
			showHeadIconImage(_headicon,viewHolder.head_icon_img);
		}
		else//empty: the default icon, and no load of an earlier row lands here
		{
			showHeadIconImage(_headicon,viewHolder.head_icon_img);
		}
		
		//icon------------------------------------------------------
		String _icon = iconArray.get(position % iconArray.size());
		if(_icon != null && !_icon.isEmpty())
		{
			// A value without "http" is taken as a drawable name in this package. An unknown name
			// yields id 0, getDrawable throws, and the default image is shown.
			if(!_icon.contains("http") )//local image
			{
				// Cancels any pending download for this ImageView, so a late network image cannot
				// overwrite the local drawable.
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.desc_img);
				//set image
				int resID = mContext.getResources().getIdentifier(_icon, "drawable", "com.app.phoenix");
				try
				{
					Drawable drawable = mContext.getResources().getDrawable(resID);
					if(drawable != null)
					{
						viewHolder.desc_img.setImageDrawable(drawable);
					}
				}
				catch(Exception e)
				{
					viewHolder.desc_img.setImageResource(R.drawable.desc_default);
				}
			}
			else//http
			{
				// A value containing "http" is loaded as a URL, with desc_default as its
				// placeholder.
				showInfoIconImage(_icon,viewHolder.desc_img);
			}
		}
		else//empty: the default image, and no load of an earlier row lands here
		{
			showInfoIconImage(_icon,viewHolder.desc_img);
		}

		return convertView;
	}
	
	//显示头像图片
	public void showHeadIconImage(String url,ImageView head_icon)
	{
		// Uses head_icon as the placeholder while loading, for an empty URI and on failure. Images
		// are cached in memory and on disk, EXIF orientation is applied, and the result is drawn
		// as a circle with a grey border one unit wide.
		DisplayImageOptions options  = new DisplayImageOptions.Builder()  
        .showImageOnLoading(R.drawable.head_icon) //设置图片在下载期间显示的图片  
        .showImageForEmptyUri(R.drawable.head_icon)//设置图片Uri为空或是错误的时候显示的图片  
        .showImageOnFail(R.drawable.head_icon)  //设置图片加载或解码过程中发生错误显示的图片               
        .cacheInMemory(true)//设置下载的图片是否缓存在内存中  
        .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中 
        .considerExifParams(true)                
        .displayer(new CircleBitmapDisplayer(Color.parseColor("#999999"), 1))//设置为圆形头像                        
        .build();//创建配置过得DisplayImageOption对象  
		
		ImageLoader.getInstance().displayImage(url,head_icon, options);
	}

	//显示info图标
	public void showInfoIconImage(String url,ImageView icon)
	{
		// Same caching and EXIF handling as showHeadIconImage, but with desc_default as the
		// placeholder and no circular display.
		DisplayImageOptions options  = new DisplayImageOptions.Builder()  
        .showImageOnLoading(R.drawable.desc_default) //设置图片在下载期间显示的图片  
        .showImageForEmptyUri(R.drawable.desc_default)//设置图片Uri为空或是错误的时候显示的图片  
        .showImageOnFail(R.drawable.desc_default)  //设置图片加载或解码过程中发生错误显示的图片               
        .cacheInMemory(true)//设置下载的图片是否缓存在内存中  
        .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中 
        .considerExifParams(true)                
        .build();//创建配置过得DisplayImageOption对象  
		
		ImageLoader.getInstance().displayImage(url,icon, options);
	}
}
