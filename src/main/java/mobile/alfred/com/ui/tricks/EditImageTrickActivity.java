/*
 * Lets the user choose a picture for the current trick from a grid of 24 built-in drawables, with
 * the trick's present picture marked. The trick comes from the application's current object, and
 * its imgUrl is mapped to an index in the drawable list, which the adapter receives. Save returns
 * the imageUrl field to the caller as the "imageUrl" extra with RESULT_OK.
 */
package mobile.alfred.com.ui.tricks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.AdapterImageTrick;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;

import unnamed.Trick;

/**
 * The position of each drawable in imagesId must match the index the switch gives for the same
 * trick image.
 */
public class EditImageTrickActivity extends AppCompatActivity {

    /**
     * Public and never assigned within this class, so save returns whatever it holds at that time,
     * or null if it was never set.
     */
    public String imageUrl;

    /**
     * ButterKnife.bind fills these fields through EditImageTrickActivity_ViewBinding, which writes
     * to them directly, so they cannot be private.
     */
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.saveTrick)
    CustomButtonSemiBold saveTrick;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_choose_image);
        // Must come after setContentView, since binding looks the views up in that layout, and
        // before saveTrick is used.
        ButterKnife.bind(this);
        setupActionBar();
        saveTrick.setVisibility(View.VISIBLE);
        // The application's current object must be a Trick here; any other type fails the cast,
        // and null fails at getImgUrl.
        Trick trick = (Trick) ((GideonApplication) getApplication()).getCurrentObject();

        // The 24 ids run in the same order as the cases below: six widget images, then the room
        // images, then the weather images.
        ArrayList<Integer> imagesId = new ArrayList<Integer>();
        imagesId.add(R.drawable.widget_wand);
        imagesId.add(R.drawable.widget_comingback);
        imagesId.add(R.drawable.widget_goingout);
        imagesId.add(R.drawable.widget_showering);
        imagesId.add(R.drawable.widget_goodmorning);
        imagesId.add(R.drawable.widget_goodnight);
        imagesId.add(R.drawable.activity_balcony);
        imagesId.add(R.drawable.activity_entryway);
        imagesId.add(R.drawable.activity_garage);
        imagesId.add(R.drawable.activity_garden);
        imagesId.add(R.drawable.activity_hallway);
        imagesId.add(R.drawable.activity_kitchen);
        imagesId.add(R.drawable.activity_livingroom);
        imagesId.add(R.drawable.activity_office);
        imagesId.add(R.drawable.activity_basement);
        imagesId.add(R.drawable.activity_bathroom);
        imagesId.add(R.drawable.activity_bedroom);
        imagesId.add(R.drawable.activity_other);
        imagesId.add(R.drawable.activity_clouds);
        imagesId.add(R.drawable.activity_clear);
        imagesId.add(R.drawable.activity_drizzle);
        imagesId.add(R.drawable.activity_rain);
        imagesId.add(R.drawable.activity_snow);
        imagesId.add(R.drawable.activity_thunderstorm);

        // Stays -1, meaning no picture is marked, when imgUrl is null or matches no case. Matching
        // uses String.equals, so it is case-sensitive; "Trick/Garage" gives 8, which is
        // activity_garage.
        int selectedId = -1;
        if(trick.getImgUrl() != null) {
            switch (trick.getImgUrl()) {
                case "Trick/Wand":
                    selectedId = 0;
                    break;
                case "Trick/ComingBack":
                    selectedId = 1;

                    break;

                case "Trick/GoingOut":
                    selectedId = 2;

                    break;

                case "Trick/Showering":
                    selectedId = 3;

                    break;

                case "Trick/GoodMorning":
                    selectedId = 4;

                    break;

                case "Trick/GoodNight":
                    selectedId = 5;

                    break;

                case "Trick/Balcony":
                    selectedId = 6;

                    break;

                case "Trick/Entryway":
                    selectedId = 7;

                    break;

                case "Trick/Garage":
                    selectedId = 8;

                    break;

                case "Trick/Garden":
                    selectedId = 9;

                    break;

                case "Trick/Hallway":
                    selectedId = 10;
                    break;

                case "Trick/Kitchen":
                    selectedId = 11;
                    break;

                case "Trick/LivingRoom":
                    selectedId = 12;
                    break;

                case "Trick/Office":
                    selectedId = 13;
                    break;

                case "Trick/Basement":
                    selectedId = 14;
                    break;

                case "Trick/Bathroom":
                    selectedId = 15;
                    break;

                case "Trick/Bedroom":
                    selectedId = 16;
                    break;

                case "Trick/Other":
                    selectedId = 17;
                    break;

                case "Trick/Clouds":
                    selectedId = 18;
                    break;

                case "Trick/Clear":
                    selectedId = 19;
                    break;

                case "Trick/Drizzle":
                    selectedId = 20;
                    break;

                case "Trick/Rain":
                    selectedId = 21;
                    break;

                case "Trick/Snow":
                    selectedId = 22;
                    break;

                case "Trick/Thunderstorm":
                    selectedId = 23;
                    break;
            }
        }

        // The adapter gets the drawable ids and the marked index.
        AdapterImageTrick adapter = new AdapterImageTrick(EditImageTrickActivity.this, imagesId, selectedId);
        recyclerView.setAdapter(adapter);
        // Three columns in the grid.
        GridLayoutManager lm = new GridLayoutManager(EditImageTrickActivity.this, 3);
        recyclerView.setLayoutManager(lm);

        saveTrick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller reads the choice from the "imageUrl" extra of this result.
                Intent intent = new Intent();
                intent.putExtra("imageUrl", imageUrl);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Same custom action bar as the other screens, titled with choose_image; the back arrow calls
     * onBackPressed, which closes the screen without setting a result.
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_with_backarrow);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        ActionBar ab = getSupportActionBar();

        CustomTextViewSemiBold titleText = (CustomTextViewSemiBold) ab.getCustomView().findViewById(android.support.v4.R.id.title);
        titleText.setText(R.string.choose_image);
        ImageView back = (ImageView) ab.getCustomView().findViewById(R.id.back);
        ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }


}
