/*
 * Shows a four-page swipeable introduction with a row of four indicator images, one per page, and
 * the focused background follows the selected page. initUI finds the pager and the indicators in
 * the layout, and initValue then inflates the pages, pairs each one with its indicator and
 * attaches the adapter, so initValue depends on initUI having run. The click listener records that
 * the guide was seen, passes the incoming "data" extra on to MainActivity and closes this screen.
 */
package nortavio.ExeApp.survey1;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import nortavio.ExeApp.adapter.GuideAdapter;
import nortavio.ExeApp.utils.SpUtils;

public class GuideActivity extends BaseActivity {

	/**
	 * Holds the live activity and is cleared in onDestroy only when it still points at this one,
	 * so a newer instance is not wiped.
	 */
	private static GuideActivity instance = null;
	
	private ArrayList<View> pageViews = new ArrayList<View>();
	private ImageView page1ImageView;
	private ImageView page2ImageView;
	private ImageView page3ImageView;
	private ImageView page4ImageView;
	GuideAdapter guideAdapter;
	private ImageView[] imageViews;
	LinearLayout viewPoints;
	private ViewPager viewPager;
	String data;
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		instance = this;
	     // initUI looks up its views in this layout, so the layout must be in place before those
	     // lookups run.
	     setContentView(R.layout.activity_guide);
	     super.onCreate(savedInstanceState);
	 }

	 @Override
	 protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
	     super.onDestroy();
	 }

	
	@Override
	public void initUI() {
		viewPoints = (LinearLayout) findViewById(R.id.viewGroup);
		viewPager = (ViewPager) findViewById(R.id.guidePages);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		page1ImageView = (ImageView) findViewById(R.id.page1ImageView);
		page2ImageView = (ImageView) findViewById(R.id.page2ImageView);
		page3ImageView = (ImageView) findViewById(R.id.page3ImageView);
		page4ImageView = (ImageView) findViewById(R.id.page4ImageView);
	}

	@Override
	public void initValue() {
		data =  getIntent().getStringExtra("data");
		LayoutInflater inflater = getLayoutInflater();
	        pageViews = new ArrayList<View>();
	        pageViews.add(inflater.inflate(R.layout.viewpager_page1 , null));
	        pageViews.add(inflater.inflate(R.layout.viewpager_page2 , null));
	        pageViews.add(inflater.inflate(R.layout.viewpager_page3 , null));
	        pageViews.add(inflater.inflate(R.layout.viewpager_page4 , null));

	        // The indicator array is sized from the four inflated pages. Slot i must hold the
	        // indicator for page i because onPageSelected compares the pager position with the
	        // slot index. Page 1 starts focused because the pager opens at position 0.
	        imageViews = new ImageView[pageViews.size()];
	        imageViews[0] = page1ImageView;
	        imageViews[0].setBackgroundResource(R.drawable.page_indicator_focused);
	        imageViews[1] = page2ImageView;
	        imageViews[2] = page3ImageView;
	        imageViews[3] = page4ImageView;
	        guideAdapter = new GuideAdapter(instance,pageViews);
	        viewPager.setAdapter(guideAdapter);
	}
	

	class GuidePageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Every indicator is reset and only the selected one is highlighted; for position 2,
			// slots 0, 1 and 3 get the plain background and slot 2 gets the focused one.
			for (int i = 0; i < imageViews.length; i++) {
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.page_indicator);
				} else {
					imageViews[position].setBackgroundResource(R.drawable.page_indicator_focused);
				}
			}
		}
	}
	
	   public View.OnClickListener OnClickListener = new View.OnClickListener() {
	         public void onClick(View v) {
	        	 setGuided();
	     		Intent mIntent = new Intent(GuideActivity.this, MainActivity.class);
	     		mIntent.putExtra("data", data);
	     		startActivity(mIntent);
	     		finish();
	         }
	       };

       private void setGuided() {
   		// Saves true under the "sp_guide" key through SpUtils before leaving.
   		SpUtils.setBooleanSp(instance, "sp_guide", true);
   	}
}
