/*
 * Shows a test detail screen with a back button, a "新测试" button and a two-page JazzyViewPager with
 * a CircleIndicator under it. onCreate inflates the layout and calls initView, which wires both
 * buttons to onClick, sets the title from the launching intent's "title" extra, and then calls
 * setupJazziness. MainAdapter puts a Health_Test_Detail1 view on page 0 and a Health_Test_Detail2
 * view on page 1. It registers each page with mJazzy so the pager's transition effect can find it.
 */
package com.app.phoenix;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jazzyviewpager.JazzyViewPager;
import com.jazzyviewpager.OutlineContainer;

import me.relex.circleindicator.CircleIndicator;

public class Activity_Test_Detail extends BaseActivity
{
	//jazzy
	public JazzyViewPager mJazzy;
	public CircleIndicator indicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_detail);
		
		// Runs after setContentView, because every findViewById inside needs the inflated layout.
		initView();
	}

	private void initView()
	{
		//设置标题
		ImageButton back_bt = (ImageButton)findViewById(R.id.back_bt);
		back_bt.setOnClickListener(this);
		TextView titlebar_title_text = (TextView)findViewById(R.id.titlebar_title_text);
		Bundle bd = getIntent().getExtras();
		// With no extras, or a null or empty "title", the title keeps the text from the layout.
		if(bd != null)
		{
			String title = bd.getString("title");
			if(title != null && !title.isEmpty())
			{
				titlebar_title_text.setText(title);
			}
		}
		
		//新测试button
		Button right_bt = (Button)findViewById(R.id.right_bt);
		right_bt.setText("新测试");
		right_bt.setVisibility(View.VISIBLE);
		right_bt.setOnClickListener(this);
		
		//设置viewpager
		setupJazziness(JazzyViewPager.TransitionEffect.Standard);

	}
	
	private void setupJazziness(JazzyViewPager.TransitionEffect effect) {
		// mJazzy is assigned before setAdapter because MainAdapter calls setObjectForPosition and
		// findViewFromObject on it.
		mJazzy = (JazzyViewPager) findViewById(R.id.jazzy_pager);
		mJazzy.setTransitionEffect(effect);
		mJazzy.setAdapter(new MainAdapter());
		mJazzy.setPageMargin(0);
		indicator = (CircleIndicator)findViewById(R.id.indicator);
		// The indicator is attached after the adapter is set, so the pager it follows already has
		// its pages.
		indicator.setViewPager(mJazzy);
	}
	
	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.back_bt)//back
		{
			finish();
		}
		else if(v.getId() == R.id.right_bt)//new test
		{
			
		}
	}

	private class MainAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			View view = null;
			
			// Only position 0 gets Detail1. getCount is 2, so the other branch serves position 1.
			if(position == 0)
			{
				view = new Health_Test_Detail1(Activity_Test_Detail.this, null);
			}
			else
			{
				view = new Health_Test_Detail2(Activity_Test_Detail.this, null);
			}

			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Records the page under its position, so destroyItem and the transition effect can
            // look it up later.
            mJazzy.setObjectForPosition(view, position);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view found by position in mJazzy, not the object argument.
			container.removeView(mJazzy.findViewFromObject(position));
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// JazzyViewPager can wrap a page in an OutlineContainer; the page is then the
			// container's first child, so that child is compared with obj.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}
	}
}
