/*
 * Shows a two-level list of eight illness categories, each holding three cases. Each case has a
 * command string at the same group and child index in a parallel list. The private adapter draws
 * group headers with an icon and an open or closed arrow, and draws plain text rows for cases.
 * Tapping a case opens Activity_Robot_Ill_Detail with the case label, its command and a start page
 * built from that command. Expanding one group collapses all the others. The right title button
 * opens Activity_Robot_Mine only after showLoginDialog returns true.
 */
package com.app.phoenix;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 
 * Robot doctor: expandable list of illness categories and their cases.
 *
 */
public class Activity_Robot extends BaseActivity
{
	private ExpandableListView list;
	private BaseExpandableListAdapter adapter;

	/**
	 * The group index matches the outer index of childList and cmdList and the index into
	 * iconIdArray.
	 */
	private ArrayList<String> proGroupArray;
	private ArrayList<ArrayList<String>> childList;
	/**
	 * Has the same shape as childList, so cmdList.get(g).get(c) is the command for the label at
	 * childList.get(g).get(c).
	 */
	private ArrayList<ArrayList<String>> cmdList;
	
	/**
	 * getGroupView indexes this by groupPosition, so it needs at least as many entries as there
	 * are groups.
	 */
	private int[] iconIdArray;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_robot);
		initView();
	}

	private void initView()
	{
		ImageButton back_bt=(ImageButton)findViewById(R.id.back_bt);
		back_bt.setOnClickListener(this);
		
		TextView titlebar_title_text=(TextView)findViewById(R.id.titlebar_title_text);
		
		Bundle bd=getIntent().getExtras();
		if(bd!=null)
		{
			String title=bd.getString("title");
			if(title!=null&&!title.isEmpty())
				titlebar_title_text.setText(title);
		}
		
		TextView tips_text=(TextView)findViewById(R.id.tips_text);
		// Falls back to the built-in greeting when the shared tips text is null or empty.
		if(GlobalInfo.robot_tips!=null&&!GlobalInfo.robot_tips.isEmpty())
			tips_text.setText(GlobalInfo.robot_tips);
		else
			tips_text.setText("欢迎使用机大夫");
		
		ImageButton right_img_bt=(ImageButton)findViewById(R.id.right_img_bt);
		right_img_bt.setOnClickListener(this);
		right_img_bt.setVisibility(View.VISIBLE);
		
		
		/*create expandableListView*/
		list = (ExpandableListView)findViewById(R.id.list);
		
		// There are eight slots, one per group added below; a ninth group without a ninth icon
		// would throw in getGroupView.
		iconIdArray = new int[8];
		iconIdArray[0] = R.drawable.glicon_1;
		iconIdArray[1] = R.drawable.glicon_2;
		iconIdArray[2] = R.drawable.glicon_3;
		iconIdArray[3] = R.drawable.glicon_4;
		iconIdArray[4] = R.drawable.glicon_5;
		iconIdArray[5] = R.drawable.glicon_6;
		iconIdArray[6] = R.drawable.glicon_7;
		iconIdArray[7] = R.drawable.glicon_8;
		
		/*first level array of items*/
		proGroupArray = new ArrayList<String>();
		proGroupArray.add("大人常见病"); 
		proGroupArray.add("急病"); 
		proGroupArray.add("小P孩");
		proGroupArray.add("孕产妇");
		proGroupArray.add("老人家"); 
		proGroupArray.add("工作狂");
		proGroupArray.add("女人窝");
		proGroupArray.add("纯爷们");
		
		/*second level a list of items*/
		childList = new ArrayList<ArrayList<String>>();
		
		/*command list*/
		cmdList=new ArrayList<ArrayList<String>>();
		
		/*sub item name*/
		ArrayList<String> temp_array = new ArrayList<String>();
		temp_array.add("大人感冒发烧");
		temp_array.add("咽炎");
		temp_array.add("口腔溃疡");
		// Each child block is followed by a command block added in the same order, which keeps
		// childList and cmdList aligned.
		childList.add(temp_array);
		
		ArrayList<String> cmd_array = new ArrayList<String>();
		cmd_array.add("get_robot_cases_adult_cold");
		cmd_array.add("get_robot_cases_adult_pharyngitis");
		cmd_array.add("get_robot_cases_adult_ulcer");
		cmdList.add(cmd_array);
		
		temp_array = new ArrayList<String>();
		temp_array.add("中风");
		temp_array.add("绞痛");
		temp_array.add("烫伤");
		childList.add(temp_array);
		
		cmd_array = new ArrayList<String>();
		cmd_array.add("get_robot_cases_acute_stroke");
		cmd_array.add("get_robot_cases_acute_angina");
		cmd_array.add("get_robot_cases_acute_scald");
		cmdList.add(cmd_array);
		
		temp_array = new ArrayList<String>();
		temp_array.add("婴幼儿感冒发烧");
		temp_array.add("腹泻");
		temp_array.add("疹子");
		childList.add(temp_array);
		
		cmd_array = new ArrayList<String>();
		cmd_array.add("get_robot_cases_child_cold");
		cmd_array.add("get_robot_cases_child_diarrhea");
		cmd_array.add("get_robot_cases_child_eruption");
		cmdList.add(cmd_array);
		
		temp_array = new ArrayList<String>();
		temp_array.add("如何坐月子");
		temp_array.add("孕妇保健");
		temp_array.add("准备生产与生产");
		childList.add(temp_array);
		
		cmd_array = new ArrayList<String>();
		cmd_array.add("get_robot_cases_maternal_yuezi");
		cmd_array.add("get_robot_cases_maternal_health");
		cmd_array.add("get_robot_cases_maternal_prepare");
		cmdList.add(cmd_array);
		
		temp_array = new ArrayList<String>();
		temp_array.add("高血压");
		temp_array.add("白内障");
		temp_array.add("骨质疏松");
		childList.add(temp_array);
		
		cmd_array = new ArrayList<String>();
		cmd_array.add("get_robot_cases_old_hypertension");
		cmd_array.add("get_robot_cases_old_cataract");
		cmd_array.add("get_robot_cases_old_osteoporosis");
		cmdList.add(cmd_array);
		
		temp_array = new ArrayList<String>();
		temp_array.add("腰间盘突出");
		temp_array.add("失眠");
		temp_array.add("胃病");
		childList.add(temp_array);
		
		cmd_array = new ArrayList<String>();
		cmd_array.add("get_robot_cases_ergomania_waist");
		cmd_array.add("get_robot_cases_ergomania_insomnia");
		cmd_array.add("get_robot_cases_ergomania_stomach");
		cmdList.add(cmd_array);
		
		temp_array = new ArrayList<String>();
		temp_array.add("月经不调");
		temp_array.add("宫颈糜烂");
		temp_array.add("青春痘");
		childList.add(temp_array);
		
		cmd_array = new ArrayList<String>();
		cmd_array.add("get_robot_cases_women_menoxenia");
		cmd_array.add("get_robot_cases_women_cervical");
		cmd_array.add("get_robot_cases_women_whelk");
		cmdList.add(cmd_array);
		
		temp_array = new ArrayList<String>();
		temp_array.add("喝酒");
		temp_array.add("口臭");
		temp_array.add("啤酒肚");
		childList.add(temp_array);
		
		cmd_array = new ArrayList<String>();
		cmd_array.add("get_robot_cases_man_drink");
		cmd_array.add("get_robot_cases_man_halitosis");
		cmd_array.add("get_robot_cases_man_belly");
		cmdList.add(cmd_array);
		
		/*create the adapter for the expandable listview*/
		adapter = new MyExpandableListAdapter(proGroupArray, childList);
		
		/*set list's adapter, used to fill data for it*/
		list.setAdapter(adapter);
		
		list.setCacheColorHint(Color.TRANSPARENT);
		// The default indicator is removed because getGroupView draws its own arrow on each
		// header.
		list.setGroupIndicator(null);
		list.setDivider(null);
		
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View clickedView, int groupPosition, int childPosition,
					long childId) {
				Intent intent = new Intent();
				intent.setClass(Activity_Robot.this, Activity_Robot_Ill_Detail.class);
				// For example, group 0 child 1 sends the second adult label as the title and
				// get_robot_cases_adult_pharyngitis as networkCmd. The start page is the
				// robot-doctor index address with ?cmd=get_robot_cases_adult_pharyngitis appended.
				intent.putExtra("title", childList.get(groupPosition).get(childPosition));
				intent.putExtra("networkCmd",cmdList.get(groupPosition).get(childPosition));
				intent.putExtra("startPage", "http://www.host.example:8090/robot_doctor/get_index"+"?cmd="+cmdList.get(groupPosition).get(childPosition));
				startActivity(intent);
				// Returning true marks the tap as handled.
				return true;
			}
		});

		// keep only one group expanded at a time
		list.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
								
				// Expanding group 3, for example, calls collapseGroup on 0 to 2 and 4 to 7, so at
				// most one group is open.
				int count = list.getExpandableListAdapter().getGroupCount();
				for(int i=0; i<count; i++)
				{
					if(groupPosition!=i)
					{
						list.collapseGroup(i);
					}
				}
			}
		});
	}

	public void onClick(View v) 
	{
		if (v.getId() == R.id.back_bt) {
			this.finish();
		}
		else if(v.getId() == R.id.right_img_bt){
			
			// The login check comes from BaseActivity; when it returns false, this screen stays
			// put.
			if(showLoginDialog()){
				Intent intent = new Intent();
				intent.setClass(this, Activity_Robot_Mine.class);
				startActivity(intent);
			}
			
		}
	}
	
	protected void onStart() {
		super.onStart();
	};

	private class MyExpandableListAdapter extends BaseExpandableListAdapter {
		
		/*group and child data*/
		private ArrayList<String> groupList;
		private ArrayList<ArrayList<String>> childList;

		MyExpandableListAdapter(ArrayList<String> groupList, ArrayList<ArrayList<String>> childList) {
			this.groupList = groupList; 
			this.childList = childList; 
		}

		/** 
		 * method
		 *    1.getChild
		 *    2.getChildId
		 *    3.getChildrenCount
		 *    4.getChildView
		 */
		/* get the data items of second level list ( passed parameters ) */
		public Object getChild(int groupPosition, int childPosition) {
			// A position outside the lists throws IndexOutOfBoundsException.
			return childList.get(groupPosition).get(childPosition);
		}

		/* get the data items of second level list Id (passed parameter )*/
		public long getChildId(int groupPosition, int childPosition) {
			// The id is the child's position within its group; the lists never change after
			// initView.
			return childPosition;   
		}

		/* get the number of second list, (groupPosition is the main directory subscript array)*/
		public int getChildrenCount(int groupPosition) {
			return childList.get(groupPosition).size();
		}

		/* get each item view of the second level list  (the return value is a layout object)*/
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {     
			// Each call builds a new container instead of reusing convertView. The inflated
			// item_layout is placed into it with full width and wrap-content height.
			RelativeLayout cotain = new RelativeLayout(Activity_Robot.this);
			
			View view = LayoutInflater.from(Activity_Robot.this).inflate(R.layout.listbody, null);
			LinearLayout layout = (LinearLayout)view.findViewById(R.id.item_layout);
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			cotain.addView(layout,lp);
			
			TextView body_text = (TextView)view.findViewById(R.id.body_text);
			// body_text is still looked up through the inflated view after item_layout has been
			// moved into the container.
			body_text.setText(childList.get(groupPosition).get(childPosition));

			return cotain;
		}

		/**
		 * Group methods
		 * 1.getGroup
		 * 2.getGroupCount
		 * 3.getGroupId
		 * 4.hasStableIds
		 * 5.getGroupView
		 * 6.isChildSelectable
		 */ 
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		public int getGroupCount() {
			return groupList.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		
		/* get the data items of head list*/
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
		{
			RelativeLayout cotain = new RelativeLayout(Activity_Robot.this);
			LayoutInflater layoutInflater = LayoutInflater.from(Activity_Robot.this);
			
			View view=null;
			
			// Groups 0, 2 and 5 use the listhead2 header layout; all other groups use listhead.
			if(groupPosition==2||groupPosition==0||groupPosition==5)
			{
				view = layoutInflater.inflate(R.layout.listhead2, null);
			}
			else
			{
				view = layoutInflater.inflate(R.layout.listhead, null);
			}
			
			LinearLayout layout = (LinearLayout)view.findViewById(R.id.item_layout);
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			cotain.addView(layout,lp);
			
			TextView head_text = (TextView)view.findViewById(R.id.head_text);
			// Reads the activity's proGroupArray directly, which is the same instance as
			// groupList.
			head_text.setText(proGroupArray.get(groupPosition));
			
			// The right-hand arrow is robot_arrow_on when expanded and robot_arrow when collapsed.
			// The left icon in both cases comes from iconIdArray.
			if(isExpanded)//expand state
			{
				Drawable drawable= getResources().getDrawable(R.drawable.robot_arrow_on);
				// This method is called to set the bounds of the Drawable
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
				
				Drawable icon = getResources().getDrawable(iconIdArray[groupPosition]);
				icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
				// setCompoundDrawables draws each drawable at its current bounds, which is why
				// both were first given their minimum width and height.
				head_text.setCompoundDrawables(icon, null, drawable, null);
			}
			else//shrink state
			{
				Drawable drawable= getResources().getDrawable(R.drawable.robot_arrow);
				// This method is called to set the bounds of the Drawable
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
				
				Drawable icon = getResources().getDrawable(iconIdArray[groupPosition]);
				icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
				head_text.setCompoundDrawables(icon, null, drawable, null);
			}
							
			return cotain;
		}

		/* ids are stable*/
		public boolean hasStableIds() {
			// Ids equal positions, and the lists are fixed once built, so an id always names the
			// same item.
			return true;
		}

		/* children are selectable*/
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Returning true keeps case rows enabled, so taps reach the child-click listener set
			// in initView.
			return true;
		}
		
	}

}
