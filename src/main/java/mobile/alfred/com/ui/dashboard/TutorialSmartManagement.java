/*
 * Shows a swipeable tutorial page about saving money, with a fading page transition, a circle page
 * indicator and a bottom label that closes the tutorial. The pager gets its fragments from the
 * inner adapter, and the indicator follows the pager. A page-change listener switches the label
 * text by position. BACK moves back one page at a time and closes the tutorial on the first page.
 */
package mobile.alfred.com.ui.dashboard;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.viewpagerindicator.CirclePageIndicator;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

import unnamed.TutorialFragment;

/**
 * Class that shows a tutorial for smart management
 *
 */
public class TutorialSmartManagement extends FragmentActivity implements TutorialFragment.TutorialListener {
	private ViewPager pager;
	private CustomTextViewRegular skipButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Sets the layout and other stuff
		setContentView(R.layout.pager_tricks_tutorial);
		pager = (ViewPager) findViewById(R.id.pager);
		skipButton = (CustomTextViewRegular) findViewById(R.id.skip);
		
		// Tapping anywhere in the skip row, not just the label, finishes the activity.
		LinearLayout skipRL = (LinearLayout) findViewById(R.id.skipRL);
		skipRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		skipButton.setText(getResources().getString(R.string.close).toUpperCase());
	
		TutorialPagerAdapter adapter = new TutorialPagerAdapter(getSupportFragmentManager());
		
		//Set the transformer
		pager.setPageTransformer(true, new ViewPager.PageTransformer() {
			@SuppressLint("NewApi")
			public void transformPage(View page, float position) {
			    // Alpha is |(|position| − 1)|: a centred page (0) is opaque, at ±0.5 it is half
			    // transparent, and at ±1 it is fully transparent.
			    page.setAlpha(Math.abs(Math.abs(position) - 1));
			}
		});
		
		pager.setAdapter(adapter);
		
		//Set the "skip" text according to the page
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageSelected(int position) {
				// The label reads "got it" when position 1 is selected and "close" everywhere
				// else.
				if (position == 1) {
					skipButton.setText(getResources().getString(R.string.got_it).toUpperCase());
				} else {
					skipButton.setText(getResources().getString(R.string.close).toUpperCase());
				}
			}
		});
		
		//Set the circle indicator
		CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.titles);
		titleIndicator.setFillColor(Color.parseColor("#D5D5D5"));
		titleIndicator.setPageColor(Color.parseColor("#30F1F1F1"));
		
		// The indicator radius is scaled by screen density: 5 units on tablets and 3 on phones; at
		// density 2 that is 10 px and 6 px.
		float density = getResources().getDisplayMetrics().density;
		if (getResources().getBoolean(R.bool.isTablet)) { //Set for tablet
			titleIndicator.setRadius(5 * density);
		} else { //Set for smartphone
			titleIndicator.setRadius(3 * density);
		}

		titleIndicator.setViewPager(pager);
	}
	
	/**
	 * Called when the user hits "BACK"
	 */
	public void onBackPressed() {
		//Getting the current page
		int page = pager.getCurrentItem();
		// On the first page BACK leaves the tutorial; on any other page it moves back one page.
		if (page == 0) { //Exit from the tutorial
			finish();
		} else { //Go to previous page
			pager.setCurrentItem(pager.getCurrentItem() - 1);
		}
	}

	/**
	 * Fragment adapter used for the pager
	 *
	 */
	class TutorialPagerAdapter extends FragmentStatePagerAdapter {
		public TutorialPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}
		
		/**
		 * Returns the number of fragments
		 */
		@Override
		public int getCount() {
			// The count limits the positions the pager asks for, so getItem is only asked for
			// position 0.
			return 1;
		}
		
		/**
		 * Returns a new Fragment instance
		 */
		@Override
		public Fragment getItem(int i) {
			// These defaults would apply to a position the switch does not handle: image id 0 with
			// empty title and subtitle.
			int imageId = 0;
			String title = "";
			String subtitle = "";
			
			switch (i) {
				case 0: //First page
					imageId = R.drawable.tour_saving;
					title = "";
					subtitle = getResources().getString(R.string.tutorial_moneysaving);
					break;
			}
			
			// A new fragment instance is built on every request, from the chosen image and texts.
			return TutorialFragment.newInstance(imageId, title, subtitle);
		}
	}
}
