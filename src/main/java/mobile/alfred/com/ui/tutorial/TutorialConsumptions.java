/*
 * Runs a three-page swipeable tutorial about energy and thermostat consumption, then closes
 * itself. onCreate wires a ViewPager to the inner adapter, which builds one WelcomeFragment per
 * page from a drawable, a title and a body string. A circle indicator and a page listener attach
 * to the same pager, and the listener swaps the skip label to "got it" on the last page. Tapping
 * the skip row, calling skip, or pressing back on the first page finishes the activity.
 */
package mobile.alfred.com.ui.tutorial;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.viewpagerindicator.CirclePageIndicator;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

import unnamed.WelcomeFragment;

public class TutorialConsumptions extends FragmentActivity implements WelcomeFragment.WelcomeListener {
    private PagerAdapter adapter;
    private ViewPager pager;
    private CustomTextViewRegular skipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pager_tricks_tutorial);

        pager = (ViewPager) findViewById(R.id.pager);
        skipButton = (CustomTextViewRegular) findViewById(R.id.skip);
        skipButton.setText(R.string.skip);
        ((LinearLayout) findViewById(R.id.skipRL)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        adapter = new ConsumptionPagerAdapter(getSupportFragmentManager());
        // Fades pages by their distance from the centre, with alpha equal to |(|position| - 1)|:
        // the centred page (0) is opaque, a half-swiped page (±0.5) sits at 0.5, and a page one
        // slot away (±1) is invisible.
        pager.setPageTransformer(true, new ViewPager.PageTransformer() {
            public void transformPage(View page, float position) {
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
                // Index 2 is the last page because getCount returns 3, so swiping back from it
                // restores the "skip" label.
                if (i == 2) {
                    skipButton.setText(R.string.got_it);
                } else {
                    skipButton.setText(R.string.skip);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.titles);
        indicator.setFillColor(Color.parseColor("#D5D5D5"));
        indicator.setPageColor(Color.parseColor("#30F1F1F1"));
        // The radius is set in pixels, so density scales it: at density 2.0 a phone gets 6 px and
        // a tablet 10 px.
        float dp = getResources().getDisplayMetrics().density;
        if (getResources().getBoolean(R.bool.isTablet)) {
            indicator.setRadius(5 * dp);
        } else {
            indicator.setRadius(3 * dp);
        }
        indicator.setViewPager(pager);
    }

    class ConsumptionPagerAdapter extends FragmentStatePagerAdapter {

        public ConsumptionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            String content = "";
            String title = "";
            int res = 0;
            // The pager only asks for indices 0 to 2. Any other index would fall through with
            // resource 0 and empty strings.
            switch (i) {
                case 0:
                    res = R.drawable.consumption_uno;
                    title = getString(R.string.monitor_energy_consumption);
                    content = getResources().getString(R.string.consumption_one);
                    break;
                case 1:
                    res = R.drawable.consumption_due;
                    title = getString(R.string.monitor_your_thermostat_usage);
                    content = getResources().getString(R.string.consumption_two);
                    break;
                case 2:
                    res = R.drawable.consumption_tre;
                    title = getString(R.string.mind_your_energy);
                    content = getResources().getString(R.string.consumption_three);
                    break;
            }

            return WelcomeFragment.newInstance(res, title, content);
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    public void skip(View view) {
        // Ends the tutorial the same way the skip row's listener does.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back moves one page left, for example from page 2 to page 1, and leaves the tutorial
        // only from the first page.
        if (pager.getCurrentItem() == 0) {
            finish();
        } else {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }
}
