/*
 * ViewPager whose touch swiping is controlled by a flag. While pagingEnabled is true, both touch
 * hooks return false and swipes are ignored; setting it to false hands touches to ViewPager's
 * normal handling.
 */
package com.quavorio.musiclife.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomScrollViewPager extends ViewPager {

	/**
	 * Starts true, so swiping is off until setPagingEnabled(false) is called.
	 */
	private boolean pagingEnabled = true;

	public CustomScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!pagingEnabled) {
			return super.onInterceptTouchEvent(ev);
		} else {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pagingEnabled) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }
    
    public void setPagingEnabled(boolean pagingEnabled) {
		this.pagingEnabled = pagingEnabled;
	}
    
}
