/*
 * Confirmation screen shown after a room is created, using the id from the id_room_created extra.
 * Its button starts the device install flow for that room. Every exit leads to
 * PagerHomeTabActivity and finishes this screen: the done text, the back arrow, the back key and
 * any result from the installer. Only the return from the installer adds a "provenienza" extra
 * naming the room.
 */
package mobile.alfred.com.ui.rooms;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.PagerHomeTabActivity;
import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;

public class RoomCreatedActivity extends AppCompatActivity 
{

	/**
	 * Null when the extra is missing. In that case a return from the installer navigates home
	 * without the extra.
	 */
	private String roomId;
	private RoomCreatedActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		setupActionBar();
		setContentView(R.layout.activity_room_created);


		this.roomId = getIntent().getStringExtra("id_room_created");
		activity = this;

		CustomButtonSemiBold installBtn = (CustomButtonSemiBold)findViewById(R.id.installBtnClick);

		installBtn.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(activity, PagerInstallDeviceActivity.class);
				intent.putExtra("roomSelected", roomId);
				// Code 444 is not checked anywhere: onActivityResult reacts the same way to every
				// code and result.
				RoomCreatedActivity.this.startActivityForResult(intent, 444);
			}
		});
	} 

	private void setupActionBar() 
	{
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);     
		getSupportActionBar().setCustomView(R.layout.abs_layout_homeoptimize);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		ActionBar mActionBar = getSupportActionBar();                  
		CustomTextViewSemiBold customTitle;
		CustomTextViewItalic customTextRight;  

		View mCustomView = mActionBar.getCustomView();  
		customTitle = (CustomTextViewSemiBold)mCustomView.findViewById(android.support.v4.R.id.title);     
		customTextRight = (CustomTextViewItalic)mCustomView.findViewById(R.id.textRight);
		customTextRight.setText(getString(R.string.done));
		customTitle.setText(R.string.room_ready);
		
		customTextRight.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				navigateHome(false);
			}
		});
		
		ImageView  back = (ImageView) mCustomView.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				navigateHome(false);				
			}
		});
	}
	@Override
	public void onBackPressed() 
	{
		navigateHome(false);
	}

	/**
	 * Starts the home activity and then finishes this one, so back from home does not return here.
	 * For roomId "12", showLoadView adds "roomID#12" under the provenienza key.
	 */
	private void navigateHome(boolean showLoadView) 
	{
		Intent intent = new Intent(this,PagerHomeTabActivity.class);
		if(showLoadView)
			intent.putExtra("provenienza", "roomID#"+roomId);
		startActivity(intent);
		this.finish();
	}

	/**
	 * Request code, result code and data are all ignored. Only the presence of roomId decides
	 * whether the provenienza extra is added.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.d("onActivityResult_room_activity_card", ""+roomId);
		if(roomId != null)
			navigateHome(true);
		else
			navigateHome(false);
	}
}
