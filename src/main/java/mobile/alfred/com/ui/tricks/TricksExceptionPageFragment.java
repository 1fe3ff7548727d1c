/*
 * Shows up to three exception choices for the selected trick action, each opening a fixed page
 * index in TricksActivity through goToPage. Shortly after the view is built, it hides each choice
 * the selected action already has. When all three are present, it shows a "no more" message
 * instead. Host activities must implement ExceptionPageListener.
 */
package mobile.alfred.com.ui.tricks;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

public class TricksExceptionPageFragment extends Fragment {
	@BindView(R.id.userLayout)
	RelativeLayout userLayout;
	@BindView(R.id.delayLayout)
	RelativeLayout delayLayout;
	@BindView(R.id.timeLayout)
	RelativeLayout timeLayout;
	@BindView(R.id.noMore)
	CustomTextViewRegular noMore;
	
	private String mParam1;
	private String mParam2;
	private TricksActivity activity;

	public TricksExceptionPageFragment() {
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

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_tricks_exception, container, false);
		ButterKnife.bind(this,rootView);
		// The host must be a TricksActivity; the cast fails for any other activity.
		activity = (TricksActivity) getActivity();
		
		delayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.goToPage(36);
			}
		});
		timeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.goToPage(58);
			}
		});

		userLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.goToPage(38);
			}
		});
		// Hide the exception types the selected action already has
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Each getter hides a fixed row: a user action hides userLayout, a time action
				// hides delayLayout, and the other action hides timeLayout.
				// activity.selectedAction must be non-null when this runs.
				if (activity.selectedAction.getUserAction() != null) {
					userLayout.setVisibility(View.GONE);
				}
				if (activity.selectedAction.getTimeAction() != null) {
					delayLayout.setVisibility(View.GONE);
				}
				if (activity.selectedAction.getOtherAction() != null) {
					timeLayout.setVisibility(View.GONE);
				}
				// The message appears only when all three getters are non-null, which is exactly
				// when every row above has been hidden. With two of three set, one row stays
				// visible and noMore keeps its layout visibility.
				if (activity.selectedAction.getUserAction() != null&&activity.selectedAction.getOtherAction() != null&&activity.selectedAction.getTimeAction()!=null) {
					noMore.setVisibility(View.VISIBLE);
				}
			}
		},20);
		
		return rootView;
	}


	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		try {
			// If the activity does not implement ExceptionPageListener, the cast fails and a
			// ClassCastException is thrown naming the activity.
			listener = (ExceptionPageListener) context;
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

	private ExceptionPageListener listener;

	public interface ExceptionPageListener {

	}

}
