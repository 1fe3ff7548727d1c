/*
 * Screen page where the trick held by the host TricksActivity gets its name, description and
 * image, and where that trick is saved or edited. The fragment keeps no trick data of its own: it
 * reads and writes tricksActivity.trick and looks up other tricks through
 * tricksActivity.appContainer. For a trick without an id, typing feeds the name, and the save
 * button validates it, stores name, description and action order, then starts an InsertTrickTask.
 * For a trick with an id, taps on the two fields open dialogs that record the old value in the
 * activity's pendingName or pendingDescription, change the trick and start an UpdateTrickTask
 * naming the changed field. onCreateView needs a TricksActivity host, because it casts
 * getActivity() to that type.
 */
package mobile.alfred.com.ui.tricks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;

import org.json.JSONArray;

import unnamed.InsertTrickTask;
import unnamed.Trick;
import unnamed.TrickAction;
import unnamed.UpdateTrickTask;

public class TricksChooseNamePageFragment extends Fragment {
    /**
     * Keys under which onCreate looks for two optional string arguments in the fragment's argument
     * bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String argumentOne;
    private String argumentTwo;

    /**
     * Host activity as cast in onAttach; it is set on attach and cleared to null in onDetach.
     */
    private OnFragmentInteractionListener listener;

    /**
     * Host activity, cached in onCreateView; every listener and dialog below reads the shared
     * trick from it.
     */
    private TricksActivity tricksActivity;

    private View rootView;

    /**
     * These view fields are filled by ButterKnife.bind in onCreateView and stay null until then.
     */
    @BindView(R.id.saveTrick)
    CustomButtonSemiBold saveTrick;
    @BindView(R.id.nameTrick)
    CustomEditTextRegular nameTrick;
    @BindView(R.id.descriptionTrick)
    CustomEditTextRegular descriptionTrick;
    @BindView(R.id.editImage)
    CustomTextViewRegular editImage;
    @BindView(R.id.imageTrick)
    ImageView imageTrick;

    public TricksChooseNamePageFragment() {
        // Required empty public constructor
    }

    /**
     * The two string arguments are copied only when a bundle was supplied; otherwise both fields
     * stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argumentOne = getArguments().getString(ARG_PARAM1);
            argumentTwo = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * The suppression covers the touch listeners below, which handle taps without calling
     * performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_tricks_choosename, container, false);

        // Binding has to happen before any listener is attached, because the annotated view fields
        // are null until this call.
        ButterKnife.bind(this, rootView);

        // The cast throws ClassCastException if the host is any other activity.
        tricksActivity = (TricksActivity) getActivity();

        nameTrick.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps a new trick's name in step with every keystroke, untrimmed. The save button
                // trims it again before sending. A saved trick is renamed only through the name
                // dialog, so the translated text shown here never replaces its stored name.
                if (tricksActivity.trick.getId() == null)
                    tricksActivity.trick.setName(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Save flow for this page: a blank name shows a toast, a name matching any trick of the
        // current home (ignoring case) shows the error dialog, and otherwise the trick is
        // completed and inserted.
        saveTrick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first makes a name of only spaces count as blank, e.g. "   " becomes ""
                // and shows the toast.
                if (nameTrick.getText().toString().trim().equalsIgnoreCase("")){
                    Toast.makeText(tricksActivity,getResources().getString(R.string.choose_a_name),Toast.LENGTH_LONG).show();
                } else if (!isNameTaken(nameTrick.getText().toString().trim())) {
                    tricksActivity.showProgress(tricksActivity.getResources().getString(R.string.wait_a_moment));
                    // Description and name are stored trimmed, overwriting the untrimmed name that
                    // the watcher kept.
                    tricksActivity.trick.setDescription(descriptionTrick.getText().toString().trim());
                    tricksActivity.trick.setName(nameTrick.getText().toString().trim());

                    // The action order is each action's local UUID in list order, serialized as a
                    // JSON array string; e.g. actions with UUIDs "a" and "b" give ["a","b"], and
                    // an empty action list gives "[]".
                    JSONArray actionsOrderJSON = new JSONArray();
                    for (TrickAction action: tricksActivity.trick.getActions()) {
                        actionsOrderJSON.put(action.getLocalUuid());
                    }

                    tricksActivity.trick.setActionOrder(actionsOrderJSON.toString());

                    // The insert task receives the activity, the now complete trick and the
                    // current user's id.
                    new InsertTrickTask(tricksActivity,tricksActivity.trick,tricksActivity.appContainer.getUser().getId()).execute();

                }else{
                    tricksActivity.showErrorDialog(tricksActivity.getResources().getString(R.string.another_name_trick), false);
                }
            }
        });

        final Handler handler = new Handler();
        // The fields are filled after a 20 ms delay rather than directly. Setting nameTrick's text
        // fires the watcher above, so a new trick's name is replaced by the translated text shown
        // in the field.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The null check is needed because a switch on a null String throws
                // NullPointerException; with no URL, the image view keeps whatever the layout
                // shows.
                if (tricksActivity.trick.getImgUrl() != null) {

                    // Known "Trick/..." keys map to bundled drawables; any other non-null value
                    // falls through to the wand image.
                    switch (tricksActivity.trick.getImgUrl()) {
                        case "Trick/ComingBack":
                            imageTrick.setImageResource(R.drawable.widget_comingback);
                            break;
                        case "Trick/GoingOut":
                            imageTrick.setImageResource(R.drawable.widget_goingout);
                            break;
                        case "Trick/GoodNight":
                            imageTrick.setImageResource(R.drawable.widget_goodnight);
                            break;
                        case "Trick/GoodMorning":
                            imageTrick.setImageResource(R.drawable.widget_goodmorning);
                            break;
                        case "Trick/Showering":
                            imageTrick.setImageResource(R.drawable.widget_showering);
                            break;
                        case "Trick/Balcony":
                            imageTrick.setImageResource(R.drawable.activity_balcony);
                            break;
                        case "Trick/Basement":
                            imageTrick.setImageResource(R.drawable.activity_basement);
                            break;
                        case "Trick/Bathroom":
                            imageTrick.setImageResource(R.drawable.activity_bathroom);
                            break;
                        case "Trick/Entryway":
                            imageTrick.setImageResource(R.drawable.activity_entryway);
                            break;
                        case "Trick/Garage":
                            imageTrick.setImageResource(R.drawable.activity_garage);
                            break;
                        case "Trick/Garden":
                            imageTrick.setImageResource(R.drawable.activity_garden);
                            break;
                        case "Trick/Hallway":
                            imageTrick.setImageResource(R.drawable.activity_hallway);
                            break;
                        case "Trick/Kitchen":
                            imageTrick.setImageResource(R.drawable.activity_kitchen);
                            break;
                        case "Trick/LivingRoom":
                            imageTrick.setImageResource(R.drawable.activity_livingroom);
                            break;
                        case "Trick/Office":
                            imageTrick.setImageResource(R.drawable.activity_office);
                            break;
                        case "Trick/Bedroom":
                            imageTrick.setImageResource(R.drawable.activity_bedroom);
                            break;
                        case "Trick/Other":
                            imageTrick.setImageResource(R.drawable.activity_other);
                            break;
                        case "Trick/Clouds":
                            imageTrick.setImageResource(R.drawable.activity_clouds);
                            break;
                        case "Trick/Clear":
                            imageTrick.setImageResource(R.drawable.activity_clear);
                            break;
                        case "Trick/Drizzle":
                            imageTrick.setImageResource(R.drawable.activity_drizzle);
                            break;
                        case "Trick/Rain":
                            imageTrick.setImageResource(R.drawable.activity_rain);
                            break;
                        case "Trick/Snow":
                            imageTrick.setImageResource(R.drawable.activity_snow);
                            break;
                        case "Trick/Thunderstorm":
                            imageTrick.setImageResource(R.drawable.activity_thunderstorm);
                            break;
                        default:
                            imageTrick.setImageResource(R.drawable.widget_wand);
                            break;
                    }
                }

                // A stored name is shown through DeviceType.getTranslatedNameTrick, so the field
                // can show different text from the stored name; a null name clears the field.
                if (tricksActivity.trick.getName() != null) {
                    nameTrick.setText(DeviceType.getTranslatedNameTrick(tricksActivity.trick.getName()));
                } else {
                    nameTrick.setText(null);
                }

                // The description is shown exactly as stored, without translation; null clears the
                // field.
                if (tricksActivity.trick.getDescription() != null) {
                    descriptionTrick.setText(tricksActivity.trick.getDescription());
                } else {
                    descriptionTrick.setText(null);
                }
            }
        }, 20);

        // Both the label and the image open the same activity page through goToPage(42).
        editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               tricksActivity.goToPage(42);
            }
        });

        imageTrick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tricksActivity.goToPage(42);
            }
        });

        // Only saved tricks get these touch handlers; a new trick is edited directly in the
        // fields.
        if (tricksActivity.trick.getId() != null) {
            nameTrick.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Acting only on ACTION_UP opens one dialog per tap instead of one for every
                    // touch event in the gesture.
                    if (event.getAction() == MotionEvent.ACTION_UP){
                        showNameDialog(tricksActivity.trick.getName());
                    }
                    // Returning true consumes every touch event, so the edit text never takes
                    // focus or raises the keyboard, and editing goes only through the dialog.
                    return true;
                }
            });

            descriptionTrick.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP){
                        showDescriptionDialog(tricksActivity.trick.getDescription());
                    }
                    return true;
                }
            });
        }


        return rootView;
    }

    /**
     * Dialog for renaming a saved trick, prefilled with its stored, untranslated name. On confirm
     * it rejects blank names and names used by another trick of the current home; otherwise it
     * updates the trick in place and starts an UpdateTrickTask for the "name" field.
     */
    private void showNameDialog(String text) {

        final Dialog changeNameDialog = new Dialog(tricksActivity);
        // A transparent background lets the layout's own shape show instead of the default dialog
        // frame.
        changeNameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Window window = changeNameDialog.getWindow();
        // dimAmount is changed on the current attributes, then copied into a fresh LayoutParams
        // and passed to setAttributes, which makes the window apply it.
        window.getAttributes().dimAmount = 0.7f;
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        window.setAttributes(wlp);

        changeNameDialog.setContentView(R.layout.dialog_change_name_trick);

        // The dialog layout reuses the id nameTrick; this lookup searches only the dialog's views,
        // not the fragment's.
        final CustomEditTextRegular nameEdit = (CustomEditTextRegular) changeNameDialog.findViewById(R.id.nameTrick);
        nameEdit.setText(text);

        CustomButtonSemiBold buttonChangeName = (CustomButtonSemiBold) changeNameDialog.findViewById(R.id.changeName);
        buttonChangeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or whitespace-only field is refused here, and the stored name is
                // trimmed afterwards.
                if (!nameEdit.getText().toString().trim().equals("")) {
                    //controllo se esiste già un trick con lo stesso nome
                    boolean nameAlreadyExists = false;

                    // The duplicate scan compares the new name with every other trick in the home.
                    if (tricksActivity.trick.getId() != null) {
                        for (Trick currentTrick : tricksActivity.appContainer.getCurrentHome().getTricks()) {
                            // The trick's own id is skipped, so changing only the letter case of
                            // its current name, e.g. "Morning" to "morning", is allowed.
                            if (!tricksActivity.trick.getId().equals(currentTrick.getId())
                                    && currentTrick.getName().equalsIgnoreCase(nameEdit.getText().toString().trim())) {
                                nameAlreadyExists = true;
                                break;
                            }
                        }
                    }

                    if (!nameAlreadyExists) {

                        // The previous name is kept in the activity before the trick is changed in
                        // place, so it is still available after the update task starts.
                        tricksActivity.pendingName = tricksActivity.trick.getName();
                        tricksActivity.trick.setName(nameEdit.getText().toString().trim());
                        tricksActivity.showProgress(getResources().getString(R.string.wait_a_moment));
                        new UpdateTrickTask(tricksActivity, tricksActivity.trick, tricksActivity.appContainer.getUser().getId(), "name").execute();
                        // The dialog closes only on success; on either error the error dialog
                        // appears over it, and the text stays there for correction.
                        changeNameDialog.dismiss();
                    } else {
                        new MaterialDialog.Builder(tricksActivity)
                                .content(tricksActivity.getResources().getString(R.string.trick_name_exists))
                                .titleColor(tricksActivity.getResources().getColor(R.color.blu_gideon))
                                .contentColor(tricksActivity.getResources().getColor(R.color.blu_gideon))
                                .negativeColor(tricksActivity.getResources().getColor(R.color.grey_gideon))
                                .title(getResources().getString(R.string.oops))
                                .icon(tricksActivity.getResources().getDrawable(R.drawable.errore))
                                .positiveText(tricksActivity.getResources().getString(R.string.ok).toUpperCase()).show();
                    }
                } else {
                    new MaterialDialog.Builder(tricksActivity)
                            .content(tricksActivity.getResources().getString(R.string.name_empty))
                            .title(getResources().getString(R.string.oops))
                            .titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .icon(getResources().getDrawable(R.drawable.errore))
                            .positiveText(getResources().getString(R.string.ok).toUpperCase())
                            .show();
                }

            }
        });


        changeNameDialog.show();

    }

    /**
     * Description dialog built on the same layout as the name dialog, with its title, hint and
     * button text replaced. It has no validation: any text, including none, is saved through an
     * UpdateTrickTask for the "description" field.
     */
    private void showDescriptionDialog(String text) {

        final Dialog changeNameDialog = new Dialog(tricksActivity);

        changeNameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Window window = changeNameDialog.getWindow();
        window.getAttributes().dimAmount = 0.7f;
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        window.setAttributes(wlp);

        changeNameDialog.setContentView(R.layout.dialog_change_name_trick);

        CustomTextViewRegular textChangeName = (CustomTextViewRegular) changeNameDialog.findViewById(R.id.textChangeName);
        textChangeName.setText(getResources().getString(R.string.change_description_trick));

        final CustomEditTextRegular descriptionEdit = (CustomEditTextRegular) changeNameDialog.findViewById(R.id.nameTrick);
        descriptionEdit.setHint(getResources().getString(R.string.type_a_description_trick_edit));
        descriptionEdit.setText(text);

        CustomButtonSemiBold buttonChangeName = (CustomButtonSemiBold) changeNameDialog.findViewById(R.id.changeName);
        buttonChangeName.setText(R.string.save_description);
        buttonChangeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // As with the name, the old description goes to the activity before the trick is
                // changed.
                tricksActivity.pendingDescription = tricksActivity.trick.getDescription();

                // The test runs on the untrimmed text, so only a truly empty field becomes null; a
                // field of only spaces fails the test and is stored trimmed, as "".
                if (descriptionEdit.getText().toString().equals("")) {
                    tricksActivity.trick.setDescription((String) null);
                } else {
                    tricksActivity.trick.setDescription(descriptionEdit.getText().toString().trim());
                }

                tricksActivity.showProgress(getResources().getString(R.string.wait_a_moment));
                new UpdateTrickTask(tricksActivity, tricksActivity.trick,tricksActivity.appContainer.getUser().getId(), "description").execute();
                changeNameDialog.dismiss();

            }
        });
        changeNameDialog.show();

    }

    /**
     * Case-insensitive match against every trick of the current home, returning at the first hit;
     * e.g. "good night" counts as taken if "Good Night" exists. No trick is excluded, and a home
     * with no tricks gives false.
     */
    private boolean isNameTaken(String currentName) {

        for (Trick currentTrick : tricksActivity.appContainer.getCurrentHome().getTricks()) {

            if (currentTrick.getName().equalsIgnoreCase(currentName)) {
                return true;
            }

        }

        return false;
    }



    /**
     * The host must implement OnFragmentInteractionListener; any other activity makes attach fail
     * with a ClassCastException that names it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference on detach stops the fragment from holding on to the old activity.
        listener = null;
    }

    /**
     * Must be implemented by the activity that hosts this fragment.
     */
    public interface OnFragmentInteractionListener {
    }
}
