/*
 * Shows one month of daily energy use for the whole home, a single device, or a lights or plugs
 * group, chosen by the int passed to newInstance (0, 1 or 2). onCreateView filters the host's
 * devices and builds the month and device spinners. setupSpinners then picks the host's month or
 * the current one, and either loads the host's "Home" map directly or selects the first device,
 * whose listener loads that device's map. Both paths end in loadConsumptions, which turns a
 * day-to-value map into day rows, fills missing days with "nousage" rows and shows a monthly
 * total. Choosing another month asks the host, through ConsumptionListener, to load that month.
 * The host activity also holds the shared month string, pager page and consumption maps.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.EnergyDaysAdapter;
import mobile.alfred.com.alfredmobile.adapter.SpinnerConsumptionAdapter;
import mobile.alfred.com.alfredmobile.adapter.SpinnerTemperatureMonthAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLight;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.comparators.DevicesComparatorInConsumptions;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.ui.consumptions.ConsumptionPlotActivity;
import mobile.alfred.com.ui.consumptions.PagerConsumptionsEnergyActivity;

public class EnergyConsumptionFragment extends Fragment {
		/**
		 * Rows shown by daysAdapter, one per day: value is the two-digit day number, key the
		 * weekday abbreviation, and unit the rounded use or "nousage". The list is cleared and
		 * refilled in place, because the adapter was built on this same instance.
		 */
		private ArrayList<DeviceAttribute> days;
	private ArrayList<SmartDevice> devices;
	/**
	 * Entries of the device spinner. Type 1 puts the compatible devices here, type 2 puts
	 * name-only entries for the lights and plugs groups, and type 0 leaves it empty.
	 */
	private ArrayList<SmartDevice> devicesList;
	private EnergyDaysAdapter daysAdapter;
	private ConsumptionListener listener;
	/**
	 * 0 = whole home, 1 = single device, 2 = lights/plugs group; read in onCreate and left at 0
	 * when the fragment has no arguments.
	 */
	private int type;
	private Spinner monthSpinner;
	private Spinner deviceSpinner;
	private ListView daysListView;
	private ThreadPoolExecutor executor;
	private CustomTextViewRegular noDataText;
	/**
	 * Host activity, cast in onCreateView and again in setMenuVisibility; it owns the selected
	 * month ("MM"), the pager page and the consumption maps read here.
	 */
	private PagerConsumptionsEnergyActivity activity;
	private CustomTextViewLight totalText;
	private RelativeLayout contentLayout;
	private ImageView noDataImage;
	private AdapterView.OnItemSelectedListener deviceSelectedListener;

	/**
	 * The value is stored under "param1", the key onCreate reads back into type.
	 */
	public static EnergyConsumptionFragment newInstance(int param1) {
		EnergyConsumptionFragment fragment = new EnergyConsumptionFragment();
		Bundle args = new Bundle();
		args.putInt("param1", param1);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			type = getArguments().getInt("param1");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_consumption_energy, parent, false);
		// The host must be a PagerConsumptionsEnergyActivity, or this cast throws
		// ClassCastException.
		activity = (PagerConsumptionsEnergyActivity) getActivity();
		// The queue holds at most 80 tasks and the pool at most 80 threads; past both,
		// ThreadPoolExecutor's default policy throws RejectedExecutionException.
		// allowCoreThreadTimeOut lets even the 60 core threads end after 10 idle seconds.
		LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(80);
		executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queue);
		executor.allowCoreThreadTimeOut(true);
		noDataText = (CustomTextViewRegular) rootView.findViewById(R.id.noDataMonth);
		noDataImage = (ImageView) rootView.findViewById(R.id.imageNoData);
		contentLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout3);
		totalText = (CustomTextViewLight) rootView.findViewById(R.id.totalView);
		days = new ArrayList<>();
		// The adapter keeps a reference to days, so later changes to that list only appear after
		// notifyDataSetChanged.
		daysAdapter = new EnergyDaysAdapter(
				activity, android.R.layout.simple_list_item_1, days);
		daysListView = (ListView) rootView.findViewById(R.id.tempDaysListView);
		LayoutInflater inflaterList = LayoutInflater.from(activity);
		inflaterList.inflate(R.layout.padding, daysListView, false);
		daysListView.setAdapter(daysAdapter);
		daysListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Filled-in days carry the unit "nousage" and are never parsed, so sum stays 0.
				// Only rows with use above zero open the plot screen, so a day of exactly 0.0 does
				// not open it either.
				DeviceAttribute day = days.get(position);
				double sum = 0;
				if (!day.getUnit().contains("nousage")) {
					sum = Double.parseDouble(day.getUnit());
				}
				if (sum > 0) {
					String key = "";
					Container container = ((GideonApplication) activity.getApplication()).getContainer();
					// The key passed to the plot depends on type: the current home id, the
					// selected device's proprietary id, or the group entry's localized name.
					if (type == 0) {
						key = container.getCurrentHomeId();
					}
					if (type == 1) {
						key = ((SmartDevice) deviceSpinner.getSelectedItem()).getProprietaryId();
					}
					if (type == 2) {
						key = ((SmartDevice) deviceSpinner.getSelectedItem()).getName();
					}
					Log.d("KEY", "" + key);
					Intent intent = new Intent(activity, ConsumptionPlotActivity.class);
					intent.putExtra("key", key);
					intent.putExtra("type", type);
					// nameday is the weekday abbreviation, sum the rounded use as text, and day
					// the two-digit day number taken from the row's value.
					intent.putExtra("nameday", day.getKey());
					Log.d("SUM", "" + day.getUnit());
					intent.putExtra("sum", day.getUnit());
					if (type == 1 || type == 2) {
						intent.putExtra("title", ((SmartDevice) deviceSpinner.getSelectedItem()).getName());
					}
					// The month is the host's "MM" string, last set by a spinner listener or read
					// in setupSpinners.
					intent.putExtra("month", activity.getMonth());
					Log.d("GIORNO IN INTENT", "" + day.getValue());
					intent.putExtra("day", day.getValue());
					activity.startActivity(intent);
				}
			}
		});
		ArrayList<String> tempMonthsLabels = new ArrayList<String>();
		devicesList = new ArrayList<>();

		Container container = ((GideonApplication) activity.getApplication()).getContainer();
		// devices holds every device in the container; the branches below copy the ones that
		// qualify into devicesList.
		devices = container.getDevices();
		List<LinkedAccount> linkedAccounts = container.getCurrentHome().getAccounts();
		//manage devices
		if (type == 1) {
			// fibaroPlugIsAvailable decides whether Fibaro plugs are offered at all; it is
			// computed once and reused for each device.
			boolean fibaroPlugIsAvailable = DeviceType.canControlFibaroRemotely(activity, devices, linkedAccounts, false);
			for (SmartDevice device : devices) {
				Log.d("CONTROLLO_DEVICE", "" + device);

				// The switch matches the exact strings "Plug" and "Light", case included. hasLight
				// and hasPlug compare without case, so a device typed "light" counts toward the
				// group in type 2 but is not listed in type 1.
				switch (device.getType()) {
					case "Plug":
						addPlugIfCompatible(fibaroPlugIsAvailable, device);
						break;
					case "Light":
						addIfNotWink(device);
				}
			}
			// Devices are ordered by DevicesComparatorInConsumptions before they reach the
			// spinner, so spinner positions follow that order.
			Collections.sort(devicesList, new DevicesComparatorInConsumptions());
		} else if (type == 2) {
			boolean fibaroPlugIsAvailable = DeviceType.canControlFibaroRemotely(activity, devices, linkedAccounts, false);

			// A group entry is a SmartDevice with only a name set. The device listener maps that
			// localized name back to the "Lights" or "Plugs" key of the host's consumption map.
			if (hasLight()) {
				SmartDevice light = new SmartDevice();
				light.setName(getString(R.string.lights));
				devicesList.add(light);
			}
			if (hasPlug(fibaroPlugIsAvailable)) {
				SmartDevice plug = new SmartDevice();
				plug.setName(getString(R.string.plugs));
				devicesList.add(plug);
			}

		}
		Log.d("Calendar.getInstance().get(C", "" + Calendar.getInstance().get(Calendar.MONTH));

		// Builds twelve labels, January first, so spinner position p always stands for month p +
		// 1.
		addMonthLabels(tempMonthsLabels);
		RelativeLayout singleLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout);
		RelativeLayout doubleLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout2);

		// Home view uses the single layout and its month spinner. The other types use the double
		// layout, whose month spinner sits next to the device spinner.
		if (type == 0) {
			monthSpinner = (Spinner) rootView.findViewById(R.id.spinnerMonth);
			singleLayout.setVisibility(View.VISIBLE);
			doubleLayout.setVisibility(View.INVISIBLE);
		} else {
			monthSpinner = (Spinner) rootView.findViewById(R.id.spinnerMonthDouble);
			singleLayout.setVisibility(View.INVISIBLE);
			doubleLayout.setVisibility(View.VISIBLE);
		}
		deviceSpinner = (Spinner) rootView.findViewById(R.id.spinnerDevice);
		// The month shown is the host's (see setupSpinners), not one saved with an earlier view.
		monthSpinner.setSaveEnabled(false);

		// The background is copied from its constant state, tinted white with SRC_ATOP, and that
		// one instance is set on both spinners.
		Drawable customMonthSpinnerArrow = monthSpinner.getBackground().getConstantState().newDrawable();
		customMonthSpinnerArrow.setColorFilter(activity.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		monthSpinner.setBackground(customMonthSpinnerArrow);
		deviceSpinner.setBackground(customMonthSpinnerArrow);
		SpinnerTemperatureMonthAdapter adapter = new SpinnerTemperatureMonthAdapter(activity, R.layout.thermostat_consumption_item, tempMonthsLabels);
		monthSpinner.setAdapter(adapter);
		Log.d("111111111111111111111", "mParam " + type + " devicesSpinnerList.size() " + devicesList.size());
		// For types 1 and 2 with no compatible device, only the error dialog is shown. Its
		// dismissal finishes the host, and the spinners are never set up.
		if (type == 1 || type == 2) {
			if (devicesList.size() == 0) {
				showErrorDialog(activity.getResources().getString(R.string.compatible_device_consumption));
			} else {
				setupSpinners();
			}
		} else {
			setupSpinners();
		}


		return rootView;
	}

	// Months up to the current one belong to this year, the later ones to the previous year
	private void addMonthLabels(ArrayList<String> tempMonthsLabels) {
		// Calendar.MONTH counts from 0. In April it is 3, so January to April get this year and
		// May to December the previous year. In December every label gets this year.
		int monthNumber = Calendar.getInstance().get(Calendar.MONTH);
		int yearNumber = Calendar.getInstance().get(Calendar.YEAR);
		if (monthNumber == 0) {
			tempMonthsLabels.add(getString(R.string.january) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.february) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.march) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.april) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.mayy) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.june) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.july) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.august) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.september) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.october) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.november) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.december) + " " + (yearNumber - 1));
		} else if (monthNumber == 1) {
			tempMonthsLabels.add(getString(R.string.january) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.february) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.march) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.april) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.mayy) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.june) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.july) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.august) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.september) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.october) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.november) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.december) + " " + (yearNumber - 1));
		} else if (monthNumber == 2) {
			tempMonthsLabels.add(getString(R.string.january) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.february) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.march) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.april) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.mayy) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.june) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.july) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.august) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.september) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.october) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.november) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.december) + " " + (yearNumber - 1));
		} else if (monthNumber == 3) {
			tempMonthsLabels.add(getString(R.string.january) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.february) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.march) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.april) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.mayy) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.june) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.july) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.august) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.september) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.october) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.november) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.december) + " " + (yearNumber - 1));
		} else if (monthNumber == 4) {
			tempMonthsLabels.add(getString(R.string.january) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.february) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.march) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.april) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.mayy) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.june) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.july) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.august) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.september) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.october) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.november) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.december) + " " + (yearNumber - 1));
		} else if (monthNumber == 5) {
			tempMonthsLabels.add(getString(R.string.january) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.february) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.march) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.april) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.mayy) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.june) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.july) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.august) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.september) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.october) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.november) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.december) + " " + (yearNumber - 1));
		} else if (monthNumber == 6) {
			tempMonthsLabels.add(getString(R.string.january) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.february) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.march) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.april) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.mayy) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.june) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.july) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.august) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.september) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.october) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.november) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.december) + " " + (yearNumber - 1));
		} else if (monthNumber == 7) {
			tempMonthsLabels.add(getString(R.string.january) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.february) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.march) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.april) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.mayy) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.june) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.july) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.august) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.september) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.october) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.november) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.december) + " " + (yearNumber - 1));
		} else if (monthNumber == 8) {
			tempMonthsLabels.add(getString(R.string.january) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.february) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.march) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.april) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.mayy) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.june) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.july) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.august) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.september) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.october) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.november) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.december) + " " + (yearNumber - 1));
		} else if (monthNumber == 9) {
			tempMonthsLabels.add(getString(R.string.january) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.february) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.march) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.april) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.mayy) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.june) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.july) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.august) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.september) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.october) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.november) + " " + (yearNumber - 1));
			tempMonthsLabels.add(getString(R.string.december) + " " + (yearNumber - 1));
		} else if (monthNumber == 10) {
			tempMonthsLabels.add(getString(R.string.january) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.february) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.march) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.april) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.mayy) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.june) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.july) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.august) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.september) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.october) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.november) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.december) + " " + (yearNumber - 1));
		} else if (monthNumber == 11) {
			tempMonthsLabels.add(getString(R.string.january) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.february) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.march) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.april) + " " + yearNumber);
			tempMonthsLabels.add(getString(R.string.mayy) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.june) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.july) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.august) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.september) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.october) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.november) + " " + (yearNumber));
			tempMonthsLabels.add(getString(R.string.december) + " " + (yearNumber));
		}
	}

	/**
	 * Order matters here: the device adapter and listener are set before the selection calls
	 * below, so selecting device 0 can trigger a load. The month listener is attached last, in a
	 * posted runnable.
	 */
	private void setupSpinners() {
		SpinnerConsumptionAdapter adapter1 = new SpinnerConsumptionAdapter(activity, R.layout.thermostat_consumption_item, devicesList);
		deviceSpinner.setAdapter(adapter1);
		setupDeviceListener();
		// With no month stored on the host, the current month is shown. Its 0-based index is both
		// the spinner position and the pager page.
		if (activity.getMonth() == null) {
			int monthNumber = Calendar.getInstance().get(Calendar.MONTH);
			monthSpinner.setSelection(monthNumber);
			activity.setPage(monthNumber);
		} else {
			String month = activity.getMonth();
			// Drops a leading zero and converts to a 0-based position, e.g. "04" becomes "4", then
			// 3. The host month "04" then selects the April label.
			int number = Integer.parseInt((("" + month.charAt(0)).equalsIgnoreCase("0") ? month.substring(1) : month)) - 1;
			monthSpinner.setSelection(number);
			activity.setPage(number);
		}

		// Home view loads straight from the host's "Home" map. Other types select position 0,
		// which fires the device listener, and that listener does the loading.
		if (type == 0) {
			if (activity.getConsumptions() != null) {
				HashMap<String, BigDecimal> consumptions = activity.getConsumptions()
						.get("Home");


				// This passes the host's stored month, which is the string yearOfMonth and the
				// date parsing in loadConsumptions read.
				loadConsumptions(activity.getMonth(), consumptions);
			}
		} else {
			deviceSpinner.setSelection(0);
		}
		// The month listener is attached only in a runnable posted to the spinner's queue, after
		// the selection above has been set.
		monthSpinner.post(new Runnable() {
			@Override
			public void run() {
				setupMonthListener();
			}
		});

	}

	/**
	 * Shows an error with the given message. Dismissing the dialog in any way, including the OK
	 * button, finishes the host activity.
	 */
	public void showErrorDialog(String message) {


		new MaterialDialog.Builder(activity)
				.content(message)
				.dismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {

						activity.finish();
					}
				})
				.title(activity.getResources().getString(R.string.oops))
				.positiveText(activity.getResources().getString(R.string.ok))

				.icon(activity.getResources().getDrawable(R.drawable.errore))
				.titleColor(activity.getResources().getColor(R.color.blu_gideon))
				.contentColor(activity.getResources().getColor(R.color.blu_gideon))
				.negativeColor(activity.getResources().getColor(R.color.grey_gideon))
				.show();
	}


	/**
	 * Keeps a light unless its brand is "Wink", compared without case.
	 */
	private void addIfNotWink(SmartDevice device) {
		if (!device.getBrand().equalsIgnoreCase("Wink")) {
			devicesList.add(device);
		}
	}

	/**
	 * Plugs qualify by product or brand. EnergenieAdapterPlus, BelkinWemoInsight and WifiplugPower
	 * products are added by product name. A FibaroWallPlug product or any Fibaro brand device
	 * needs fibaroPlugIsAvailable. A SmartThings device needs a first action containing "Power
	 * Meters".
	 */
	private void addPlugIfCompatible(boolean fibaroPlugIsAvailable, SmartDevice device) {
		if (device.getProduct().equalsIgnoreCase("EnergenieAdapterPlus")) {
			devicesList.add(device);
		}
		if (device.getProduct().equalsIgnoreCase("BelkinWemoInsight")) {
			devicesList.add(device);
		}
		if (device.getProduct().equalsIgnoreCase("WifiplugPower")) {
			devicesList.add(device);
		} else if (device.getProduct().equalsIgnoreCase("FibaroWallPlug") && fibaroPlugIsAvailable) {
			devicesList.add(device);
		} else if (device.getBrand().equalsIgnoreCase("Fibaro") && fibaroPlugIsAvailable) {
			devicesList.add(device);
		} else if (device.getBrand().equalsIgnoreCase("SmartThings")) {
			if (device.getFirstAction() != null && device.getFirstAction().contains("Power Meters")) {
				devicesList.add(device);
			}
		}
	}

	/**
	 * True once any device of type "Light" (any case) has a brand other than "Wink"; this decides
	 * whether the lights group entry is offered in type 2.
	 */
	private boolean hasLight() {
		for (SmartDevice device : devices) {
			if (device.getType().equalsIgnoreCase("Light")) {
				if (!device.getBrand().equalsIgnoreCase("Wink")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True on the first plug that matches one of four rules: product WifiplugPower, brand Fibaro
	 * with fibaroPlugIsAvailable, product BelkinWemoInsight, or brand SmartThings with a first
	 * action containing "Power Meters". Product EnergenieAdapterPlus is not one of these rules.
	 */
	private boolean hasPlug(boolean fibaroPlugIsAvailable) {
		for (SmartDevice device : devices) {
			if (device.getType().equalsIgnoreCase("Plug")) {
				if (device.getProduct().equalsIgnoreCase("WifiplugPower")) {
					return true;
				} else if (device.getBrand().equalsIgnoreCase("Fibaro") && fibaroPlugIsAvailable) {
					return true;
				} else if (device.getProduct().equalsIgnoreCase("BelkinWemoInsight")) {

					return true;

				} else if (device.getBrand().equalsIgnoreCase("SmartThings")) {
					if (device.getFirstAction() != null && device.getFirstAction().contains("Power Meters")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * The listener is kept in deviceSelectedListener as well as set on the spinner. Each selection
	 * rebuilds the day rows for the chosen device or group in the month the month spinner shows.
	 */
	private void setupDeviceListener() {
		deviceSelectedListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// With no consumption maps on the host, the selection changes nothing, and the
				// rows stay as they were.
				if (activity.getConsumptions() != null) {
					days.clear();
					SmartDevice itemAtPosition = devicesList.get(i);
					// The month is the spinner position counted from 1, as the host keeps it, padded
					// to two digits: position 3 gives "04".
					String month = "" + (monthSpinner.getSelectedItemPosition() + 1);
					String month1 = month.split(" ")[0];
					if (month1.length() < 2) {
						month1 = "0" + month1;
					}
					activity.setMonth(month1);
					HashMap<String, BigDecimal> consumptions = null;
					// Type 1 looks up the device's map by proprietary id. Type 2 looks it up by
					// the group key "Lights" or "Plugs".
					if (type == 1) {
						consumptions = activity.getConsumptions().get(itemAtPosition.getProprietaryId());
					} else if (type == 2) {
						// An entry whose name matches neither string resource leaves the key "",
						// and a missing map means nothing is loaded.
						String selectedDevice = "";
						if (itemAtPosition.getName() != null) {
							if (itemAtPosition.getName().equalsIgnoreCase(activity.getResources().getString(R.string.lights))) {
								selectedDevice = "Lights";
							} else if (itemAtPosition.getName().equalsIgnoreCase(activity.getResources().getString(R.string.plugs))) {
								selectedDevice = "Plugs";
							}
						}
						Log.d("selected", "" + selectedDevice);
						consumptions = activity.getConsumptions().get(selectedDevice);
					}
					Log.d("CHIAMO LOADENTRY", "2");
					// A null map leaves days cleared, but loadConsumptions and its
					// notifyDataSetChanged are not run.
					if (consumptions != null) {
						loadConsumptions(month1, consumptions);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		};
		deviceSpinner.setOnItemSelectedListener(deviceSelectedListener);
	}

	/**
	 * Each month choice updates the host's page and month, shows a progress message, and hands the
	 * loading to the host through listener.loadConsumptions.
	 */
	private void setupMonthListener() {
		monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
				Log.d("ONITEMSELECTED", "CHIAMO");
				// The page index is the 0-based spinner position, the same index setMenuVisibility
				// restores.
				activity.setPage(position);
				String month = (position + 1) + "";
				// Counted from 1 and padded to two digits: position 8 gives "09", position 10 gives "11".
				if ((position + 1) < 10) {
					month = "0" + (position + 1);
				}
				activity.setMonth(month);
				String month1 = (position + 1) + "";
				if ((position + 1) < 10) {
					month1 = "0" + (position + 1) + "";
				}
				// listener is set in onAttach and cleared in onDetach, so this call relies on the
				// fragment being attached.
				activity.showProgress(getString(R.string.wait_a_moment));
				listener.loadConsumptions(month1);


			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (ConsumptionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the reference drops the link to the host once the fragment is detached.
		listener = null;
	}

	/**
	 * month is "MM" and consumptions maps two-digit day strings to that day's use. Keys must parse
	 * as integers, and their first two characters are read as the starting day.
	 */
	private void loadConsumptions(String month, HashMap<String, BigDecimal> consumptions) {
		days.clear();
		if (consumptions != null) {
			ArrayList<Integer> keys = new ArrayList<>();
			ArrayList<String> entryKeyList = new ArrayList<>(consumptions.keySet());
			// The keys are sorted as strings, which matches numeric order only for two-digit keys,
			// e.g. "09" before "10".
			Collections.sort(entryKeyList);
			Calendar cal = Calendar.getInstance();
			// The year comes from the same rule as the spinner labels, so weekday names match the
			// labelled year.
			String year = yearOfMonth(month) + "";

			if (monthSpinner.getSelectedItem() != null) {
				int start = 1;
				int end = 0;
				// startKey is the first day with data, or 1 when the map is empty.
				int startKey = entryKeyList.isEmpty() ? start : Integer.parseInt(entryKeyList.get(0).substring(0, 2));
				String mese = "" + (Calendar.getInstance().get(Calendar.MONTH) + 1);
				if (mese.length() == 1) {
					mese = "0" + mese;
				}
				// For the current month, gap-filling starts at the first day with data rather than
				// day 1, so days before the data begins are not listed.
				if (mese.equalsIgnoreCase(String.valueOf(month))) {
					start = startKey;
				}
				double totMonthlyConsumptions = 0;
				for (String entry : entryKeyList) {
					// keys collects the days that have data, so the gap loop can skip them.
					keys.add(Integer.parseInt(entry));
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
					Date date = new Date();
					try {
						// The year is the one the month belongs to; if parsing fails, the date stays at
						// now and the weekday label is today's.
						date = simpleDateFormat.parse(entry + "/" + month + "/" + year);

					} catch (ParseException e) {
						e.printStackTrace();
					}
					DeviceAttribute deviceAttribute = new DeviceAttribute();
					deviceAttribute.setValue(entry + "");
					// The weekday abbreviation uses the device locale, while parsing uses English
					// so the numeric pattern reads the same everywhere.
					deviceAttribute.setKey(new SimpleDateFormat("EE", Locale.getDefault()).format(date));
					// The value goes through its string form into a double, then rounds to two
					// places; the rounded values are what add up to the total.
					double value = Double.parseDouble(consumptions.get(entry) + "");
					value = round(value, 2);
					totMonthlyConsumptions = totMonthlyConsumptions + value;
					deviceAttribute.setUnit(value + "");
					days.add(deviceAttribute);
					// Keys are sorted, so end finishes as the largest day with data.
					end = Integer.parseInt(entry);
				}

				if (days.size() > 0) {
					// A past month is filled up to its last day, while the current month stops at
					// its last day with data. Example: current month "04" with keys "03" and "05"
					// gives start 3, end 5, and one "nousage" row for day 4.
					if (!mese.equalsIgnoreCase(String.valueOf(month))) {
						end = daysInMonth(month);
					}
					// Fill the days without data up to the last day
					for (int i = start; i <= end; i++) {
						// Example for a past month "02" in a leap year with data only on "10":
						// start 1, end 29, and 28 "nousage" rows for the other days.
						String day = i + "";
						if (!keys.contains(i)) {
							DeviceAttribute deviceAttribute = new DeviceAttribute();
							if (day.length() < 2) {
								day = "0" + day;
							}
							deviceAttribute.setValue(day);

							SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
							Date date = new Date();
							try {
								date = simpleDateFormat.parse(day + "/" + month + "/" + year);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							deviceAttribute.setUnit("nousage");
							deviceAttribute.setKey(new SimpleDateFormat("EE", Locale.getDefault()).format(date));
							days.add(deviceAttribute);
						}
					}
					// Rows are ordered by their numeric day, so the filled gaps sit among the days
					// with data.
					Collections.sort(this.days, new Comparator() {

						@Override
						public int compare(Object object1, Object object2) {
							DeviceAttribute day1 = (DeviceAttribute) object1;
							DeviceAttribute day2 = (DeviceAttribute) object2;

							int value1 = Integer.parseInt(day1.getValue());
							int value2 = Integer.parseInt(day2.getValue());
							Log.d("confronto", "" + day1.getValue() + " " + day2.getValue() + " " + day1.getUnit() + " " + day2.getUnit());
							if (value2 > value1) {
								return -1;
							} else if (value1 == value2) {
								return 0;
							} else {
								return 1;
							}

						}
					});
					contentLayout.setVisibility(View.VISIBLE);
					// The total is the sum of the per-day values already rounded to two places.
					// roundString rounds it again, since a double's string form always contains
					// ".".
					totalText.setText(roundString((totMonthlyConsumptions + ""), 2) + " " + getString(R.string.used_this_month));
					daysListView.setVisibility(View.VISIBLE);
					noDataText.setVisibility(View.GONE);
					noDataImage.setVisibility(View.GONE);
				} else {
					showEmptyState();
				}
			} else {
				showEmptyState();
			}
		} else {
			showEmptyState();
		}

		// Runs on every path, including the empty ones, so the list always shows the new contents
		// of days.
		daysAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows the no-data text and image. contentLayout is only made INVISIBLE, so it keeps its
	 * space in the layout, while the list is removed with GONE.
	 */
	private void showEmptyState() {
		contentLayout.setVisibility(View.INVISIBLE);
		daysListView.setVisibility(View.GONE);

		noDataText.setVisibility(View.VISIBLE);
		noDataImage.setVisibility(View.VISIBLE);

	}

	/**
	 * Sets the calendar's year to the given year and tests whether it has more than 365 days.
	 */
	public boolean isLeapYear(int year) {

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		return cal.getActualMaximum(Calendar.DAY_OF_YEAR) > 365;
	}

	// Months up to the current one belong to this year, the later ones to the previous year
	private int yearOfMonth(String month) {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// Example in April, when the current month is 4: "05" through "12" belong to the previous
		// year, and "01" through "04" to this year.
		return Integer.parseInt(month) > cal.get(Calendar.MONTH) + 1 ? year - 1 : year;
	}

	/**
	 * month must be "MM". February uses isLeapYear for the resolved year, and other months ask the
	 * calendar. Example: "09" gives 30.
	 */
	public int daysInMonth(String month) {
		int year = yearOfMonth(month);
		Log.d("_____month", "" + month);
		Log.d("_____year", "" + year);
		if (month.equalsIgnoreCase("02")) {
			if (isLeapYear(year)) {

				Log.d("_____daysInMonth", "" + 29);
				return 29;
			} else {
				Log.d("_____daysInMonth", "" + 28);
				return 28;
			}
		}
		// GregorianCalendar counts months from 0 (0 = January), so "04" (April) becomes 3.
		Calendar aCal = new GregorianCalendar(year, Integer.parseInt(month) - 1, 1);
		int daysInMy = aCal.getActualMaximum(Calendar.DATE);
		Log.d("_____daysInMonth", "" + daysInMy);
		return daysInMy;
	}

	/**
	 * precision must not be negative. new BigDecimal takes the double's exact binary value, so
	 * 2.345, stored just below 2.345, rounds HALF_UP to 2.34.
	 */
	public static double round(double unrounded, int precision) {
		if (precision < 0) throw new IllegalArgumentException();

		BigDecimal bd = new BigDecimal(unrounded);
		BigDecimal rounded = bd.setScale(precision, RoundingMode.HALF_UP);
		return rounded.doubleValue();
	}

	/**
	 * Only strings containing "." are rounded. A parse failure returns the input unchanged, so the
	 * text shown is never worse than the original.
	 */
	private String roundString(String unrounded, int precision) {
		if (unrounded.contains(".")) {
			try {
				double round = roundToDecimals(Double.parseDouble(unrounded), precision);
				return String.valueOf(round);
			} catch (Exception ex) {
				return unrounded;
			}
		}

		return unrounded;
	}

	/**
	 * c must not be negative. The value is scaled by 10^c, rounded to the nearest long and scaled
	 * back: 12.3456 with c = 2 gives 1234.56, then 1235, then 12.35.
	 */
	public static double roundToDecimals(double d, int c) {
		if (c < 0)
			throw new IllegalArgumentException();

		double factor = (long) Math.pow(10, c);
		return Math.round(d * factor) / factor;
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (menuVisible) {
			activity = (PagerConsumptionsEnergyActivity) getActivity();
			if (activity != null) {
				monthSpinner.setOnItemSelectedListener(null);
				monthSpinner.setSelection(activity.getPage());
				monthSpinner.post(new Runnable() {
					@Override
					public void run() {
						setupMonthListener();
					}
				});

			}
		}
	}

	/**
	 * Implemented by the host activity and checked in onAttach. The month listener calls it with
	 * the chosen month.
	 */
	public interface ConsumptionListener {
		/** Loads the consumptions of a month ("MM", counted from 1) and shows them. */
		void loadConsumptions(String month);
	}

}
