/*
 * Backs a list whose rows come from four parallel string lists (names, head-icon URLs, times,
 * contents), all read by row position. getView reuses recycled rows through a ViewHolder stored in
 * the row's tag, fills the three text views, passes the icon URL to a circular image loader, and
 * gives the reply button a listener for that row. The public id and source fields are read only
 * when a reply button is clicked, so they must be assigned before then. The context must be a
 * BaseActivity, because the reply screen is started through it for a result.
 */
package com.app.phoenix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.ArrayList;

public class Exp_Adapter extends BaseAdapter
{
	/**
	 * The row count comes from this list alone. The other three lists are read modulo their own
	 * sizes, so they may be shorter, but any empty list makes that modulo throw
	 * ArithmeticException.
	 */
	private ArrayList<String> nameArray;
	private ArrayList<String> headIconArray;
	private ArrayList<String> timeArray;
	private ArrayList<String> contentArray;
	private Context mContext;
	/**
	 * Sent with every reply intent under the key "id"; null until a caller assigns it.
	 */
	public String id;
	public String source;

	public Exp_Adapter(Context context,ArrayList<String> _nameArray,ArrayList<String> _headIconArray,ArrayList<String> _timeArray,ArrayList<String> _contentArray) 
	{
		mContext = context;
		nameArray = _nameArray;
		headIconArray = _headIconArray;
		timeArray = _timeArray;
		contentArray = _contentArray;
	}

	public int getCount() 
	{
		return nameArray.size();
	}

	/**
	 * Returns the position boxed as an Integer, not the row's data.
	 */
	public Object getItem(int position) 
	{
		return position;
	}

	public long getItemId(int position) 
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder viewHolder;  
        // A null convertView means nothing was recycled: inflate a row, cache its child views in a
        // holder, and store the holder as the tag so later reuse skips findViewById.
        if(convertView == null)
        {  
        	convertView = LayoutInflater.from(mContext).inflate(R.layout.exp_item,null);
            viewHolder = new ViewHolder(); 
            // Records only the position the row was first created for and is never updated when
            // the view is recycled.
            viewHolder.index = position;
            viewHolder.name_text = (TextView) convertView.findViewById(R.id.name_text);
            viewHolder.time_text = (TextView) convertView.findViewById(R.id.time_text);
            viewHolder.content_text = (TextView) convertView.findViewById(R.id.content_text);
            viewHolder.head_icon_img = (ImageView)convertView.findViewById(R.id.head_icon_img); 
            viewHolder.reply_bt = (ImageButton)convertView.findViewById(R.id.reply_bt);
            convertView.setTag(viewHolder);  
        }  
        else
        {  
            viewHolder = (ViewHolder)convertView.getTag();  
        }
		
		// Example: position 7 with 5 names reads index 2. Null or empty text is written as an
		// empty string so a recycled row never keeps the previous row's text.
		String _name = nameArray.get(position%nameArray.size());
		if(_name != null && _name.isEmpty() == false){
			viewHolder.name_text.setText(_name);
		}else{
			viewHolder.name_text.setText("");
		}
		
		String _time = timeArray.get(position%timeArray.size());
		if(_time != null && _time.isEmpty() == false){
			viewHolder.time_text.setText(_time);
		}else{
			viewHolder.time_text.setText("");
		}
		
		String _content = contentArray.get(position%contentArray.size());
		if(_content != null && _content.isEmpty() == false){
			viewHolder.content_text.setText(_content);
		}else{
			viewHolder.content_text.setText("");
		}
		
		// Both branches pass the value on, so a null or empty URL reaches the loader's empty-URI
		// option.
		String _headicon = headIconArray.get(position%headIconArray.size());
		if(_headicon != null && _headicon.isEmpty() == false){
			this.showHeadIconImage(_headicon,viewHolder.head_icon_img);
		}else{//empty: the default icon, and no load of an earlier row lands here
			this.showHeadIconImage(_headicon,viewHolder.head_icon_img);
		}
		
		// A new listener is attached on every bind, so a recycled button carries the current row's
		// index (reduced modulo the name count), not the index of the row it first showed.
		viewHolder.reply_bt.setOnClickListener(new buttonListener(position%nameArray.size()));
		
		return convertView;
	}
	
	/**
	 * Options are rebuilt on every call. ImageLoader.getInstance() must already have been
	 * initialised elsewhere. The image is then shown asynchronously in head_icon.
	 */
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

	static class ViewHolder  
	{  
		int index;
		
		TextView name_text;
		TextView time_text;
		TextView content_text;
		ImageView head_icon_img;
		ImageButton reply_bt;
	}  
	
	/**
	 * Holds the row index captured at bind time; onClick uses it to look up the name.
	 */
	class buttonListener implements View.OnClickListener {
		private int position;
        buttonListener(int pos) 
        {
            position = pos;              
         }
        
        public void onClick(View v) 
        {
        	// Passes the row's name and the adapter's current id and source. Request code 1000
        	// lets the BaseActivity pick out this result, and the cast throws if mContext is not a
        	// BaseActivity.
        	Intent intent =  new Intent();
			intent.setClass(mContext,Activity_Reply.class);
			intent.putExtra("userName", nameArray.get(position));
			intent.putExtra("id", id);
			intent.putExtra("source", source);
			((BaseActivity)mContext).startActivityForResult(intent,1000);
        }
   }
}
