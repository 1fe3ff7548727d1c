/*
 * Lets the user build or edit an "email" trick action from a recipient list and an optional
 * message body. Recipients live in two parallel collections: selectedEmails, the JSON array that
 * is saved, and selectedUsers, the list shown as a three-column grid of chips. The users dialog,
 * the typed-address dialog and removeUser all change both collections and then refresh the host
 * activity's right button, which stays visible only while at least one address is chosen.
 * loadEmailAction fills the collections from a stored action, and saveEmailAction writes them back
 * as a JSON parameter string.
 */
package mobile.alfred.com.ui.tricks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.AdapterUsersEmail;
import mobile.alfred.com.alfredmobile.adapter.UsersInEmailAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLight;
import mobile.alfred.com.alfredmobile.custom.TypeFaces;
import mobile.alfred.com.alfredmobile.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HomeUsersRefreshTask;
import unnamed.TrickAction;
import unnamed.User;

public class TricksEmailActionFragment extends Fragment {
	@BindView(R.id.layoutUsersEmail)
	LinearLayout layoutUsersEmail;
	@BindView(R.id.toLayout)
	LinearLayout toLayout;
	@BindView(R.id.users)
	RecyclerView usersRecyclerView;
	@BindView(R.id.editText)
	CustomEditTextRegular editText;
	private String mParam1;
	private String mParam2;

	private TricksActivity activity;

	private AdapterUsersEmail usersEmailAdapter;
	/**
	 * Holds the recipient addresses exactly as saved under the "email" key; it can also hold typed
	 * addresses that no known user has.
	 */
	private JSONArray selectedEmails = new JSONArray();
	/**
	 * Backs the recycler grid; setupUsersRecycler hands this same list object to the adapter, so
	 * later adds and removes show up after notifyDataSetChanged.
	 */
	private ArrayList<User> selectedUsers = new ArrayList<>();
	private UsersInEmailAdapter emailAdapter;
	private Dialog dialog;

	public TricksEmailActionFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString("param1");
			mParam2 = getArguments().getString("param2");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tricks_email, container, false);
		ButterKnife.bind(this, rootView);
		activity = (TricksActivity) getActivity();

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Typing only re-shows the button when recipients exist; an empty recipient list
				// leaves it as it is.
				if (selectedEmails.length() != 0)
					activity.rightButton.setVisibility(View.VISIBLE);

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		final TrickAction action = activity.selectedAction;
		// The Handler is created on the thread running onCreateView, so the body runs there about
		// 20 ms later. The grid adapter does not exist until then.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (action != null)
					loadEmailAction(action);
				else {
					try {
						selectedEmails = new JSONArray("[]");
					} catch (JSONException e) {

					}
				}
				// Runs after loadEmailAction, so the adapter starts from the already filled
				// selectedUsers list.
				setupUsersRecycler();

			}
		}, 20);
		if (activity.selectedAction != null)
			activity.titleView.setText(getResources().getString(R.string.edit_email));
		return rootView;
	}

	private void loadEmailAction(TrickAction action) {
		String jsonParams = action.getParameters();
		// A null parameter string is treated as an empty object, so no body is shown.
		// getJSONArray("email") then throws, and the catch keeps the empty initial array.
		if (jsonParams == null) jsonParams = "{}";
		try {
			JSONObject json = new JSONObject(jsonParams);
			if (json.has("body") && !json.isNull("body")) {
				String body = json.getString("body");
				editText.setText(body);
			} else
				editText.setText(null);

			selectedEmails = json.getJSONArray("email");
			// Match the stored addresses against the known users
			for (int i = 0; i < selectedEmails.length(); i++) {
				for (User user : activity.options) {
					if (selectedEmails.get(i).equals(user.getEmail())) {
						selectedUsers.add(user);
						break;
					}
				}
			}

		} catch (JSONException e) {

		}

	}

	private void setupUsersRecycler() {

		usersEmailAdapter = new AdapterUsersEmail(activity, selectedUsers);
		usersRecyclerView.setNestedScrollingEnabled(false);
		usersRecyclerView.setAdapter(usersEmailAdapter);
		// Three chips per row; nested scrolling is turned off so the grid scrolls with its parent.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);
		usersRecyclerView.setLayoutManager(gridLayoutManager);
	}

	/**
	 * Returns false for a null array or email. opt never throws on an index, and the match is
	 * exact, case-sensitive string equality.
	 */
	private boolean containsEmail(JSONArray array, String email) {
		if (array == null || email == null)
			return false;
		for (int i = 0; i < array.length(); i++) {
			if (email.equals(array.opt(i)))
				return true;
		}
		return false;
	}


	/**
	 * Must run after setupUsersRecycler has created usersEmailAdapter.
	 */
	private void refreshState() {
		usersEmailAdapter.notifyDataSetChanged();
		if (selectedEmails.length() == 0)
			activity.rightButton.setVisibility(View.INVISIBLE);
		else
			activity.rightButton.setVisibility(View.VISIBLE);
	}

	public void showUsersDialog() {
		// Pool of 60 core and 80 maximum threads with an 80-slot queue. allowCoreThreadTimeOut
		// lets even core threads end after 10 idle seconds.
		LinkedBlockingQueue<Runnable> queueRunnable = new LinkedBlockingQueue<Runnable>(80);
		ThreadPoolExecutor executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queueRunnable);
		executor.allowCoreThreadTimeOut(true);
		dialog = new Dialog(activity);
		WindowManager.LayoutParams lp;
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// A cancelled Dialog is also dismissed, so both listeners can fire and refreshState may
		// run twice; repeating it gives the same result.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				refreshState();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				refreshState();

			}
		});
		Window dialogWindow = dialog.getWindow();

		// getAttributes returns the window's own attributes, so dimAmount changes that object.
		// Passing a copy to setAttributes makes the window apply the 0.7 dim.
		lp = dialogWindow.getAttributes();
		lp.dimAmount = 0.7f;
		WindowManager.LayoutParams lp2 = new WindowManager.LayoutParams();
		lp2.copyFrom(dialogWindow.getAttributes());
		dialogWindow.setAttributes(lp2);
		dialog.setContentView(R.layout.dialog_users_location);
		CustomButtonSemiBold customEmail = (CustomButtonSemiBold) dialog.findViewById(R.id.customEmail);
		customEmail.setVisibility(View.VISIBLE);
		customEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closing the list first fires its dismiss listener, so the grid and button are
				// refreshed before the typed-address prompt opens.
				dialog.dismiss();
				showEmailInputDialog();
			}

			private void showEmailInputDialog() {

				LayoutInflater layoutInflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View promptView = layoutInflater.inflate(R.layout.insert_mail_tricks, null);

				MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
				builder.title(activity.getResources().getString(R.string.type_email)).titleColor(activity.getResources().getColor(R.color.blu_gideon)).contentColor(activity.getResources().getColor(R.color.blu_gideon)).negativeColor(activity.getResources().getColor(R.color.grey_gideon)).positiveText(activity.getResources().getString(R.string.ok).toUpperCase())
						.negativeText(activity.getString(R.string.cancel))
						.autoDismiss(false).customView(promptView, false);


				final CustomEditTextRegular input = (CustomEditTextRegular) promptView.findViewById(R.id.changeName);


				input.setSingleLine();
				builder.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						String inputInd = input.getText().toString().trim();
						if (Utils.isEmailValid(inputInd)) {
							super.onPositive(dialog);

							// Typed address not tied to a known user
							User user = new User();
							// The fixed id marks the entry as a typed address rather than a known
							// user. The address is added to both collections so the grid and the
							// saved list stay in step.
							user.setId("CUSTOM_EMAIL");
							user.setEmail(input.getText().toString().trim());
							selectedUsers.add(user);
							selectedEmails.put(inputInd);
							refreshState();
							dialog.dismiss();
						} else {
							Toast.makeText(activity, getString(R.string.invalid_email), Toast.LENGTH_LONG)
									.show();
						}

					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						super.onNegative(dialog);
						dialog.dismiss();
					}
				});
				Typeface tf = TypeFaces.getTypeFace(activity, "opensans-regular.ttf");
				builder.typeface(tf, tf);
				builder.show();


			}

		});
		ListView listView = (ListView) dialog.findViewById(R.id.listUsers);
		CustomButtonSemiBold closeDialog = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);
		CustomTextViewLight waitMoment = (CustomTextViewLight) dialog.findViewById(R.id.waitMoment);
		// With no users loaded yet, a refresh task is started and a wait message is shown.
		// shutdown still lets the submitted task finish but accepts no further work.
		if (activity.options.size() == 0) {
			waitMoment.setVisibility(View.VISIBLE);
			HomeUsersRefreshTask task = new HomeUsersRefreshTask(activity, activity.appContainer.getCurrentHomeId());
			task.executeOnExecutor(executor);
			executor.shutdown();
		} else
			waitMoment.setVisibility(View.GONE);


		// The list adapter receives the live selectedEmails array, not a copy taken at this point.
		emailAdapter = new UsersInEmailAdapter(activity, android.R.layout.simple_list_item_1, activity.options, selectedEmails);

		listView.setAdapter(emailAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				ImageView imageView = (ImageView) view.findViewById(R.id.imageViewCheck);
				// A tap toggles the row. If the row's email is already chosen, every occurrence of
				// it is removed; otherwise it is appended once.
				boolean isChecked = containsEmail(selectedEmails, activity.options.get(i).getEmail());
				if (isChecked) {
					for (int s = 0; s < selectedEmails.length(); s++) {
						try {
							if (selectedEmails.get(s).equals(activity.options.get(i).getEmail())) {
								selectedUsers.remove(activity.options.get(i));
								selectedEmails.remove(s);
								// Stepping back re-checks the element that shifted into slot s.
								// For example, with ["a","a","b"], s=0 removes the first "a", s
								// returns to 0 and the second "a" is removed too. Each pass also
								// drops the first equal User from selectedUsers.
								s--;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Only the tapped row's check icon is switched here; the adapter is not
					// notified.
					imageView.setVisibility(View.INVISIBLE);
				} else {
					selectedUsers.add(activity.options.get(i));
					selectedEmails.put(activity.options.get(i).getEmail());
					imageView.setVisibility(View.VISIBLE);
				}

			}
		});

		closeDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog cannot be closed by this button with no recipients; an error dialog
				// is shown instead and the list stays open.
				if (selectedEmails.length() == 0) {

					new MaterialDialog.Builder(activity).title(getResources().getString(R.string.oops)).titleColor(getResources().getColor(R.color.blu_gideon)).contentColor(getResources().getColor(R.color.blu_gideon)).negativeColor(getResources().getColor(R.color.grey_gideon)).content(getResources().getString(R.string.choose_at_least_an_user)).icon(getResources().getDrawable(R.drawable.errore)).positiveText(getResources().getString(R.string.ok).toUpperCase()).show();

				} else {
					dialog.dismiss();
				}
			}
		});

		dialog.show();

	}


	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		try {
			// The host activity must implement EmailActionListener. Otherwise the cast fails and
			// the fragment is not attached.
			listener = (EmailActionListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	private EmailActionListener listener;

	public void saveEmailAction() {
		// When editing, activity.selectedAction itself is changed in place, so edits apply even
		// when it is put into neither list below.
		TrickAction action;
		if (activity.selectedAction != null) {
			action = activity.selectedAction;
		} else {
			action = new TrickAction();
			// A new action gets a fresh local uuid and the trick's id, and is registered with the
			// trick through that uuid.
			action.setLocalUuid(Utils.randomUuid());
			action.setTrickId(activity.trick.getId());
			action.setActionType("email");
			activity.addActionToTrick(action.getLocalUuid());
		}
		// The home id is always reset to the current home, for new and edited actions alike.
		action.setHomeId(activity.appContainer.getCurrentHomeId());
		JSONObject params = new JSONObject();
		try {

			params.put("email", selectedEmails);
			if (!editText.getText().toString().trim().equalsIgnoreCase("")) {
				params.put("body", editText.getText().toString().trim());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		action.setParameters(params.toString());
		// New actions are appended to the trick. An edited action that already has an id is also
		// added to activity.actionsToUpdate.
		if (activity.selectedAction == null)
			activity.trick.getActions().add(action);
		else if (activity.selectedAction.getId() != null)
			activity.actionsToUpdate.add(action);
	}

	public interface EmailActionListener {

	}

	/**
	 * Requires showUsersDialog to have run, since it uses emailAdapter and dialog. The new users
	 * are appended to activity.options, and the wait message is hidden.
	 */
	public void addUsers(List<User> options) {
		activity.options.addAll(options);
		emailAdapter.notifyDataSetChanged();
		CustomTextViewLight waitMoment = (CustomTextViewLight) dialog.findViewById(R.id.waitMoment);

		waitMoment.setVisibility(View.GONE);
	}

	/**
	 * Removes one User entry but every address equal to its email, using the same step-back loop
	 * as the dialog. It then sets the right button exactly as refreshState does.
	 */
	public void removeUser(User user) {
		selectedUsers.remove(user);
		usersEmailAdapter.notifyDataSetChanged();
		for (int s = 0; s < selectedEmails.length(); s++) {
			try {
				if (selectedEmails.get(s).equals(user.getEmail())) {
					selectedEmails.remove(s);
					s--;
				}
			} catch (JSONException e) {
			}
		}
		if (selectedEmails.length() != 0)
			activity.rightButton.setVisibility(View.VISIBLE);
		else
			activity.rightButton.setVisibility(View.INVISIBLE);

	}
}
