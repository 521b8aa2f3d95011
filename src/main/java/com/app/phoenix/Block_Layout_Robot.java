/*
 * Shows four Block_Item_Robot_Status cards as swipeable pages in a JazzyViewPager with a circle
 * indicator, built in the constructor. This view is the delegate of every card and passes each
 * card tap on to its own delegate, so a host only needs to listen here.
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

public class Block_Layout_Robot extends FrameLayout implements Block_Item_Robot_Status.Delegate {

    private Context context;
    public CircleIndicator indicator;
    public JazzyViewPager mJazzy;
    /**
     * Receives every card tap forwarded by callBack_ItemPressed and may stay null.
     */
    public Delegate delegate;

    public interface Delegate {
        void callBack_ItemPressed();
    }

    public Block_Layout_Robot(Context _context, AttributeSet attrs) {
        super(_context, attrs);
        context = _context;
        setView(_context);
    }

    @SuppressLint("InflateParams")
    private void setView(Context _context) {
        LayoutInflater mInflater = LayoutInflater.from(_context);
        View view = mInflater.inflate(R.layout.block_layout_robot, null);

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
         * The page position picks the status, so position 2 gives setStatus(2), and the % 4 keeps
         * any position inside the four styled states. The page is registered with mJazzy so that
         * destroyItem can find it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Block_Item_Robot_Status item = new Block_Item_Robot_Status(context, null);
            item.setStatus(position % 4);
            item.delegate = Block_Layout_Robot.this;
            container.addView(item, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mJazzy.setObjectForPosition(item, position);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            container.removeView(mJazzy.findViewFromObject(position));
        }

        /**
         * Fixed at four pages, one for each status that setStatus styles.
         */
        @Override
        public int getCount() {
            return 4;
        }

        /**
         * A page wrapped in an OutlineContainer is matched through its first child; otherwise the
         * view must be the page itself.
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

    /**
     * Called by each card when it is tapped; a null delegate drops the tap.
     */
    @Override
    public void callBack_ItemPressed() {
        if (delegate != null) {
            delegate.callBack_ItemPressed();
        }
    }
}
