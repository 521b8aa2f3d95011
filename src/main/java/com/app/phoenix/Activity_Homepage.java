/*
 * Runs the app's home screen: a header that slides away as the page scrolls, fourteen rounded
 * tiles that each start a search, a side drawer showing the logged-in user, and a feed of content
 * blocks built from a server reply. On the first onStart it posts a get_index request, and
 * parseResponse rebuilds the feed from the reply whose cmd is get_index; later starts request it
 * again only when GlobalInfo.reflashContent has been set elsewhere. Login state, user id,
 * nickname, phone and head image URL are read from static GlobalInfo fields that other screens
 * also change. The drawer stays locked closed until setSlideBarContent unlocks it, and logging out
 * locks it again. Clicks on every wired view go through one onClick switch; block taps arrive
 * through callBack_BlockPressed, and dialog results come back through the delegate callbacks.
 */
package com.app.phoenix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnScrollViewOnScrollChangedListener;
import com.etiennelawlor.quickreturn.library.views.NotifyingScrollView;
import com.litesuits.common.utils.BitmapUtil;
import com.litesuits.http.data.NameValuePair;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tendcloud.tenddata.TCAgent;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plugins.webview.Scene_WebView_Root;

/**
 * The activity is the delegate for feed blocks, the disease-record dialog and the quit dialog, and
 * it is passed as the click listener to every button and tile in initView and initIll.
 */
public class Activity_Homepage extends RootActivity implements Block_Base.Delegate,Dialog_Record.Delegate,Dialog_Quit.Delegate

{
	private ImageButton user_bt;
	private ImageButton search_bt;
	private Button more_bt;
	private Button question_bt;
	private Button class_bt;
	private Button health_bt;
	private Button robot_bt;
	private View ill_search_layout;
	
	/**
	 * Holds the feed; parseResponse empties it and appends new views each time a get_index reply
	 * arrives.
	 */
	private LinearLayout data_layout;
	
	/**
	 * Tile containers; onClick reads each one's view tag as its 1-based position in
	 * GlobalInfo.illArray, so the tags in the layout must be the numbers 1 to 14.
	 */
	private LinearLayout ill_1_layout;
	private LinearLayout ill_2_layout;
	private LinearLayout ill_3_layout;
	private LinearLayout ill_4_layout;
	private LinearLayout ill_5_layout;
	private LinearLayout ill_6_layout;
	private LinearLayout ill_7_layout;
	private LinearLayout ill_8_layout;
	private LinearLayout ill_9_layout;
	private LinearLayout ill_10_layout;
	private LinearLayout ill_11_layout;
	private LinearLayout ill_12_layout;
	private LinearLayout ill_13_layout;
	private LinearLayout ill_14_layout;
	
	  /**
	   * Tile images; initIll replaces each one's drawable with a rounded-corner bitmap copy.
	   */
	  private ImageView   ill_1_img;
	  private ImageView   ill_2_img;
	  private ImageView   ill_3_img;
	  private ImageView   ill_4_img;
	  private ImageView   ill_5_img;
	  private ImageView   ill_6_img;
	  private ImageView   ill_7_img;
	  private ImageView   ill_8_img;
	  private ImageView   ill_9_img;
	  private ImageView   ill_10_img;
	  private ImageView   ill_11_img;
	  private ImageView   ill_12_img;
	  private ImageView   ill_13_img;
	  private ImageView   ill_14_img;
	 
	
	private LinearLayout  phone_layout;
	private LinearLayout  weixin_layout;
	private LinearLayout  reset_password_layout;
	private LinearLayout  my_collection_layout;

	/**
	 * Left drawer with the user's details; gestures cannot open it while it is locked closed,
	 * which is its state until a login is shown.
	 */
	private DrawerLayout  main_drawer_layout;
	private TextView      nick_name_text;
	private TextView      mobile_number_text;
	private ImageView     user_head_icon;
	private Button        login_out_bt;
	
	/**
	 * Tells the first onStart, which does one-time setup and always loads the feed, apart from
	 * later returns to this screen.
	 */
	private boolean       isFirst=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage);
		 
		// Views are looked up and wired before analytics starts, so a failure while finding a view
		// happens before TCAgent is set up.
		initView();
		
		// Turns on TCAgent logging and has uncaught exceptions reported before any other screen is
		// opened from here.
		TCAgent.LOG_ON=true;
	    TCAgent.init(this);
	    TCAgent.setReportUncaughtExceptions(true);
	}
	
	private void initView()
	{
		data_layout=(LinearLayout)this.findViewById(R.id.data_layout);
		
		main_drawer_layout=(DrawerLayout)this.findViewById(R.id.main_drawer_layout);
		// Gives the drawer a shadow on its start edge and locks it closed, so only
		// setSlideBarContent or a programmatic open can show it.
		main_drawer_layout.setDrawerShadow(R.drawable.shadow_right, Gravity.START);
		main_drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		
		Homepage_Header header=(Homepage_Header)this.findViewById(R.id.homepage_header);
		
		// In onCreate nothing has been laid out yet, so the header is measured with UNSPECIFIED
		// specs to get its natural height.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED );  
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED );  
		header.measure(widthMeasureSpec, heightMeasureSpec); 
		
		int headerHeight=header.getMeasuredHeight();
		// The lowest translation is minus the full height, so scrolling can push the header
		// completely off the top; a 200 px header gives -200.
		int headerTranslation=-headerHeight;
		
		QuickReturnScrollViewOnScrollChangedListener scrollListener = new 
		QuickReturnScrollViewOnScrollChangedListener.Builder(QuickReturnViewType.HEADER)
		                        .header(header)
		                        .minHeaderTranslation(headerTranslation)
		                        .build();
		
		
		// The scroll view reports each scroll change to the quick-return listener, which moves the
		// header; overscroll is turned off on it.
		NotifyingScrollView mNotifyingScrollView = (NotifyingScrollView) findViewById(R.id.scroll_view);
		mNotifyingScrollView.setOnScrollChangedListener(scrollListener);
		mNotifyingScrollView.setOverScrollEnabled(false);
		
		
		// These buttons live inside the header view, so they are looked up through the header
		// rather than the activity.
		user_bt=(ImageButton)header.findViewById(R.id.user_bt);
		user_bt.setOnClickListener(this);
		
		search_bt=(ImageButton)header.findViewById(R.id.search_bt);
		search_bt.setOnClickListener(this);
		
		
		// Toggles ill_search_layout; see the more_bt case in onClick.
		more_bt=(Button)this.findViewById(R.id.more_bt);
		more_bt.setOnClickListener(this);
		
		
		
		// The resource id is lout_out_bt, and onClick switches on that same id.
		login_out_bt=(Button)this.findViewById(R.id.lout_out_bt);
		login_out_bt.setOnClickListener(this);
		
		user_head_icon=(ImageView)this.findViewById(R.id.user_head_icon);
		user_head_icon.setOnClickListener(this);
		
		nick_name_text=(TextView)this.findViewById(R.id.nick_name_text);
		mobile_number_text=(TextView)this.findViewById(R.id.mobile_number_text);
		
		question_bt=(Button)header.findViewById(R.id.question_bt);
		question_bt.setOnClickListener(this);
		
		 class_bt=(Button)header.findViewById(R.id.class_bt);
		 class_bt.setOnClickListener(this);
		
		 health_bt=(Button)header.findViewById(R.id.health_bt);
		 health_bt.setOnClickListener(this);
		
		 robot_bt=(Button)header.findViewById(R.id.robot_bt);
		 robot_bt.setOnClickListener(this);
		
		 // Panel shown and hidden by more_bt; not given a click listener itself.
		 ill_search_layout=this.findViewById(R.id.ill_search_layout);
		
		 phone_layout=(LinearLayout) this.findViewById(R.id.phone_layout);
		 phone_layout.setOnClickListener(this);
		 
		 weixin_layout=(LinearLayout) this.findViewById(R.id.weixin_layout);
		 weixin_layout.setOnClickListener(this);
		 
		 reset_password_layout=(LinearLayout) this.findViewById(R.id.reset_password_layout);
		 reset_password_layout.setOnClickListener(this);
		 
		 my_collection_layout=(LinearLayout) this.findViewById(R.id.my_collection_layout);
		 my_collection_layout.setOnClickListener(this);
		
		 // Tiles are wired after the rest of the page, at the end of initView.
		 initIll();
	}
	
	private void initIll()
	{
		// Each of the fourteen blocks below does the same four steps: wire the tile, find its
		// image, turn the current drawable into a bitmap, and put a rounded-corner copy back into
		// the view.
		ill_1_layout=(LinearLayout)this.findViewById(R.id.ill_1_layout);
		ill_1_layout.setOnClickListener(this);
		ill_1_img=(ImageView)this.findViewById(R.id.ill_1_img);
		// The rounding works on whatever drawable the layout gave the image, so it runs once here
		// and does not apply to images set later.
		Bitmap bm1=BitmapUtil.drawableToBitmap(ill_1_img.getDrawable());
		bm1= BitmapUtil.toRoundCorner(bm1);
		ill_1_img.setImageBitmap(bm1);

		
		
		ill_2_layout=(LinearLayout)this.findViewById(R.id.ill_2_layout);
		ill_2_layout.setOnClickListener(this);
		ill_2_img=(ImageView)this.findViewById(R.id.ill_2_img);
		Bitmap bm2=BitmapUtil.drawableToBitmap(ill_2_img.getDrawable());
		 bm2= BitmapUtil.toRoundCorner(bm2);
		ill_2_img.setImageBitmap(bm2);

		
		
		ill_3_layout=(LinearLayout)this.findViewById(R.id.ill_3_layout);
		ill_3_layout.setOnClickListener(this);
		
		ill_3_img=(ImageView)this.findViewById(R.id.ill_3_img);
		Bitmap bm3=BitmapUtil.drawableToBitmap(ill_3_img.getDrawable());
		 bm3= BitmapUtil.toRoundCorner(bm3);
		ill_3_img.setImageBitmap(bm3);

		
		
		ill_4_layout=(LinearLayout)this.findViewById(R.id.ill_4_layout);
		ill_4_layout.setOnClickListener(this);
		
		ill_4_img=(ImageView)this.findViewById(R.id.ill_4_img);
		Bitmap bm4=BitmapUtil.drawableToBitmap(ill_4_img.getDrawable());
		 bm4= BitmapUtil.toRoundCorner(bm4);
		ill_4_img.setImageBitmap(bm4);

		
		
		ill_5_layout=(LinearLayout)this.findViewById(R.id.ill_5_layout);
		ill_5_layout.setOnClickListener(this);
		
		ill_5_img=(ImageView)this.findViewById(R.id.ill_5_img);
		Bitmap bm5=BitmapUtil.drawableToBitmap(ill_5_img.getDrawable());
		bm5= BitmapUtil.toRoundCorner(bm5);
		ill_5_img.setImageBitmap(bm5);

		
		
		ill_6_layout=(LinearLayout)this.findViewById(R.id.ill_6_layout);
		ill_6_layout.setOnClickListener(this);
		
		ill_6_img=(ImageView)this.findViewById(R.id.ill_6_img);
		Bitmap bm6=BitmapUtil.drawableToBitmap(ill_6_img.getDrawable());
		bm6= BitmapUtil.toRoundCorner(bm6);
		ill_6_img.setImageBitmap(bm6);

		
		
		ill_7_layout=(LinearLayout)this.findViewById(R.id.ill_7_layout);
		ill_7_layout.setOnClickListener(this);
		
		ill_7_img=(ImageView)this.findViewById(R.id.ill_7_img);
		Bitmap bm7=BitmapUtil.drawableToBitmap(ill_7_img.getDrawable());
		bm7= BitmapUtil.toRoundCorner(bm7);
		ill_7_img.setImageBitmap(bm7);

		
		
		ill_8_layout=(LinearLayout)this.findViewById(R.id.ill_8_layout);
		ill_8_layout.setOnClickListener(this);
		
		ill_8_img=(ImageView)this.findViewById(R.id.ill_8_img);
		Bitmap bm8=BitmapUtil.drawableToBitmap(ill_8_img.getDrawable());
		bm8= BitmapUtil.toRoundCorner(bm8);
		ill_8_img.setImageBitmap(bm8);

		
		
		ill_9_layout=(LinearLayout)this.findViewById(R.id.ill_9_layout);
		ill_9_layout.setOnClickListener(this);
		
		ill_9_img=(ImageView)this.findViewById(R.id.ill_9_img);
		Bitmap bm9=BitmapUtil.drawableToBitmap(ill_9_img.getDrawable());
		bm9= BitmapUtil.toRoundCorner(bm9);
		ill_9_img.setImageBitmap(bm9);

		
		
		ill_10_layout=(LinearLayout)this.findViewById(R.id.ill_10_layout);
		ill_10_layout.setOnClickListener(this);
		
		ill_10_img=(ImageView)this.findViewById(R.id.ill_10_img);
		Bitmap bm10=BitmapUtil.drawableToBitmap(ill_10_img.getDrawable());
		bm10= BitmapUtil.toRoundCorner(bm10);
		ill_10_img.setImageBitmap(bm10);

	
		
		
		ill_11_layout=(LinearLayout)this.findViewById(R.id.ill_11_layout);
		ill_11_layout.setOnClickListener(this);
		
		ill_11_img=(ImageView)this.findViewById(R.id.ill_11_img);
		Bitmap bm11=BitmapUtil.drawableToBitmap(ill_11_img.getDrawable());
		bm11= BitmapUtil.toRoundCorner(bm11);
		ill_11_img.setImageBitmap(bm11);

	
		
		
		ill_12_layout=(LinearLayout)this.findViewById(R.id.ill_12_layout);
		ill_12_layout.setOnClickListener(this);
		
		ill_12_img=(ImageView)this.findViewById(R.id.ill_12_img);
		Bitmap bm12=BitmapUtil.drawableToBitmap(ill_12_img.getDrawable());
		bm12= BitmapUtil.toRoundCorner(bm12);
		ill_12_img.setImageBitmap(bm12);

		
	
		
		
		ill_13_layout=(LinearLayout)this.findViewById(R.id.ill_13_layout);
		ill_13_layout.setOnClickListener(this);
		
		ill_13_img=(ImageView)this.findViewById(R.id.ill_13_img);
		Bitmap bm13=BitmapUtil.drawableToBitmap(ill_13_img.getDrawable());
		bm13= BitmapUtil.toRoundCorner(bm13);
		ill_13_img.setImageBitmap(bm13);

		
	
		
		
		ill_14_layout=(LinearLayout)this.findViewById(R.id.ill_14_layout);
		ill_14_layout.setOnClickListener(this);
		
		ill_14_img=(ImageView)this.findViewById(R.id.ill_14_img);
		Bitmap bm14=BitmapUtil.drawableToBitmap(ill_14_img.getDrawable());
		bm14= BitmapUtil.toRoundCorner(bm14);
		ill_14_img.setImageBitmap(bm14);

		
	
	}
	
	
	@Override
	protected void onStart()
	{
		// Anything in this method runs on every return to the screen, so one-time work sits only
		// inside the isFirst branch.
		super.onStart();
		
		//首次显示，请求网络
		if(isFirst)
		{
			// Cleared first so the one-time branch cannot run a second time.
			isFirst=false;
			
			// The flag is cleared before the load, so a value left over from before this load
			// cannot cause a second reload on the next return.
			GlobalInfo.reflashContent=false;
			
			// Sends the get_index request; the image loader below is set up in the same call,
			// before any later onStart.
			networkAction();
			
			//初始化图片加载器
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.build();
	
	        // Global image loader set up once: three loader threads at priority NORM_PRIORITY - 2
	        // (5 - 2 = 3), a memory cache of 4 * 1024 * 1024 = 4194304 bytes, one cached size per
	        // image, and in-memory caching by default.
	        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
	                .threadPoolSize(3)
	                .threadPriority(Thread.NORM_PRIORITY - 2)
	                .denyCacheImageMultipleSizesInMemory()
	                .memoryCacheSize(4 * 1024 * 1024)
	                .defaultDisplayImageOptions(defaultOptions)
	                .build();
	        ImageLoader.getInstance().init(config);
	        
	        // Fills the drawer straight away when a login is already recorded in GlobalInfo, for
	        // example one restored from an earlier session.
	        if(GlobalInfo.isLogin)
	        {
	        	setSlideBarContent();
	        }
		}
		//从其他界面跳转回来，如果内容有更改再次刷新
		else
		{
			// Other screens set GlobalInfo.reflashContent when the feed needs reloading; the flag
			// is reset before the request so one change gives one reload.
			if(GlobalInfo.reflashContent)
			{
				GlobalInfo.reflashContent=false;
				
				networkAction();
			}
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Only the result code is checked: the user-info screen is started with request code 1000,
		// but any screen that returns 1001 makes the drawer refresh.
		if(resultCode==1001)
		{
			setSlideBarContent();
		}
	}
	
	
	@Override
	public void onClick(View view)
	{
		Intent intent;
		switch (view.getId())
		{
		 case R.id.user_bt:
			// The drawer opens only when showLoginDialog returns true; otherwise nothing more
			// happens in this case.
			if(this.showLoginDialog())
			{
				main_drawer_layout.openDrawer(Gravity.LEFT);
			}
			
			break;
			
		  case R.id.search_bt:
			intent = new Intent();
			intent.setClass(Activity_Homepage.this, Activity_Search.class);
			startActivity(intent);
			
			break;
			
		  case R.id.more_bt:
			// Collapsing shows the robot_arrow_on icon and expanding shows robot_arrow, so the
			// arrow always follows the panel's state.
			if(ill_search_layout.getVisibility()==View.VISIBLE)
			{
				ill_search_layout.setVisibility(View.GONE);
				
				Drawable drawable = getResources().getDrawable(R.drawable.robot_arrow_on);  
				// setCompoundDrawables draws with the drawable's own bounds, so these must be set
				// first or the icon has zero size and does not appear.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
				more_bt.setCompoundDrawables(null, null, drawable, null);
			}
			else
			{
				ill_search_layout.setVisibility(View.VISIBLE);
				
				Drawable drawable = getResources().getDrawable(R.drawable.robot_arrow);  
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
				more_bt.setCompoundDrawables(null, null, drawable, null);
			}
			break;
	
		  case R.id.user_head_icon:
				intent = new Intent();
				intent.setClass(Activity_Homepage.this, Activity_User_Info.class);
				// Request code 1000; onActivityResult refreshes the drawer if this screen returns
				// result 1001.
				startActivityForResult(intent, 1000);
			 
			  main_drawer_layout.closeDrawer(Gravity.LEFT);
			  break;
				
		  case R.id.lout_out_bt:
			 
			  // Logging out wipes every entry in the userInfo preferences, not just the login
			  // keys, and then resets the static GlobalInfo values.
			  SharedPreferences settings=this.getSharedPreferences("userInfo", MODE_PRIVATE);
			  SharedPreferences.Editor editor=settings.edit();
			  editor.clear();
			  editor.commit();
			  
			  GlobalInfo.initValue();
			  
			  main_drawer_layout.closeDrawer(Gravity.LEFT);
			  // Locked again so the drawer cannot be swiped open while logged out; its text and
			  // head image are not cleared here.
			  main_drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			  
			  Toast.makeText(this, "退出成功", Toast.LENGTH_SHORT).show();
			  break;  
			  
		  case R.id.phone_layout:
			  intent = new Intent();
			  intent.setClass(Activity_Homepage.this, Activity_Change_Phone_Step1.class);
			  startActivity(intent);
			  
			  main_drawer_layout.closeDrawer(Gravity.LEFT);
			  break;  
			  
		  case R.id.reset_password_layout:
			  // The dialog reports back to this activity as its delegate; the drawer is closed
			  // after the dialog is shown.
			  Dialog_Reset_Pwd dialog=new Dialog_Reset_Pwd(this);
			  dialog.delegate=this;
			  dialog.show();
			  
			  main_drawer_layout.closeDrawer(Gravity.LEFT);
			  break;  
			  
		  case R.id.my_collection_layout:
			  
			  // The drawer is closed before the collection screen starts, unlike the other drawer
			  // entries, which close it after starting.
			  main_drawer_layout.closeDrawer(Gravity.LEFT);
			  
			  intent = new Intent();
			  intent.setClass(Activity_Homepage.this, Activity_My_Collect.class);
			  startActivity(intent);
			  break;  
			  
		  case R.id.question_bt:
			  
			  intent = new Intent();
			  intent.setClass(Activity_Homepage.this, Activity_Question_Homepage.class);
			  startActivity(intent);
			  
			  break;    
		  
		  case R.id.class_bt:
			  intent = new Intent();
			  intent.setClass(Activity_Homepage.this, Activity_Class_Homepage.class);
			  startActivity(intent);
			  
			  break; 
		  case R.id.health_bt:
			  intent = new Intent();
			  intent.setClass(Activity_Homepage.this, Activity_Health.class);
			  startActivity(intent);
			  break;
		  case R.id.robot_bt:
			  intent = new Intent();
			  intent.setClass(Activity_Homepage.this, Activity_Robot_Homepage.class);
			  // Passes a fixed screen title to the robot home page as the title extra.
			  intent.putExtra("title", "玩转中医");
			  startActivity(intent);
			  break;    
			
		  // All fourteen tiles share one branch; the tile is told apart by its view tag, not its
		  // id.
		  case R.id.ill_1_layout:
		  case R.id.ill_2_layout:  
		  case R.id.ill_3_layout: 
		  case R.id.ill_4_layout:  
		  case R.id.ill_5_layout: 
		  case R.id.ill_6_layout:  
		  case R.id.ill_7_layout: 
		  case R.id.ill_8_layout:  
		  case R.id.ill_9_layout: 
		  case R.id.ill_10_layout:  
		  case R.id.ill_11_layout: 
		  case R.id.ill_12_layout:  
		  case R.id.ill_13_layout: 
		  case R.id.ill_14_layout:
			  
				// The tag must be a numeric string: a tag of "3" gives index 3 and reads
				// GlobalInfo.illArray.get(2); a non-numeric tag makes Integer.valueOf throw
				// NumberFormatException.
				String tag=(String)view.getTag();
				int index=Integer.valueOf(tag);
				
				String searchKey=GlobalInfo.illArray.get(index-1);
				
				// A null or empty search key leaves the tap with no effect; otherwise the search
				// screen opens with the key as the searchKey extra.
				if(searchKey!=null && !searchKey.isEmpty())
				{
					intent = new Intent();
					intent.setClass(Activity_Homepage.this, Activity_Search.class);
					intent.putExtra("searchKey", searchKey);
					startActivity(intent);
				}

			  break;
		}
	}
	
	
	
	/**
	 * Posts the get_index command for GlobalInfo.userId; the reply whose cmd is get_index is
	 * rendered by parseResponse.
	 */
	public void networkAction()
	{
		LinkedList<NameValuePair> pList = new LinkedList<NameValuePair>();
		pList.add(new NameValuePair("cmd", "get_index"));
	  	pList.add(new NameValuePair("usr_id", GlobalInfo.userId));
	  	
	  	networkWithPost(pList,  "http://www.app.example:8090/user/");
	}
	
	
	private void setSlideBarContent()
	{
		// Unlocked so the user can also swipe the drawer open once logged in.
		main_drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		
		nick_name_text.setText(GlobalInfo.nickName);
		  
		  // The phone line is set only for a non-empty number, so otherwise the view keeps
		  // whatever text it already had.
		  if(GlobalInfo.phone_temp!=null && !GlobalInfo.phone_temp.isEmpty())
		  {
			  mobile_number_text.setText(Utils.formatPhone(GlobalInfo.phone_temp));
		  }
		  
		  // The head image is loaded only when a URL is present; with an empty URL the icon is
		  // left unchanged.
		  if(!GlobalInfo.head_img_url.isEmpty())
		{
			showHeadIconImage(GlobalInfo.head_img_url, user_head_icon);
		}
	}
	
	
	//显示点击后的页面
	@Override
	public void callBack_BlockPressed(String url, String title,
			String footer,String source_type,String source_id,String source_url) 
	{
		// Opens the web view screen; the block's url is passed under the startPage key, and the
		// other five values keep their own names as extras.
		Intent intent = new Intent();
		intent.setClass(Activity_Homepage.this, Scene_WebView_Root.class);
		intent.putExtra("title", title);
		intent.putExtra("startPage", url);
		intent.putExtra("footer", footer);
		intent.putExtra("source_type", source_type);
		intent.putExtra("source_id", source_id);
		intent.putExtra("source_url", source_url);
		startActivity(intent);
	}
	
	
	//解析返回的命令
	@Override
	public void parseResponse(JSONObject json) throws JSONException 
	{
		// The base class handles the reply first, and then this method acts on the cmd field; a
		// reply without cmd is left alone here.
		super.parseResponse(json);
		
		if(json.has("cmd"))
		{
			String cmd=json.getString("cmd");
			
			// After a login the drawer is filled and the feed is reloaded so that it uses the new
			// user id; the flag is cleared so that no second reload follows.
			if(cmd.equalsIgnoreCase("login"))
			{
				setSlideBarContent();
				
				GlobalInfo.reflashContent=false;
				
				networkAction();
			}
			else if(cmd.equalsIgnoreCase("disease_record"))
			{
				// Acknowledges the disease_record post made by networkActionFeedBack.
				Toast.makeText(this, "病情记录提交成功", Toast.LENGTH_SHORT).show();
			}
			else if(cmd.equalsIgnoreCase("get_index"))
			{
				// Every get_index reply replaces the whole feed; without this, repeated loads
				// would stack duplicate sections.
				data_layout.removeAllViews();
				
				//新手推荐
				if(json.has("newbie_recom"))
				{
					// Each section adds a title, a 10 dp grey gap, and then one view per inner
					// array: length above 1 gives a Block_Layout, length 1 gives a Block_Base, and
					// length 0 adds nothing. For example, [[a,b],[c],[]] yields a Block_Layout and
					// a gap, then a Block_Base and a gap.
					Block_Title title=new Block_Title(this, null);
					title.title_text.setText("新手推荐");
					
					data_layout.addView(title);
					
					// Gaps are plain TextViews with a #eeeeee background and a height of 10 dp
					// turned into pixels for this screen.
					TextView gap=new TextView(this);
					gap.setBackgroundColor(Color.parseColor("#eeeeee"));
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
					(int)Utils.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 10));
					data_layout.addView(gap, lp);
					
					JSONArray jsonarray=json.getJSONArray("newbie_recom");
					
					if(jsonarray!=null && jsonarray.length()>0)
					{
						for(int i=0;i<jsonarray.length();i++)
						{
							JSONArray childarray=jsonarray.getJSONArray(i);
							
							if(childarray!=null && childarray.length()>1)
							{
								Block_Layout layout = new Block_Layout(this, null);
								data_layout.addView(layout);

								// The data is assigned before setView, which builds the block from
								// it; no delegate is set on a Block_Layout here.
								layout.dataArray=childarray;
								layout.setView();
								
								TextView gap2=new TextView(this);
								gap2.setBackgroundColor(Color.parseColor("#eeeeee"));
								RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
								(int)Utils.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 10));
								data_layout.addView(gap2, lp2);
							}
							else if(childarray!=null && childarray.length()==1)
							{
								Block_Base layout = new Block_Base(this, null);
								data_layout.addView(layout);
								
								// The delegate and data are set before setValue so that a tap on
								// this block reaches callBack_BlockPressed.
								layout.delegate=this;
								layout.dataObject=childarray.getJSONObject(0);
								layout.setValue();
								
								TextView gap2=new TextView(this);
								gap2.setBackgroundColor(Color.parseColor("#eeeeee"));
								RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
								(int)Utils.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 10));
								data_layout.addView(gap2, lp2);
							}
						}
					}
				}
				
				//健康提示
				if(json.has("health_hints"))
				{
					// Same build pattern as the section above, for health_hints; sections always
					// appear in this fixed order whatever order the JSON keys come in.
					Block_Title title=new Block_Title(this, null);
					title.title_text.setText("健康提示");
					
					data_layout.addView(title);
					
					TextView gap=new TextView(this);
					gap.setBackgroundColor(Color.parseColor("#eeeeee"));
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
					(int)Utils.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 10));
					data_layout.addView(gap, lp);
					
					JSONArray jsonarray=json.getJSONArray("health_hints");
					
					if(jsonarray!=null && jsonarray.length()>0)
					{
						for(int i=0;i<jsonarray.length();i++)
						{
							JSONArray childarray=jsonarray.getJSONArray(i);
							
							if(childarray!=null && childarray.length()>1)
							{
								Block_Layout layout = new Block_Layout(this, null);
								data_layout.addView(layout);

								layout.dataArray=childarray;
								layout.setView();
								
								TextView gap2=new TextView(this);
								gap2.setBackgroundColor(Color.parseColor("#eeeeee"));
								RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
								(int)Utils.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 10));
								data_layout.addView(gap2, lp2);
							}
							else if(childarray!=null && childarray.length()==1)
							{
								Block_Base layout = new Block_Base(this, null);
								data_layout.addView(layout);
								
								layout.delegate=this;
								layout.dataObject=childarray.getJSONObject(0);
								layout.setValue();
								
								TextView gap2=new TextView(this);
								gap2.setBackgroundColor(Color.parseColor("#eeeeee"));
								RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
								(int)Utils.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 10));
								data_layout.addView(gap2, lp2);
							}
						}
					}
				}
				
				//学堂开课
				if(json.has("online_courses"))
				{
					// Same build pattern for online_courses, the last feed section.
					Block_Title title=new Block_Title(this, null);
					title.title_text.setText("学堂开课");
					
					data_layout.addView(title);
					
					TextView gap=new TextView(this);
					gap.setBackgroundColor(Color.parseColor("#eeeeee"));
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
					(int)Utils.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 10));
					data_layout.addView(gap, lp);
					
					JSONArray jsonarray=json.getJSONArray("online_courses");
					
					if(jsonarray!=null && jsonarray.length()>0)
					{
						for(int i=0;i<jsonarray.length();i++)
						{
							JSONArray childarray=jsonarray.getJSONArray(i);
							
							if(childarray!=null && childarray.length()>1)
							{
								Block_Layout layout = new Block_Layout(this, null);
								data_layout.addView(layout);

								layout.dataArray=childarray;
								layout.setView();
								
								TextView gap2=new TextView(this);
								gap2.setBackgroundColor(Color.parseColor("#eeeeee"));
								RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
								(int)Utils.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 10));
								data_layout.addView(gap2, lp2);
							}
							else if(childarray!=null && childarray.length()==1)
							{
								Block_Base layout = new Block_Base(this, null);
								data_layout.addView(layout);
								
								layout.delegate=this;
								layout.dataObject=childarray.getJSONObject(0);
								layout.setValue();
								
								TextView gap2=new TextView(this);
								gap2.setBackgroundColor(Color.parseColor("#eeeeee"));
								RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
								(int)Utils.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 10));
								data_layout.addView(gap2, lp2);
							}
						}
					}
				}
				
				
				// A pop_msg with a non-empty disease_id opens a record dialog, and its answer
				// comes back through callback_dialog_record.
				if(json.has("pop_msg"))
				{
					JSONObject pop_msg=json.getJSONObject("pop_msg");
					
					if(pop_msg!=null && pop_msg.has("disease_id"))
					{
						String disease_id=pop_msg.getString("disease_id");
						
						if(disease_id!=null && !disease_id.isEmpty())
						{
							Dialog_Record dialog=new Dialog_Record(this);
							dialog.id=disease_id;
							dialog.delegate=this;
							dialog.show();
						}
					}
				}
			}
			else if(cmd.equalsIgnoreCase("sms_verify"))
			{
				if(json.has("verify_code"))
				{
					// The code is stored on the inherited dialog field after casting it to
					// Dialog_Login_Regist.
					String verify_code=json.getString("verify_code");
					
					((Dialog_Login_Regist)dialog).verify_code=verify_code;
				}
			}
		}
	}
	

	@Override
	public void callback_dialog_record(String feedback, String status, String id) 
	{
		// Sends the dialog's feedback, status and disease id straight to the server.
		networkActionFeedBack(feedback,status,id);
	}
	
	
	/**
	 * Posts a disease_record command to the robot_doctor endpoint; parseResponse shows a toast
	 * when the reply returns that cmd.
	 */
	public void networkActionFeedBack(String content,String status,String id)
	{
		LinkedList<NameValuePair> pList = new LinkedList<NameValuePair>();
		pList.add(new NameValuePair("cmd", "disease_record"));
	  	pList.add(new NameValuePair("usr_id", GlobalInfo.userId));
	  	pList.add(new NameValuePair("disease_id", id));
	  	pList.add(new NameValuePair("status", status));
	  	pList.add(new NameValuePair("content", content));
	  	
	  	networkWithPost(pList,  "http://www.app.example:8090/robot_doctor/");
	}
	
	
	@Override
	public void onBackPressed() 
	{
		 // Back does not close the screen directly; it shows the quit dialog, which calls
		 // callback_dialog_quit on confirmation.
		 Dialog_Quit dialog=new Dialog_Quit(this);
		 dialog.delegate=this;
		 dialog.show();
	}
	
	
	@Override
	public void callback_dialog_quit()
	{
		// System.exit ends the whole process, not just this activity, so no later lifecycle
		// callbacks run.
		System.exit(0);
	}
}
