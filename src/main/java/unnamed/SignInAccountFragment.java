/*
 * Drives the account-linking step of the device-installation pager. It tells the user how to
 * connect the brand held by the host activity, with buttons to install devices, change the linked
 * account or move to another page. When the page becomes visible, setMenuVisibility re-reads brand
 * and type. updateAccountState then resets texts and listeners through configureForBrand and
 * adjusts them from the linked accounts of the current home. Buttons are found in onCreateView,
 * but the account text and logo only in updateAccountState, so showLinkedAccount and
 * hideLinkedAccount need that pass to have run. Account removal goes through one of three
 * confirmation dialogs, each starting RemoveAccountTask.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLight;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.constants.Brands;
import mobile.alfred.com.ui.installation.GeenyAuthActivity;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;

import org.json.JSONObject;

public class SignInAccountFragment extends Fragment {

    /**
     * The host is cast to this in onAttach and released in onDetach.
     */
    private SignInListener mListener;
    /**
     * Set in onCreate; it is null before that, which setMenuVisibility checks.
     */
    private PagerInstallDeviceActivity activity;
    private String argument1, argument2;
    private String brand, deviceType;
    private CustomButtonSemiBold firstButton, secondButton;
    /**
     * currentAccountText is looked up in updateAccountState, infoText in onCreateView.
     */
    private CustomTextViewLight currentAccountText, infoText;
    private View rootView;
    /**
     * Found together with currentAccountText in updateAccountState, just before the logo is set.
     */
    private ImageView logoView;
    private String tag = "SignInAccountFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException unless the host is a PagerInstallDeviceActivity; brand and
        // type come from its fields.
        activity = (PagerInstallDeviceActivity) getActivity();

        brand = activity.brand;
        deviceType = activity.type;

        if (getArguments() != null) {
            argument1 = getArguments().getString("param1");
            argument2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_signin_account, container, false);

        // Only the two buttons and the info text are bound here; currentAccountText and logoView
        // wait for updateAccountState.
        firstButton = rootView.findViewById(R.id.firstButton);
        secondButton = rootView.findViewById(R.id.secondButton);
        infoText = rootView.findViewById(R.id.text);
        
        return rootView;
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Default second-button action: install the device with every space removed from the
        // brand, so a brand "Ab Cd" is passed as "AbCd".
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String brandName = brand.replace(" ", "");
                DeviceInstaller.installDevice(activity, deviceType, brandName);
            }
        });
    }

    /**
     * Sets the info text, button labels and first-button visibility for the brand and type. It
     * switches on the brand with spaces removed, so a brand stored with spaces still matches its
     * label. It first resets the second button to the install action, replacing a store-page
     * listener from an earlier pass before one case may set it again.
     */
    private void configureForBrand() {
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String brandName = brand.replace(" ", "");
                DeviceInstaller.installDevice(activity, deviceType, brandName);
            }
        });
        switch (brand.replace(" ", "")) {
            case "Amazon":
                infoText.setText(getResources().getString(R.string.text_alexa));
                firstButton.setText(getResources().getString(R.string.didnt_install_skill));
                secondButton.setText(getResources().getString(R.string.installed_the_skill));
                break;

            case "Google":
                infoText.setText(getResources().getString(R.string.text_googlehome));
                firstButton.setText(getResources().getString(R.string.linked_googlehome));
                // Both buttons get the same label, but the first is hidden, so only one action is
                // visible.
                firstButton.setVisibility(View.GONE);
                secondButton.setText(getResources().getString(R.string.linked_googlehome));
                break;
            case "Smarter":
                secondButton.setText(getResources().getString(R.string.connect_your_ikettle));
                infoText.setText(getResources().getString(R.string.if_you_have_already_installed_the_ikettle));
                firstButton.setVisibility(View.GONE);
                break;

            // Only the info text is set in this case; the second button's label is left as it was.
            case "Develco":
                infoText.setText(getResources().getString(R.string.text_develco_geeny));
                firstButton.setVisibility(View.GONE);
                break;

            case "Sonos":
                infoText.setText(getResources().getString(R.string.connect_your_sonos_text));
                firstButton.setText(getResources().getString(R.string.first_time_pairing_sonos));
                secondButton.setText(getResources().getString(R.string.discover_your_sonos));
                break;
            case "Musaic":
                infoText.setText(getResources().getString(R.string.connect_your_musaic_text));
                secondButton.setText(getResources().getString(R.string.discover_your_musaic));
                firstButton.setVisibility(View.GONE);
                break;
            case "Flic":
                infoText.setText(getResources().getString(R.string.connect_your_flic_text));
                firstButton.setText(getResources().getString(R.string.dont_have_flic_app));
                // When the companion app is missing, the second button opens its store page and
                // finishes the host instead of installing.
                if (isFlicInstalled()) {
                    secondButton.setText(getResources().getString(R.string.i_have_flic_app));
                } else {
                    secondButton.setText(getResources().getString(R.string.download_flic_app));
                    secondButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openStorePage("io.flic.app");
                            activity.finish();
                        }
                    });
                }
                break;

            case "Belkin":
                // Device type is compared ignoring case; only cameras get a first-button label
                // here.
                if (deviceType.equalsIgnoreCase("Camera")) {
                    infoText.setText(getResources().getString(R.string.connect_your_belkinnetcam_text));
                    firstButton.setText(getResources().getString(R.string.how_install_netcam));
                    secondButton.setText(R.string.start_discovery);
                } else {
                    infoText.setText(getResources().getString(R.string.connect_your_wemo_account_text));
                    secondButton.setText(R.string.start_discovery);
                }
                break;

            case "Insteon":
                if (deviceType.equalsIgnoreCase("Camera")) {
                    infoText.setText(getResources().getString(R.string.connect_your_insteon_text));
                    firstButton.setText(getResources().getString(R.string.i_dont_know));
                    secondButton.setText(getResources().getString(R.string.i_know));
                } else {
                    infoText.setText(getString(R.string.sign_in_with_your)
                            + " " + brand + " " + getString(R.string.sign_in_with_your_continue));
                    firstButton.setText(R.string.dont_have_account);
                    secondButton.setText(R.string.connect_your_account);
                }
                break;
            case "IPCamera":
                infoText.setText(getResources().getString(R.string.connect_your_ipcamera_text));
                firstButton.setText(getResources().getString(R.string.i_dont_know));
                secondButton.setText(getResources().getString(R.string.i_know));
                break;
            case "Motorola":
                infoText.setText(getResources().getString(R.string.connect_your_motorola_text));
                firstButton.setText(getResources().getString(R.string.i_dont_know));
                secondButton.setText(getResources().getString(R.string.i_know));
                break;

            case "Honeywell":
                // Only the info text depends on the type; both buttons use the shared account
                // labels.
                if (deviceType.equalsIgnoreCase("Flood Sensor")) {
                    infoText.setText(R.string.connect_lyric_flood);
                }
                else {
                    infoText.setText(R.string.connect_lyric);
                }
                firstButton.setText(R.string.dont_have_account);
                secondButton.setText(R.string.connect_your_account);
                break;
            default:
                // One brand is upper-cased in the sentence; others appear as stored. For brand
                // "Foo" the text is the sign_in_with_your string, then " Foo ", then the
                // sign_in_with_your_continue string.
                if (brand.equalsIgnoreCase("Iotty")) {
                    infoText.setText(getString(R.string.sign_in_with_your)
                            + " " + brand.toUpperCase() + " " + getString(R.string.sign_in_with_your_continue));
                } else {
                    infoText.setText(getString(R.string.sign_in_with_your)
                            + " " + brand + " " + getString(R.string.sign_in_with_your_continue));
                }
                firstButton.setText(R.string.dont_have_account);
                secondButton.setText(R.string.connect_your_account);
                break;
        }
    }

    /**
     * Asks the package manager for the package; NameNotFoundException means it is not installed,
     * so false is returned.
     */
    private boolean isFlicInstalled () {
        PackageManager pm = activity.getPackageManager();
        try {
            pm.getPackageInfo ("io.flic.app", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Tries the store app's market: URI first. If no activity handles it, the
     * ActivityNotFoundException is caught and the store's https web page opens instead.
     */
    private void openStorePage(String appPackageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * logoView must already be found; updateAccountState looks it up just before calling this.
     */
    private void showBrandLogo(String brand) {
        Brands.setLogo(logoView, brand);
    }

    /**
     * Empty marker interface the host must implement to pass onAttach.
     */
    public interface SignInListener {}

    /**
     * Rethrows with the host's description in the message when the host does not implement
     * SignInListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (SignInListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Sets the static mode field on GeenyAuthActivity before starting it. The result goes to the
     * host activity's onActivityResult with request code 2, not to this fragment.
     */
    public void startAccountChange() {
        Intent signIn = new Intent(activity, GeenyAuthActivity.class);
        GeenyAuthActivity.mode = "change_user";
        activity.startActivityForResult(signIn, 2);
    }

    /**
     * Shows the email read from the account token and turns the first button into a change-account
     * action that opens the removal dialog. currentAccountText must already have been looked up by
     * updateAccountState.
     */
    public void showLinkedAccount(LinkedAccount linkedAccount) {
        currentAccountText.setVisibility(View.VISIBLE);
        final String email = extractEmail(linkedAccount.getToken());
        currentAccountText.setText(getString(R.string.currently_logged_in) + " Geeny account "
                + getString(R.string.with_this_email) + ":\n" + email);

        // Final local captured by the click listener below.
        final LinkedAccount account = linkedAccount;

        firstButton.setVisibility(View.VISIBLE);
        firstButton.setText(R.string.change_account);

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRemoveGeenyDialog(email, account);
            }
        });
    }

    /**
     * Hides only the account text and the first button; labels and listeners stay as they were
     * set.
     */
    public void hideLinkedAccount() {
        currentAccountText.setVisibility(View.GONE);
        firstButton.setVisibility(View.GONE);
    }

    /**
     * Runs when the pager marks this page current and does nothing before onCreate sets activity.
     * A null brand finishes the host with RESULT_CANCELED. Otherwise the account state is rebuilt
     * first and the title is set afterwards. Because of that order, the second-button label change
     * in the non-camera branch below overrides the label configureForBrand set.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible && activity != null) {
            brand = activity.brand;
            deviceType = activity.type;

            if (brand == null) {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return;
            }

            updateAccountState();

            switch (brand) {
                case "Sonos":
                case "Flic":
                case "Smarter":
                case "Motorola":
                case "Musaic":
                    // These titles need an exact, case-sensitive brand match, unlike the
                    // space-stripped switch in configureForBrand.
                    activity.setTitleText(getResources().getString(R.string.install) + " " + brand);
                    break;

                case "Belkin":
                    if (deviceType.equalsIgnoreCase("Camera")) {
                        activity.setTitleText(getString(R.string.install_belkin));
                    } else {
                        activity.setTitleText(getResources().getString(R.string.install) + " " + brand);
                        // Scans the current home's linked accounts; the first whose brand matches
                        // ignoring case switches the second button to the connect label and ends
                        // the loop.
                        List<LinkedAccount> accounts = ((GideonApplication) activity.getApplication()).getContainer().getCurrentHome().getAccounts();
                        for (LinkedAccount linkedAccount: accounts) {
                            if (linkedAccount.getBrand().equalsIgnoreCase("Belkin")) {
                                secondButton.setText(getResources().getString(R.string.connect_your_account));
                                break;
                            }
                        }
                    }
                    break;
                default:
                    // Any other brand is titled with the brand as stored plus " ACCOUNT".
                    activity.setTitleText(brand + " ACCOUNT");
                    break;
            }
        }
    }

    /**
     * Rebuilds the page in three steps. configureForBrand resets texts and the second button, the
     * account views are found and the logo set, and then the linked accounts decide what the
     * account text and first button show. Each path that returns early keeps the first-button
     * listener set by showLinkedAccount or by its own branch. Only paths reaching the end get the
     * page-3 listener.
     */
    private void updateAccountState() {
        configureForBrand();
        final Container container = ((GideonApplication) activity.getApplication()).getContainer();
        List<LinkedAccount> accounts = container.getCurrentHome().getAccounts();

        currentAccountText = rootView.findViewById(R.id.currentAccount);
        logoView = rootView.findViewById(R.id.logo);
        showBrandLogo(brand);
        // For brands that belong to Geeny, any linked account with brand "Geeny" (ignoring case)
        // wins over the brand's own account, and the search ends there.
        if (Brands.brandBelongsToGeeny(brand)) {
            for (LinkedAccount geenyAccount: accounts) {
                if (geenyAccount.getBrand().equalsIgnoreCase("Geeny")) {
                    showLinkedAccount(geenyAccount);
                    return;
                }
            }
        }
        // Otherwise the first account whose brand equals the current brand, ignoring case, decides
        // the view.
        for (final LinkedAccount account: accounts) {
            if (account.getBrand().equalsIgnoreCase("Geeny")
                    && Brands.brandBelongsToGeeny(brand)) {
                showLinkedAccount(account);

                return;
            } else if (account.getBrand().equalsIgnoreCase(brand)) {
                switch (brand) {
                    case "Amazon":
                        // A username equal to the user's email, ignoring case, only hides the
                        // first button. It then leaves the switch for the shared tail below, which
                        // shows the plain logged-in line and ends the loop. A different username
                        // gets a change-account button and returns.
                        if (account.getAccountUsername().equalsIgnoreCase(container.getUser().getEmail())) {
                            firstButton.setVisibility(View.GONE);
                        } else {
                            currentAccountText.setVisibility(View.VISIBLE);
                            currentAccountText.setText(getString(R.string.currently_logged_in) + " "
                                    + brand + " account "
                                    + getString(R.string.with_this_email) + ":\n" + account.getAccountUsername());

                            firstButton.setVisibility(View.VISIBLE);
                            firstButton.setText(R.string.change_account);

                            secondButton.setText(R.string.install_amazon_echo);

                            firstButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showRemoveAlexaDialog(account);
                                }
                            });
                            return;
                        }
                        break;
                    // This case always returns, so it never reaches the shared tail or the page-3
                    // listener. The first button appears only when the linked username differs
                    // from the user's email.
                    case "Google":
                        currentAccountText.setText(getString(R.string.currently_logged_in) + " "
                                + brand + " account "
                                + getString(R.string.with_this_email) + ":\n" + account.getAccountUsername());
                        currentAccountText.setVisibility(View.VISIBLE);

                        infoText.setText(getResources().getString(R.string.install_ghome_from_account));
                        secondButton.setText(R.string.install_all_your_devices);

                        if (account.getAccountUsername().equalsIgnoreCase(container.getUser().getEmail())) {
                            firstButton.setVisibility(View.GONE);
                        } else {
                            firstButton.setVisibility(View.VISIBLE);
                            firstButton.setText(R.string.change_account);
                            firstButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showRemoveGoogleDialog(account);
                                }
                            });
                        }

                        return;
                    default:
                        break;
                }
                // Insteon and Belkin cameras keep looking through the remaining accounts
                if ((brand.equalsIgnoreCase("Insteon") && deviceType.equalsIgnoreCase("Camera"))
                || (brand.equalsIgnoreCase("Belkin") && deviceType.equalsIgnoreCase("Camera"))) {
                    continue;
                } else {
                    // Any other matched brand hides the first button, shows a plain logged-in line
                    // and stops at the first match.
                    firstButton.setVisibility(View.GONE);
                    currentAccountText.setVisibility(View.VISIBLE);
                    currentAccountText.setText(getString(R.string.currently_logged_in) + " "
                            + brand + " account");
                }
                break;
            }
        }

        // Reached only when no branch returned, including when no account matched. The first
        // button then calls the host's goToPage with 3.
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.goToPage(3);
            }
        });
    }

    /**
     * Decodes the token payload with JwtDecoder, parses it as JSON and logs it, then reads the
     * "email" field. Any exception, such as a malformed payload or a missing field, returns null.
     */
    private String extractEmail(String token) {
        try {
            String decodedPayload = JwtDecoder.decodePayload(token);
            JSONObject jsonObject = new JSONObject(decodedPayload);
            Log.e("JSONObject", "" + jsonObject);
            return jsonObject.getString("email");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Confirmation dialog naming the linked username and the app user's email. Confirming
     * dismisses it, shows the host's progress message and starts RemoveAccountTask for the
     * account.
     */
    private void showRemoveAlexaDialog (final LinkedAccount account) {
        final Dialog dialog = new Dialog(activity);
        // ColorDrawable(0) is fully transparent, so only the custom layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        Window window = dialog.getWindow();
        // The dim is written into the current attributes, copied into new LayoutParams and set
        // back, so the window dims what is behind the dialog to 0.7.
        window.getAttributes().dimAmount = 0.7f;
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        window.setAttributes(wlp);
        dialog.setContentView(R.layout.popup_remove_account);

        CustomTextViewRegular topText = dialog.findViewById(R.id.localDeviceTop);
        CustomTextViewRegular message = dialog.findViewById(R.id.textView33);

        topText.setText(activity.getString(R.string.confirm));

        Container container = ((GideonApplication) activity.getApplication()).getContainer();

        message.setText(activity.getString(R.string.confirm_remove_alexa_account)
                + ": " + account.getAccountUsername() + "\n\n"
                + activity.getString(R.string.confirm_remove_alexa_account_2)
                + ":\n" + container.getUser().getEmail()
                + ".\n\n" + activity.getString(R.string.do_you_want_to_proceed));

        CustomButtonSemiBold confirm = dialog.findViewById(R.id.updateAccount);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.showProgress(activity.getResources().getString(R.string.removing_account));
                new RemoveAccountTask(activity, account).execute();
            }
        });

        // Showing a dialog for a finishing activity can fail with a bad window token, so the
        // dialog is not shown then.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Same dialog flow as showRemoveAlexaDialog, with its own confirmation strings.
     */
    private void showRemoveGoogleDialog (final LinkedAccount account) {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        Window window = dialog.getWindow();
        window.getAttributes().dimAmount = 0.7f;
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        window.setAttributes(wlp);
        dialog.setContentView(R.layout.popup_remove_account);

        CustomTextViewRegular topText = dialog.findViewById(R.id.localDeviceTop);
        CustomTextViewRegular message = dialog.findViewById(R.id.textView33);

        topText.setText(activity.getString(R.string.confirm));

        Container container = ((GideonApplication) activity.getApplication()).getContainer();

        message.setText(activity.getString(R.string.confirm_remove_google_account)
                + ": " + account.getAccountUsername() + "\n\n"
                + activity.getString(R.string.confirm_remove_google_account_2)
                + ":\n" + container.getUser().getEmail()
                + ".\n\n" + activity.getString(R.string.do_you_want_to_proceed));

        CustomButtonSemiBold confirm = dialog.findViewById(R.id.updateAccount);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.showProgress(activity.getResources().getString(R.string.removing_account));
                new RemoveAccountTask(activity, account).execute();
            }
        });

        if (!activity.isFinishing())
            dialog.show();
    }

    /**
     * Same dialog flow, but the message shows the email decoded from the token instead of the app
     * user's email.
     */
    private void showRemoveGeenyDialog (String email, final LinkedAccount account) {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        Window window = dialog.getWindow();
        window.getAttributes().dimAmount = 0.7f;
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        window.setAttributes(wlp);
        dialog.setContentView(R.layout.popup_remove_account);

        CustomTextViewRegular topText = dialog.findViewById(R.id.localDeviceTop);
        CustomTextViewRegular message = dialog.findViewById(R.id.textView33);

        topText.setText(activity.getString(R.string.confirm));

        message.setText(activity.getString(R.string.confirm_remove_geeny_account) + ": " + email
                + "\n\n" + activity.getString(R.string.confirm_remove_geeny_account_2)
                + "\n\n" + activity.getString(R.string.do_you_want_to_proceed));

        CustomButtonSemiBold confirm = dialog.findViewById(R.id.updateAccount);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.showProgress(activity.getResources().getString(R.string.removing_account));
                new RemoveAccountTask(activity, account).execute();
            }
        });

        if (!activity.isFinishing())
            dialog.show();
    }
}
