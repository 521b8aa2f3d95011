/*
 * Shows the JSON items in dataArray as swipeable Block_Base pages in a JazzyViewPager with a
 * circle page indicator. The constructor does not build the view, so setView must be called before
 * mJazzy and indicator are set. The adapter reads dataArray on demand, building each page from the
 * item at its position.
 */
package com.app.phoenix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jazzyviewpager.JazzyViewPager;
import com.jazzyviewpager.OutlineContainer;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;

public class Block_Layout extends FrameLayout {
    /**
     * The adapter's page count is this array's length; it starts empty.
     */
    public JSONArray dataArray = new JSONArray();
    public CircleIndicator indicator;
    public JazzyViewPager mJazzy;
    private Context context;

    public Block_Layout(Context _context, AttributeSet attrs) {
        super(_context, attrs);
        context = _context;
    }

    @SuppressLint("InflateParams")
    public void setView() {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.block_layout, null);

        setupJazziness(view, JazzyViewPager.TransitionEffect.Standard);

        LinearLayout content_layout = (LinearLayout) view.findViewById(R.id.content_layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.addView(content_layout, params);
    }

    private void setupJazziness(View view, JazzyViewPager.TransitionEffect effect) {
        mJazzy = (JazzyViewPager) view.findViewById(R.id.jazzy_pager);
        mJazzy.setTransitionEffect(effect);
        mJazzy.setAdapter(new MainAdapter());
        mJazzy.setPageMargin(0);
        mJazzy.needMeasure = true;

        indicator = (CircleIndicator) view.findViewById(R.id.indicator);
        indicator.setViewPager(mJazzy);
    }

    private class MainAdapter extends PagerAdapter {
        /**
         * Each new page is filled from the item at its position, added to the container, and
         * registered with mJazzy so that destroyItem can find it again by position.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Block_Base item = new Block_Base(context, null);
            // the hosting context is expected to handle block presses
            item.delegate = (Block_Base.Delegate) context;
            try {
                item.dataObject = dataArray.getJSONObject(position);
                item.setValue();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            container.addView(item, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mJazzy.setObjectForPosition(item, position);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            // Removes the view that instantiateItem registered for this position, looked up
            // through mJazzy instead of using obj.
            container.removeView(mJazzy.findViewFromObject(position));
        }

        @Override
        public int getCount() {
            return dataArray.length();
        }

        /**
         * JazzyViewPager can wrap a page in an OutlineContainer; in that case the page is the
         * container's first child, otherwise it must be the view itself.
         */
        @Override
        public boolean isViewFromObject(View view, Object obj) {
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == obj;
            } else {
                return view == obj;
            }
        }
    }
}
