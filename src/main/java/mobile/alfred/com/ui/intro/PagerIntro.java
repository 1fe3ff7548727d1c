/*
 * Shows a three-page swipeable introduction with a circle page indicator, a fade between pages,
 * and a skip control that opens ChooseLogInSignUp. Each page is a WelcomeFragment built from an
 * image, a heading and a text chosen by position. Selecting the last page changes the skip label
 * to enter. Back steps to the previous page or, on the first page, sends the user to the launcher
 * home screen.
 */
package mobile.alfred.com.ui.intro;

import android.content.Intent;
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
import mobile.alfred.com.ui.login.ChooseLogInSignUp;

import unnamed.WelcomeFragment;

public class PagerIntro extends FragmentActivity  implements WelcomeFragment.WelcomeListener {


    private ViewPager pager;
    /**
     * Self-reference so the click listener and the adapter can use the activity for intents and
     * resource lookups.
     */
    private PagerIntro activity;
    private CustomTextViewRegular skipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        activity = this;

        LinearLayout skipRL = (LinearLayout) findViewById(R.id.skipRL);

        // Opens the login/sign-up choice on top of the intro. This activity is not finished, so
        // back from there returns to the intro.
        skipRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, ChooseLogInSignUp.class);
                startActivity(i);
            }
        });

        pager = (ViewPager)findViewById(R.id.pager);
        skipButton = (CustomTextViewRegular)findViewById(R.id.skip);
        IntroPagerAdapter adapter = new IntroPagerAdapter(getSupportFragmentManager());



        ViewPager.PageTransformer pageTransformer = new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Alpha is 1 for the centred page (position 0), 0.5 halfway (±0.5) and 0 when a
                // page is a full width away (±1), so pages cross-fade while swiping.
                float alphaValue = Math.abs(Math.abs(position) - 1f);
                page.setAlpha(alphaValue);
            }
        };

        // true draws the pages in reverse order. The transformer runs on each visible page as the
        // pager scrolls.
        pager.setPageTransformer(true, pageTransformer);

        pager.setAdapter(adapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 2 is the last of the three, so its label reads enter and all others read
                // skip. The label changes when a page is selected, not during a drag.
                if(position == 2)
                {
                    skipButton.setText(getResources().getString(R.string.enter).toUpperCase());
                }
                else
                {
                    skipButton.setText(getResources().getString(R.string.skip).toUpperCase());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        CirclePageIndicator indicator = (CirclePageIndicator)
                findViewById(R.id.titles);

        indicator.setFillColor(Color.parseColor("#D5D5D5"));
        indicator.setPageColor(Color.parseColor("#30F1F1F1"));
        final float density = getResources().getDisplayMetrics().density;

        // The dot radius scales with screen density. At density 2, a tablet gets 10 px dots and a
        // phone 6 px.
        if (PagerIntro.this.getResources().getBoolean(R.bool.isTablet)) {
            indicator.setRadius(5 * density);
        }
        else
        {
            indicator.setRadius(3 * density);
        }

        indicator.setViewPager(pager);

    }

    class IntroPagerAdapter extends FragmentStatePagerAdapter {
        public IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // These defaults (no image, empty strings) apply only to positions outside 0–2, which
            // getCount keeps the pager from asking for.
            int image = 0;
            String id = "";
            String text = "";

            switch (position)
            {
                case 0:
                    image = R.drawable.intro_uno;
                    id = activity.getString(R.string.connect_your_home);
                    text = activity.getResources().getString(R.string.intro_one);
                    break;
                case 1:
                    image = R.drawable.intro_tre;
                    id = activity.getString(R.string.artificial_intelligence);
                    text = activity.getResources().getString(R.string.intro_three);
                    break;
                case 2:
                    image = R.drawable.intro_quattro;
                    id = activity.getString(R.string.multiusers);
                    text = activity.getResources().getString(R.string.intro_four);

            }

            return WelcomeFragment.newInstance(image, id, text);
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem and the last-page check in onPageSelected.
            return 3;
        }


    }

    /**
     * On page 0, this launches the home screen in a new task instead of finishing, so the intro
     * stays in its task. On other pages it steps back one page.
     */
    @Override
    public void onBackPressed() {

        if(pager.getCurrentItem() == 0)
        {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
        else
        {
            pager.setCurrentItem(pager.getCurrentItem()-1);
        }

    }
}
