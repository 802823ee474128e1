/*
 * Hosts the drawer content in a single-page ViewPager and keeps the parent from intercepting
 * gestures while a finger is on it. The adapter inflates the drawer layout for page 0; since
 * getCount returns 1, only that page is ever built.
 */
package com.jalmelor.lockscreen.lockscreen.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wallpaper.theme.privacy.camera.lock.screen.R;

public class SlidingDrawerViewPager extends ViewPager {

	public SlidingDrawerViewPager(Context context) {
		this(context, null);
	}

	public SlidingDrawerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(new DrawerPagerAdapter(getContext()));
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Claims the gesture on down and move so an enclosing scroller cannot intercept
				// it, then hands interception back on up or cancel.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
		}
		
		return super.dispatchTouchEvent(ev);
	}

	private class DrawerPagerAdapter extends PagerAdapter {
		private Context context;

		public DrawerPagerAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View pageView;
			if (position == 0) {
				// Inflated without a parent; it is attached by the addView below, which must
				// happen before it is returned.
				pageView = LayoutInflater.from(context).inflate(R.layout.layout_lock_screen_drawer_content, null);
				
			} else {
				// Other positions would get a guide image, but with a count of 1 only position 0
				// is requested.
				ImageView imageView = new ImageView(context);
				imageView.setImageResource(R.drawable.guide_wallpaper_daily);
				pageView = imageView;
			}

			container.addView(pageView);

			return pageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			
		}
	}
}
