/*
 * Shows a three-page tutorial about recorded video clips and then opens the video history screen.
 * onCreate wires the pager to the inner adapter, which builds a WelcomeFragment per page from a
 * drawable, a title and body text. It also attaches a circle indicator and a listener that
 * relabels the skip button on the last page. Tapping skip, or pressing back on the first page,
 * goes through launchVideoHistory, which starts the history activity and closes this one.
 */
package mobile.alfred.com.ui.tutorial;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.ui.dashboard.VideoHistoryActivity;

import unnamed.WelcomeFragment;

public class TutorialVideoHistory extends FragmentActivity implements WelcomeFragment.WelcomeListener {

    private ViewPager pager;
    private CustomTextViewRegular skipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        pager = (ViewPager) findViewById(R.id.pager);

        skipButton = (CustomTextViewRegular) findViewById(R.id.skip);
        // Labels are upper-cased in code with the default locale, here and on every page change,
        // so the button text keeps one style.
        skipButton.setText(getResources().getString(R.string.skip).toUpperCase());
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchVideoHistory();
            }
        });

        VideoHistoryPagerAdapter adapter = new VideoHistoryPagerAdapter(getSupportFragmentManager());
        pager.setPageTransformer(true, new ViewPager.PageTransformer() {
            public void transformPage(View page, float position) {
                // Alpha is |(|position| - 1)|: 1 for the centred page, 0.5 halfway through a
                // swipe, and 0 for a page one slot away.
                page.setAlpha(Math.abs(Math.abs(position) - 1));
            }
        });
        pager.setAdapter(adapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 2 is the last of the three, so the button reads "got it" only there and
                // reverts to "skip" when the user swipes back.
                if (i == 2) {
                    skipButton.setText(getResources().getString(R.string.got_it).toUpperCase());
                } else {
                    skipButton.setText(getResources().getString(R.string.skip).toUpperCase());
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.titles);
        indicator.setFillColor(Color.parseColor("#D5D5D5"));
        indicator.setPageColor(Color.parseColor("#30F1F1F1"));
        // Density converts the radius to pixels: at density 3.0 a phone uses 9 px and a tablet 15
        // px.
        float dp = getResources().getDisplayMetrics().density;
        if (getResources().getBoolean(R.bool.isTablet) == true) {
            indicator.setRadius(5 * dp);
        } else {
            indicator.setRadius(3 * dp);
        }
        indicator.setViewPager(pager);


    }

    class VideoHistoryPagerAdapter extends FragmentStatePagerAdapter {

        public VideoHistoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {


            String content = "";
            String title = "";
            int res = 0;

            // Only indices 0 to 2 are requested because getCount is 3. Other values would yield
            // resource 0 and empty strings.
            switch (i) {
                case 0:
                    res = R.drawable.video_uno;
                    title = getString(R.string.record_for_free);
                    content = getResources().getString(R.string.video_one);
                    break;
                case 1:
                    res = R.drawable.video_due;
                    title = getString(R.string.save_your_clips);
                    content = getResources().getString(R.string.video_two);
                    break;
                case 2:
                    res = R.drawable.video_tre;
                    title = getString(R.string.totally_safe);
                    content = getResources().getString(R.string.video_three);
                    break;
            }

            return WelcomeFragment.newInstance(res, title, content);
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    @Override
    public void onBackPressed() {
        // On the first page, back leaves the tutorial the same way skip does, by opening the
        // history screen instead of just closing. On any other page it moves one page back.
        if (pager.getCurrentItem() == 0) {
            launchVideoHistory();
        } else {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    private void launchVideoHistory() {
        Intent i = new Intent(TutorialVideoHistory.this, VideoHistoryActivity.class);
        // FLAG_ACTIVITY_NO_HISTORY keeps the history activity off the back stack once the user
        // moves away from it. The following finish removes this tutorial, so back never returns to
        // it.
        i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(i);
        finish();
    }
}
