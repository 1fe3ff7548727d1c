/*
 * Shows each linked chime of a doorbell as a card in a RecyclerView and lets the user change its
 * volume. The adapter reads the ChimeDoorbell list it was given and does not change it. For each
 * card it fills the name, the online, ring-alert and motion-alert icons and the volume from one
 * chime. It hands a new volume back to the LinkedChimesDoorbellActivity only when a drag on the
 * seek bar ends.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.doorbell_activities.LinkedChimesDoorbellActivity;

import unnamed.ChimeDoorbell;

public class ChimesDoorbellAdapter extends RecyclerView.Adapter<ChimesDoorbellAdapter.ViewHolder>
{
	/**
	 * Backing list read by position, and its size is the item count, so changes to it show up only
	 * after a notify call on the adapter.
	 */
	private List<ChimeDoorbell> chimesDoorbells;
	private LinkedChimesDoorbellActivity linkedChimesDoorbellActivity;

	public ChimesDoorbellAdapter(LinkedChimesDoorbellActivity linkedChimesDoorbellActivity, List<ChimeDoorbell> chimesDoorbells) {
		this.chimesDoorbells = chimesDoorbells;
		this.linkedChimesDoorbellActivity = linkedChimesDoorbellActivity;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.chime_doorbell_card_view, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final ChimeDoorbell chime = chimesDoorbells.get(position);
		holder.name.setText(chime.getName());

		// Each of the three status flags picks the green check drawable when true and the
		// check_copy drawable when false, so a recycled card never keeps the previous chime's
		// icons.
		if(chime.isOnline())
		{
			holder.imageIsOnline.setImageResource(R.drawable.spunta_alarm_green);
		}
		else
		{
			holder.imageIsOnline.setImageResource(R.drawable.check_copy);
		}

		if(chime.isCallAlert())
		{
			holder.imageRingAlerts.setImageResource(R.drawable.spunta_alarm_green);
		}
		else
		{
			holder.imageRingAlerts.setImageResource(R.drawable.check_copy);
		}

		if(chime.isMotionAlert())
		{
			holder.imageMotionAlerts.setImageResource(R.drawable.spunta_alarm_green);
		}
		else
		{
			holder.imageMotionAlerts.setImageResource(R.drawable.check_copy);
		}

		holder.valueVolume.setText(""+chime.getAlertLevel());

		// Setting the progress here never reaches the volume setter, because only
		// onStopTrackingTouch calls it and that fires on user touches alone.
		holder.seekBarVolume.setProgress(chime.getAlertLevel());
		holder.seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				holder.valueVolume.setText(seekBar.getProgress()+"");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.d("onStopTrackingTouch",""+chime);
				// Sends the value where the finger was released, with the chime id turned into a
				// string; values passed while dragging only update the label.
				linkedChimesDoorbellActivity.setChimeVolume(seekBar.getProgress(),""+chime.getId());
			}
		});
	}

	@Override
	public int getItemCount() {
		return chimesDoorbells.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder
	{
		private CustomTextViewRegular name;
		private ImageView imageRingAlerts;
		private ImageView imageMotionAlerts;
		private ImageView imageIsOnline;
		private SeekBar		seekBarVolume;
		private CustomTextViewRegular valueVolume;

		public ViewHolder(View itemView) {
			super(itemView);
			// Looks up the card's views once so binding never searches the layout again; the
			// volume label is the view with id customTextViewRegular11.
			this.name = (CustomTextViewRegular) itemView.findViewById(R.id.name);
			this.imageRingAlerts = (ImageView) itemView.findViewById(R.id.imageRingAlerts);
			this.imageMotionAlerts = (ImageView) itemView.findViewById(R.id.imageMotionAlerts);
			this.imageIsOnline = (ImageView) itemView.findViewById(R.id.imageIsOnline);
			this.seekBarVolume = (SeekBar) itemView.findViewById(R.id.seekBarVolume);
			this.valueVolume = (CustomTextViewRegular)itemView.findViewById(R.id.customTextViewRegular11);
		}
	}
}
