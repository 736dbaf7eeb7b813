/*
 * Provides a ScrollView that clears the focused child on every touch down and up. When flagged as
 * holding scrollable list views, it never intercepts touches, so inner lists keep their own
 * scrolling. In that mode it still feeds DOWN and CANCEL to its own onTouchEvent to keep its
 * scroll state consistent.
 */
package pt.elsif.mobilassist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {



	public VerticalScrollView(Context context) {
		super(context);
	}

	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private View mLastViewWithFocus;
	/**
	 * False by default, which keeps the standard ScrollView interception.
	 */
	boolean m_withscrollablelistviews = false; // CONTÉM LISTVIEWS QUE TÊM SCROLL?

	/**
	 * Indicar que tem Listviews scrollaveis
     */
	public void _setScrollableListviews(boolean b){
		m_withscrollablelistviews = b;
	}

	float startY = 0;


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// findFocus may return null; the catch absorbs the resulting exception.
		if(ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_UP) {
			View v = findFocus();
			try{
				v.clearFocus();
			}catch (Exception e){
				// nada
			}
		}

		if(!m_withscrollablelistviews){
			return super.onInterceptTouchEvent(ev);
		}

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Lets the ScrollView record the gesture start while returning false still routes
				// the event to the child.
				super.onTouchEvent(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_CANCEL:
				super.onTouchEvent(ev);
				break;
		}
		// Returning false in this mode means a MOVE is never taken away from a child list.
		return false;
	}

}
