/*
 * Shows the trick template catalogue. Position 0 is a header with a create-your-own button, rows
 * whose template id is "template_list" are plain text rows, and all other rows are cards built
 * from the template's JSON. Each card parses that JSON into a Trick to collect icons for its
 * conditions and actions, which are shown in a nested horizontal list. The add button parses it
 * again, stores the Trick on the application and opens TricksActivity in template mode. Both
 * create paths use request code 333, so results return to TricksTemplateActivity.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.TrickTemplateUtils;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.ui.tricks.TricksActivity;
import mobile.alfred.com.ui.tricks.TricksTemplateActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Trick;
import unnamed.TrickAction;
import unnamed.TrickCondition2;
import unnamed.TrickTemplate;

public class TrickTemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Field written in onBindViewHolder and read by setImage; a fresh list must be assigned before
     * each setImage call, or icons from earlier cards would pile up in it.
     */
    private ArrayList<Integer> listIcons = new ArrayList<>();
    /**
     * View types: the header, a full card, and a text-only row.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TEMPLATE_LIST_TEXT = 2;

    private final ArrayList<TrickTemplate> listTemplates;
    private TricksTemplateActivity tricksTemplateActivity;

    public TrickTemplateAdapter(TricksTemplateActivity tricksTemplateActivity, ArrayList<TrickTemplate> listTemplate) {
        this.tricksTemplateActivity = tricksTemplateActivity;
        this.listTemplates = listTemplate;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        // Any type other than header or text falls through to the full card layout.
        if (viewType == TYPE_HEADER) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.template_header_card_view, viewGroup, false);
            return new HeaderViewHolder(view);
        } else if (viewType == TEMPLATE_LIST_TEXT) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.template_card_view_string, viewGroup, false);
            return new TextViewHolder(view);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.template_card_view, viewGroup, false);
            return new CardViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder)holder).createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.hideKeyboard(tricksTemplateActivity);
                    Intent intent = new Intent(tricksTemplateActivity, TricksActivity.class);
                    tricksTemplateActivity.startActivityForResult(intent, 333);
                }
            });
        } else if (holder instanceof CardViewHolder) {

                // Positions index listTemplates directly, as in getItemViewType, so the template
                // at index 0 sits under the header and is never bound as a card.
                final TrickTemplate template = listTemplates.get(position);
                // each card's icon adapter keeps its own list
                listIcons = new ArrayList<>();

                CardViewHolder cardHolder = (CardViewHolder) holder;

                // Must run after listIcons is replaced above.
                setImage(cardHolder.iconsRecycler, template);
                cardHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tricksTemplateActivity.openTemplateDetail(template);
                    }
                });

                cardHolder.nameText.setText(template.getName());
                cardHolder.titleText.setText(template.getName());
                cardHolder.typeText.setText(TrickTemplateUtils.getTranslatedType(tricksTemplateActivity, template.getType()));
                // The template string is parsed again at click time. On a JSONException nothing
                // opens, although the keyboard has already been hidden.
                cardHolder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String clickedTrick = template.getTemplate();

                        Trick theTrick = null;
                        MyParser parser = new MyParser();
                        JSONObject myObject;
                        try {
                            Utils.hideKeyboard(tricksTemplateActivity);
                            myObject = new JSONObject(clickedTrick);
                            theTrick = parser.getTrickFromJsonObject(myObject);
                            Intent intent = new Intent(tricksTemplateActivity, TricksActivity.class);
                            intent.putExtra("template", true);
                            ((GideonApplication)tricksTemplateActivity.getApplication()).setSelectedTrick(theTrick);
                            tricksTemplateActivity.startActivityForResult(intent, 333);
                        } catch (JSONException ignored) {

                        }
                    }
                });

        }
    }

    /**
     * manageImages adds to listIcons for each condition (with a null action) and then for each
     * action (with a null condition), so condition icons come before action icons. If the JSON
     * fails to parse, the adapter is still installed with whatever was gathered, possibly an empty
     * row.
     */
    private void setImage(RecyclerView iconsRecycler, TrickTemplate template) {
        MyParser parser = new MyParser();
        Trick trickFromJSON;
        JSONObject myObject;

        try {
            myObject = new JSONObject(template.getTemplate());
            trickFromJSON = parser.getTrickFromJsonObject(myObject);
            for (TrickCondition2 condition : trickFromJSON.getConditions()) {
                TrickTemplateUtils.manageImages(listIcons, null, condition);
            }
            for (TrickAction action : trickFromJSON.getActions()) {
                TrickTemplateUtils.manageImages(listIcons, action, null);
            }
        } catch (JSONException ignored) {}

        TrickIconsTemplateAdapter tickIconsTemplateAdapter = new TrickIconsTemplateAdapter(tricksTemplateActivity, listIcons, template);
        // The layout manager and adapter are replaced on every bind, so a recycled card never
        // keeps the previous template's icons.
        iconsRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(tricksTemplateActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        iconsRecycler.setLayoutManager(layoutManager);
        iconsRecycler.setAdapter(tickIconsTemplateAdapter);
    }


    /**
     * Position 0 is always the header whatever the list holds. Other positions compare the
     * template id with "template_list", ignoring case.
     */
    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        } else if (listTemplates.get(position).getId().equalsIgnoreCase("template_list")) {
            return TEMPLATE_LIST_TEXT;
        } else {
            return TYPE_ITEM;
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final CustomButtonBold createButton;

        HeaderViewHolder(final View itemView) {
            super(itemView);
            createButton = (CustomButtonBold) itemView.findViewById(R.id.createOwnAutomation);
        }
    }

    class CardViewHolder extends RecyclerView.ViewHolder {
        private CustomButtonBold addButton;
        private CustomTextViewRegular nameText;
        private RecyclerView iconsRecycler;
        private CustomTextViewBold typeText, titleText;

        CardViewHolder(final View itemView) {

            super(itemView);
            nameText = (CustomTextViewRegular) itemView.findViewById(R.id.name);
            iconsRecycler = (RecyclerView) itemView.findViewById(R.id.recyclerViewIcons);
            addButton = (CustomButtonBold) itemView.findViewById(R.id.addIt);
            typeText = (CustomTextViewBold) itemView.findViewById(R.id.type);
            titleText = (CustomTextViewBold) itemView.findViewById(R.id.title);
        }
    }

    class TextViewHolder extends RecyclerView.ViewHolder {

        TextViewHolder(final View itemView) {
            super(itemView);
        }
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * The count equals the list size; the header takes index 0 instead of adding an extra row.
     */
    @Override
    public int getItemCount() {
        return listTemplates.size();
    }
}
