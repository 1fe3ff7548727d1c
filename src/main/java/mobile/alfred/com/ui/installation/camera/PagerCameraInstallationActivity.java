/*
 * Runs the camera installation flow as a four-page pager whose pages change here only through
 * setCurrentItem, since paging is disabled. onCreate reads brand, ip and the two ids from the
 * launching intent into public fields, and picks the start page from the brand. The activity
 * implements the listener interfaces of the page fragments and offers goToPageOne,
 * setActionBarTitle and updateFragment as public methods. Both the custom back image and the home
 * item go through the per-page onBackPressed.
 */
package mobile.alfred.com.ui.installation.camera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomViewPager;
import mobile.alfred.com.alfredmobile.util.Log;

import unnamed.CameraIpAddressFragment;
import unnamed.InsteonMotorolaIpAddressFragment;
import unnamed.CameraManufacturerFragment;
import unnamed.LogFragment;

public class PagerCameraInstallationActivity extends AppCompatActivity implements CameraIpAddressFragment.CameraFragmentListener, InsteonMotorolaIpAddressFragment.OnIpAddressListener, CameraManufacturerFragment.OnManufacturerListener, LogFragment.LogListener {

    private CustomViewPager pager;
    /**
     * Filled from the launching intent in onCreate. brand must be present, because it is compared
     * without a null check.
     */
    public String brand, ip,additionalId,proprietaryId;

    /**
     * Set by the adapter when it builds page 1 and null before that.
     */
    private LogFragment logFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager_camera_installation);

        setupActionBar();

        pager = (CustomViewPager) findViewById(R.id.pager);
        // Paging is turned off, so the user cannot swipe to a page; each page change in this class
        // is an explicit setCurrentItem call.
        pager.setPagingEnabled(false);
        StepPagerAdapter adapter = new StepPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        Intent intent = getIntent();

        brand = intent.getStringExtra("brand");
        ip = intent.getStringExtra("ip");
        additionalId = intent.getStringExtra("additional_id");
        proprietaryId = intent.getStringExtra("proprietary_id");

        Log.d("brandpagercamera",brand);

        // Insteon and Motorola start at page 2 (InsteonMotorolaIpAddressFragment); every other brand
        // starts at page 3 (CameraIpAddressFragment). Pages 0 and 1 are reached only through
        // goToPageOne or back.
        if(brand.equalsIgnoreCase("Insteon") || brand.equalsIgnoreCase("Motorola")) {
            pager.setCurrentItem(2,false);
            Log.d("vado a 2",brand);
        }
        else
        {
            Log.d("vado a 3",brand);
            pager.setCurrentItem(3,false);

        }
    }

    private void setupActionBar()
    {
        getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_scenario);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        final ActionBar mActionBar = getSupportActionBar();
        CustomTextViewSemiBold titleTV = (CustomTextViewSemiBold) mActionBar.getCustomView().findViewById(android.support.v4.R.id.title);
        final CustomTextViewItalic rightTV = (CustomTextViewItalic) mActionBar.getCustomView().findViewById(R.id.textRight);
        rightTV.setVisibility(View.INVISIBLE);
        ImageView backIV = (ImageView) mActionBar.getCustomView().findViewById(R.id.back);

        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("PREMUTO","GO BACK");
                onBackPressed();
            }
        });

        titleTV.setText(getResources().getString(R.string.camera_installation));
    }

    /**
     * Returns the same brand value as the public field, read from the launching intent.
     */
    public String getBrand()
    {
        return brand;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The home item goes through onBackPressed, so it follows the same per-page rules
                // as the back key.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back is handled per page: page 0 finishes, page 1 returns to page 0, page 2 reports
     * RESULT_CANCELED with "back"=true and finishes, and page 3 uses the default behaviour.
     */
    @Override
    public void onBackPressed() {
        switch (pager.getCurrentItem()) {
            case 0:
                finish();
                break;

            case 1:
                pager.setCurrentItem(0);
                break;

            case 2:
                Intent intent = new Intent();
                intent.putExtra("back",true);
                setResult(RESULT_CANCELED,intent);
                finish();
                break;

            default:
                super.onBackPressed();
                break;
        }
    }

    /**
     * Builds pages on demand by position. Because this is a FragmentStatePagerAdapter, a page that
     * was dropped is rebuilt by calling getItem again, which creates a new fragment.
     */
    class StepPagerAdapter extends FragmentStatePagerAdapter {
        public StepPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {

                case 0:
                    return new CameraManufacturerFragment();

                case 1:
                    // Each time page 1 is rebuilt, the new instance replaces the stored one, so
                    // updateFragment targets the most recently created LogFragment.
                    logFragment = new LogFragment();
                    return logFragment;
                case 2:
                    return new InsteonMotorolaIpAddressFragment();

                case 3:
                    return new CameraIpAddressFragment();

            }

            // Positions outside 0–3 fall back to InsteonMotorolaIpAddressFragment; getCount keeps the
            // pager from asking for them.
            return new InsteonMotorolaIpAddressFragment();
        }

        @Override
        public int getCount() {
            // Fixed at four pages; positions 0–3 match the cases above and the page numbers used
            // in onCreate and onBackPressed.
            return 4;
        }
    }

    /**
     * Moves to the log page. Back from there returns to page 0.
     */
    public void goToPageOne() {
        pager.setCurrentItem(1);
    }

    public void setActionBarTitle(String title)
    {
        // Sets the action bar's own title, not the custom view's title text that setupActionBar
        // fills.
        getSupportActionBar().setTitle(title);
    }

    /**
     * Passes the text to LogFragment.appendMessage only when the log page exists; while
     * logFragment is null the message is dropped.
     */
    public void updateFragment(String message) {
        if(logFragment != null) {
            logFragment.appendMessage(message);
        }
    }
}
