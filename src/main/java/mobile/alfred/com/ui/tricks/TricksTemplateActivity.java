/*
 * Lists trick templates in a vertically scrolling list that loads more pages as the user reaches
 * the bottom, and lets the user narrow the list by picking tags from an autocomplete field in a
 * slide-in filter panel. Background tasks call back into addTemplates, hideProgress, showLoadError
 * and setAllTags to deliver their results. Tags move between the shared allTags pool and
 * selectedTags: choosing one removes it from the pool and starts a search, while removing one
 * returns it and either searches again or restores the default list. Every reset of the templates
 * list puts a blank entry at index 0 before any content. Tapping a template opens its detail
 * screen, and a successful result there closes this screen with RESULT_OK.
 */
package mobile.alfred.com.ui.tricks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.TrickTagAdapter;
import mobile.alfred.com.alfredmobile.adapter.TrickTemplateAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.custom.TrickTemplateTag.StringPresenter;
import mobile.alfred.com.alfredmobile.util.Utils;

import unnamed.TagAutocomplete;
import unnamed.TagAutocompleteCallback;
import unnamed.TrickTemplate;
import unnamed.LoadTemplatePageTask;
import unnamed.GetTagListTask;
import unnamed.SearchTemplateTask;

public class TricksTemplateActivity extends AppCompatActivity {

    /**
     * Static, so the tag pool outlives this activity and onCreate fetches tags only while it is
     * still null. Selecting a tag removes it from this list, so originalTags keeps a copy to put
     * it back.
     */
    public static ArrayList<String> allTags;
    public TrickTemplateAdapter templateAdapter;
    /**
     * Backing list for templateAdapter. After a fresh load or tag search it holds a blank entry at
     * index 0 and an entry with id "template_list" at index 1, ahead of the fetched templates.
     */
    public ArrayList<TrickTemplate> templates;
    public ArrayList<String> selectedTags;
    /**
     * Template set shown when the filter is cleared; showDefaultTemplates places it after the
     * blank entry at index 0.
     */
    public ArrayList<TrickTemplate> defaultTemplates = new ArrayList<>();
    /**
     * While true, reaching the bottom of the list does not request another page.
     */
    public boolean isFilterActive;
    /**
     * Set when a next-page request starts, so repeated scroll events at the bottom don't start a
     * second request for the same page.
     */
    public boolean isLoadingMore;
    public LinearLayoutManager templateLayoutManager;
    /**
     * Page number passed to LoadTemplatePageTask, starting at 0 and incremented before each
     * next-page request; the value -1 stops further paging.
     */
    public int page = 0;
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;
    @BindView(R.id.progressMore)
    public LinearLayout progressMore;
    @BindView(R.id.loadingTemplates)
    RelativeLayout loadingTemplates;
    @BindView(R.id.noTemplates)
    LinearLayout noTemplates;

    @BindView(R.id.auto_text_complete)
    CustomEditTextRegular autoTextComplete;
    @BindView(R.id.selectedTags)
    RecyclerView recyclerViewSelectedTags;

    @BindView(R.id.RLfilter)
    LinearLayout rLfilter;
    private TrickTagAdapter tagAdapter;
    private TricksTemplateActivity activity;
    private ImageView searchIcon;
    /**
     * True while the filter panel is open; both the search icon and the back key toggle it.
     */
    private boolean isSearchOpen;
    private ProgressDialog progressDialog;
    /**
     * Copy of the full tag pool taken when tags become available, used to restore allTags after
     * selections have removed entries.
     */
    private ArrayList<String> originalTags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tricks_template);
        activity = this;
        ButterKnife.bind(activity);
        setupActionBar();
        // The placeholder entries are seeded before the adapter is built, so the first page
        // appended by addTemplates lands after index 1.
        templates = new ArrayList<>();
        templates.add(0, new TrickTemplate());
        templates.add(1, new TrickTemplate().setId("template_list"));
        templateAdapter = new TrickTemplateAdapter(this, templates);
        recyclerView.setHasFixedSize(true);
        templateLayoutManager = new LinearLayoutManager(activity);
        templateLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(templateLayoutManager);
        recyclerView.setAdapter(templateAdapter);
        // Page 0 loads in the background and its results arrive through addTemplates.
        new LoadTemplatePageTask(this, page).execute();
        // The first creation in the process fetches tags, which then arrive through setAllTags.
        // Later creations reuse the static pool, so the search icon and autocomplete are set up
        // here at once.
        if (allTags == null) {
            allTags = new ArrayList<>();
            new GetTagListTask(this).execute();
        } else {
            originalTags.addAll(allTags);
            searchIcon.setVisibility(View.VISIBLE);
            setupTagSearch();

        }
        setupSelectedTags();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load the next page once the list can no longer scroll down
                if (!isFilterActive && !isLoadingMore && page != -1) {
                    if (!recyclerView.canScrollVertically(1)) {
                        // The page is advanced before the request is made, so the retry action in
                        // showLoadError asks for this same page again.
                        page++;
                        progressMore.setVisibility(View.VISIBLE);
                        isLoadingMore = true;
                        new LoadTemplatePageTask(activity, page).execute();
                    }
                }
            }
        });

    }


    /**
     * Resets the list to its two placeholder entries and requests the templates matching the
     * selected tags, joined with "#". Callers invoke it only when at least one tag is selected,
     * because an empty join would make substring(0, -1) throw.
     */
    public void searchByTags() {
        templates.clear();
        templates.add(0, new TrickTemplate());
        templates.add(1, new TrickTemplate().setId("template_list"));
        templateAdapter.notifyDataSetChanged();
        loadingTemplates.setVisibility(View.VISIBLE);
        String tags = "";
        for (String tag : selectedTags) {
            tags += tag;
            tags += "#";
        }
        // Drops the trailing separator: for selectedTags ["lights", "door"] the loop builds
        // "lights#door#", and this line leaves "lights#door".
        tags = tags.substring(0, tags.length() - 1);
        noTemplates.setVisibility(View.GONE);
        new SearchTemplateTask(activity, tags).execute();
        autoTextComplete.clearFocus();
        Utils.hideKeyboard(activity);
    }

    /**
     * Builds the horizontal strip of chosen tags. Each later change to selectedTags is followed by
     * tagAdapter.notifyDataSetChanged so the strip shows it.
     */
    private void setupSelectedTags() {
        selectedTags = new ArrayList<>();
        tagAdapter = new TrickTagAdapter(this, selectedTags);

        recyclerViewSelectedTags.setHasFixedSize(true);
        LinearLayoutManager tagsLayoutManager = new LinearLayoutManager(activity);
        tagsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerViewSelectedTags.setLayoutManager(tagsLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerViewSelectedTags.getContext(),
                tagsLayoutManager.getOrientation());
        recyclerViewSelectedTags.addItemDecoration(dividerItemDecoration);
        recyclerViewSelectedTags.setAdapter(tagAdapter);
    }

    @Override
    public void onBackPressed() {
        // While the filter panel is open, back closes it and restores the default list instead of
        // leaving the screen.
        if (isSearchOpen) {
            autoTextComplete.clearFocus();
            Utils.hideKeyboard(activity);
            isSearchOpen = false;
            hideFilterPanel();
            searchIcon.setBackgroundResource(0);
            showDefaultTemplates();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Attaches the tag autocomplete popup to the text field, offering entries from allTags. It
     * runs once tags are available, called from onCreate or from setAllTags.
     */
    private void setupTagSearch() {

        final StringPresenter presenter = new StringPresenter(allTags, this);
        TagAutocompleteCallback<String> callback = new TagAutocompleteCallback<String>() {

            @Override
            public void onPopupVisibilityChanged(boolean dismissedByUser) {

            }

            @Override
            public boolean onItemClicked(Editable editable, final String item) {
                Utils.hideKeyboard(activity);
                // Clears the typed text and moves the tag from the pool to the front of
                // selectedTags, so the popup no longer offers it.
                editable.clear();
                selectedTags.add(0, item);
                allTags.remove(item);
                //noinspection unchecked
                presenter.getAdapter().setData(allTags);
                presenter.getAdapter().notifyDataSetChanged();
                tagAdapter.notifyDataSetChanged();
                updateSelectedTagsVisibility();
                // With the new tag added to selectedTags, this runs a search over all selected
                // tags.
                if (selectedTags.size() != 0) {
                    searchByTags();

                } else {
                    showDefaultTemplates();
                }


                return true;
            }
        };

        TagAutocomplete.attachTo(autoTextComplete)
                .withElevation(6.0f)
                .withBackground(new ColorDrawable(Color.WHITE))
                .withPresenter(presenter)
                .withCallback(callback)
                .build();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pass a successful template detail result back and close
        if (resultCode == RESULT_OK && requestCode == 333) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Replaces the default action bar with a custom layout that holds back, search and title
     * views, and wires their clicks.
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_with_icon);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
        ImageView bckButton = bar.getCustomView().findViewById(R.id.back);
        bckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts tags removed by selection back into the static pool before leaving, so the
                // next visit offers the full list.
                allTags.clear();
                allTags.addAll(originalTags);
                finish();
            }
        });
        searchIcon = bar.getCustomView().findViewById(R.id.imageView28);
        CustomTextViewSemiBold title = bar.getCustomView().findViewById(R.id.title);
        title.setText(getResources().getString(R.string.trick_template));
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening highlights the icon, focuses the tag field and forces the soft keyboard
                // up. Closing removes the highlight and restores the default templates.
                if (!isSearchOpen) {
                    isSearchOpen = true;
                    showFilterPanel();
                    searchIcon.setBackgroundResource(R.drawable.roundedlayout_ifthen);
                    autoTextComplete.requestFocus();
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                } else {
                    isSearchOpen = false;
                    hideFilterPanel();
                    searchIcon.setBackgroundResource(0);
                    showDefaultTemplates();
                }
            }
        });
    }

    /**
     * Hides the initial loading overlay. Any exception raised while dismissing the dialog is
     * ignored.
     */
    public void hideProgress() {
        loadingTemplates.setVisibility(View.GONE);
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Shows a snackbar whose retry action hides the empty state, shows the loading overlay again
     * and requests the current page once more.
     */
    public void showLoadError(String message) {
        Utils.showSnackbarWithListener1Button(activity, message, getResources().getString(R.string.retry),
                activity.getResources().getColor(R.color.grey_gideon), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noTemplates.setVisibility(View.GONE);
                        loadingTemplates.setVisibility(View.VISIBLE);
                        new LoadTemplatePageTask(activity, page).execute();
                    }
                });
        loadingTemplates.setVisibility(View.GONE);
    }

    /**
     * Appends after whatever is already listed, placeholders included. The empty state is shown
     * only when this batch is empty and the list holds nothing beyond the two placeholders.
     */
    public void addTemplates(List<TrickTemplate> templates) {
        this.templates.addAll(templates);
        templateAdapter.notifyDataSetChanged();
        if (templates.size() == 0 && this.templates.size() <= 2) {
            noTemplates.setVisibility(View.VISIBLE);
        } else {
            noTemplates.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the template through the application object rather than through the intent. Request
     * code 333 is the one that onActivityResult checks.
     */
    public void openTemplateDetail(TrickTemplate template) {
        Intent intent = new Intent(this, TemplateDetailActivity.class);
        ((GideonApplication) getApplication()).setSelectedTemplate(template);
        startActivityForResult(intent, 333);
    }

    /**
     * Receives the fetched tag list: sorts it in place, installs it as the shared pool, copies it
     * into originalTags and then enables tag search.
     */
    public void setAllTags(ArrayList<String> allTags) {
        searchIcon.setVisibility(View.VISIBLE);
        Collections.sort(allTags);
        TricksTemplateActivity.allTags = allTags;
        originalTags.addAll(allTags);
        setupTagSearch();
    }

    /**
     * Returns a removed tag to the end of the pool, unsorted. Then it runs the search again if
     * tags remain, or restores the default view if none are left.
     */
    public void removeSelectedTag(String item) {
        selectedTags.remove(item);
        allTags.add(item);
        tagAdapter.notifyDataSetChanged();
        noTemplates.setVisibility(View.GONE);
        if (selectedTags.size() != 0) {
            searchByTags();
        } else {
            updateSelectedTagsVisibility();
        }
    }

    /**
     * Shows the chosen-tags strip when it has entries. When it is empty, the strip is hidden and
     * the list goes back to the default templates.
     */
    private void updateSelectedTagsVisibility() {

        if (selectedTags.size() > 0) {
            recyclerViewSelectedTags.setVisibility(View.VISIBLE);

        } else {
            recyclerViewSelectedTags.setVisibility(View.GONE);
            showDefaultTemplates();
            clearSelectedTags();
        }
    }

    /**
     * Leaves filter mode so scrolling pages again, and rebuilds the list as the blank entry
     * followed by defaultTemplates.
     */
    private void showDefaultTemplates() {
        isFilterActive = false;
        templates.clear();
        templates.add(0, new TrickTemplate());
        templates.addAll(defaultTemplates);
        templateAdapter.notifyDataSetChanged();
    }

    /**
     * Slides the panel to its resting offset over 200 ms, then hides it and clears the chosen tags
     * when the animation ends. The tag pool and the empty state are reset at once, without waiting
     * for the animation.
     */
    private void hideFilterPanel() {
        rLfilter.animate().translationY(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rLfilter.setVisibility(View.GONE);
                clearSelectedTags();
            }
        });
        allTags.clear();
        allTags.addAll(originalTags);
        noTemplates.setVisibility(View.GONE);

    }

    private void clearSelectedTags() {
        selectedTags.clear();
        tagAdapter.notifyDataSetChanged();

    }

    /**
     * Fades the panel in over 100 ms and makes it visible when the animation ends.
     */
    private void showFilterPanel() {
        rLfilter.animate().alpha(1).setDuration(100).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rLfilter.setVisibility(View.VISIBLE);
            }
        });
    }
}
