/*
 * Shows one trick template held by the application object: its name in a custom action bar, a
 * horizontal strip of icons for its conditions and actions, a description with capitalised
 * keywords coloured, its short description, and the device types it works with. The add button
 * turns the template JSON into a Trick, stores it on the application object and opens
 * TricksActivity with the "template" extra under request code 333. When that screen comes back
 * with RESULT_OK, this activity also returns RESULT_OK and finishes. A JSONException while parsing
 * stops the icon list at that point, or makes the add button do nothing.
 */
package mobile.alfred.com.ui.tricks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.TrickIconsTemplateAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.TrickTemplateUtils;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Trick;
import unnamed.TrickAction;
import unnamed.TrickCondition2;
import unnamed.TrickTemplate;

public class TemplateDetailActivity extends AppCompatActivity {

    /**
     * Holds this activity so the anonymous click listeners can reach it, since inside them "this"
     * is the listener.
     */
    private TemplateDetailActivity activity;

    @BindView(R.id.trickUses)
    LinearLayout trickUses;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.description)
    CustomTextViewBold description;
    @BindView(R.id.shortDescription)
    CustomTextViewBold shortDescription;
    @BindView(R.id.addTemplate)
    CustomButtonBold addTemplate;
    @BindView(R.id.types)
    CustomTextViewBold types;

    /**
     * Drawable ids filled by TrickTemplateUtils.manageImages in loadTrickImages, in
     * condition-then-action order, and then handed to the icon adapter.
     */
    private ArrayList<Integer> imageIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_detail);

        activity = this;
        ButterKnife.bind(activity);

        // The template must already be stored on the application object before this activity
        // starts, because it is read here and dereferenced with no null check.
        final TrickTemplate trickTemplate = (TrickTemplate) ((GideonApplication) getApplication()).getTrickTemplate();
        Log.e("trickTemplate", "" + trickTemplate);
        setupActionBar(trickTemplate.getName());

        loadTrickImages(trickTemplate);

        // Keywords are coloured before translation, so the capital-word pattern runs on the
        // template's own text; the font tags then pass through translate.
        String text = highlightKeywords(trickTemplate.getDescription());
        text = TrickTemplateUtils.translate(activity, text);
        // Html.fromHtml treats a raw newline as plain whitespace, so line breaks must become <br>
        // tags to survive.
        text = text.replace("\n", "<br>");
        description.setText(Html.fromHtml(text));

        shortDescription.setText(trickTemplate.getShortDescription());

        addTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String template = trickTemplate.getTemplate();
                MyParser parser = new MyParser();
                try {
                    // The JSON is parsed again on each click, so each tap gives TricksActivity a
                    // new Trick object through the application object rather than through the
                    // Intent.
                    Trick trick = parser.getTrickFromJsonObject(new JSONObject(template));

                    Intent intent = new Intent(activity, TricksActivity.class);
                    intent.putExtra("template", true);
                    ((GideonApplication)activity.getApplication()).setTrick(trick);
                    // Request code 333 must match the check in onActivityResult, or the result
                    // will not close this screen.
                    activity.startActivityForResult(intent, 333);
                } catch (JSONException e) { }
            }
        });

        try {
            // The compatible products field is a JSON array of device type names. Each name is
            // translated and prefixed with "- ", and the lines are joined with "\n" and no
            // trailing newline. For example, two entries give "- A\n- B". An empty array hides the
            // whole uses section.
            JSONArray compatibleProducts = new JSONArray(trickTemplate.getCompatibleProducts());

            if (compatibleProducts.length() != 0) {

                String listTypes = "";
                for (int i = 0; i < compatibleProducts.length(); i ++) {

                    listTypes += "- " + DeviceType.getTranslatedNameDeviceType(activity, compatibleProducts.getString(i));
                    if (i != compatibleProducts.length() - 1) {
                        listTypes += "\n";
                    }

                }
                types.setText(listTypes);
            } else {
                trickUses.setVisibility(View.GONE);
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Wraps every whole word of two or more capital letters in a coloured font tag. "ONLY IF" is
     * first joined into "ONLYIF" so that it is coloured as one token. For example, "turn on IF
     * dark" becomes "turn on <font color = #50E3C2>IF</font> dark". Single capitals such as "A"
     * and mixed-case words such as "If" are left alone. quoteReplacement keeps any $ or \ in the
     * tag text from being read as group references.
     */
    private String highlightKeywords(String body) {
        body = body.replace("ONLY IF", "ONLYIF");
        Pattern p = Pattern.compile("\\b[A-Z]{2,}\\b");
        Matcher m = p.matcher(body);
        // The matcher scans the original text, and each match is coloured once, in place.
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String wholeCapsWord = m.group();
            m.appendReplacement(sb, Matcher.quoteReplacement("<font color = #50E3C2>" + wholeCapsWord + "</font>"));
        }
        m.appendTail(sb);
        body = sb.toString();

        return body;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the request started by the add button closes this screen;
        // any other result leaves it open.
        if (resultCode == RESULT_OK
                && requestCode == 333) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Parses the template a second time to collect icon ids. Each condition is passed to
     * manageImages with a null action, and each action with a null condition. The adapter is set
     * up even if parsing failed, so the strip can be empty.
     */
    private void loadTrickImages(TrickTemplate trickTemplate) {

        try {
            MyParser parser = new MyParser();
            Trick trick = parser.getTrickFromJsonObject(new JSONObject(trickTemplate.getTemplate()));

            for (TrickCondition2 condition : trick.getConditions()) {
                TrickTemplateUtils.manageImages(imageIds, null, condition);
            }

            for (TrickAction action : trick.getActions()) {
                TrickTemplateUtils.manageImages(imageIds, action, null);
            }

        } catch (JSONException e) {}

        TrickIconsTemplateAdapter adapter = new TrickIconsTemplateAdapter(null, imageIds, null);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Replaces the default bar with a layout that has a back arrow. The back arrow finishes
     * without setting a result, and the title view inside that custom layout shows the template
     * name.
     */
    private void setupActionBar(String templateName) {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_with_backarrow);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));

        ImageView back = (ImageView) actionBar.getCustomView().findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        CustomTextViewSemiBold title = (CustomTextViewSemiBold) actionBar.getCustomView().findViewById(android.support.v4.R.id.title);
        title.setText(templateName);
    }
}
