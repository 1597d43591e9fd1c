/*
 * Serves a fixed list of already-inflated page views to a ViewPager. A page is added to the
 * container when the pager asks for it and removed when the pager drops it. The constructor wires
 * the close button of the last page once, so paging needs no further setup.
 */
package nortavio.ExeApp.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import nortavio.ExeApp.survey1.GuideActivity;
import nortavio.ExeApp.survey1.R;

/**
 * Pages of the intro pager. The enter button of the last page gets GuideActivity's listener,
 * which opens MainActivity.
 */
public class GuideAdapter extends PagerAdapter {

	/**
	 * Pages in display order; pager position i is pageViews.get(i).
	 */
	private final ArrayList<View> pageViews;

	/**
	 * Needs at least one page and a btn_close_guide inside the last one. An empty list makes
	 * get(-1) throw, and a missing button makes findViewById return null.
	 */
	public GuideAdapter(GuideActivity activity, ArrayList<View> pageViews) {
		this.pageViews = pageViews;
		pageViews.get(pageViews.size() - 1).findViewById(R.id.btn_close_guide)
				.setOnClickListener(activity.OnClickListener);
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page view is its own key, returned from instantiateItem, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = pageViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
