/*
 * Wraps both touch entry points of ViewPager in a catch of IllegalArgumentException. The exception
 * is logged and the event is reported as unhandled, so a bad pointer index costs one event instead
 * of a crash.
 */
package cz.syrerio.app.view.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import timber.log.Timber;

/**
 * ViewPager that ignores the "pointerIndex out of range" IllegalArgumentException thrown by
 * multi-touch gestures on zoomable pages.
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Timber.e(e);
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Timber.e(e);
            return false;
        }
    }
}
