/*
 * Holds an English weekday name and derives from it both a sort weight, Monday 1 through Sunday 7,
 * and a localized short label from string resources. Names are matched case-insensitively, so
 * "monday" and "MONDAY" behave alike.
 */
package mobile.alfred.com.alfredmobile.util;

import android.app.Activity;

import mobile.alfred.com.alfredmobile.R;

public class Day {
	String day;
	
	int weight;
	
	public Day(String day) {
		super();
		this.day = day;
		setWeight(day);
	}

	/**
	 * A name that matches no weekday, such as "Mon", leaves weight at 0, so it sorts before
	 * Monday.
	 */
	private void setWeight(String day) {
		
		if(day.equalsIgnoreCase("Monday")){
			weight=1;
		}
		if(day.equalsIgnoreCase("Tuesday")){
			weight=2;
		}
		if(day.equalsIgnoreCase("Wednesday")){
			weight=3;
		}
		if(day.equalsIgnoreCase("Thursday")){
			weight=4;
		}
		if(day.equalsIgnoreCase("Friday")){
			weight=5;
		}
		if(day.equalsIgnoreCase("Saturday")){
			weight=6;
		}
		if(day.equalsIgnoreCase("Sunday")){
			weight=7;
		}
		
	}

	public String getDay(Activity activity) {
		
		if(day.equalsIgnoreCase("Monday")){
			return activity.getResources().getString(R.string.mon);
		}
		if(day.equalsIgnoreCase("Tuesday")){
			return activity.getResources().getString(R.string.tue);
		}
		if(day.equalsIgnoreCase("Wednesday")){
			return activity.getResources().getString(R.string.wed);
		}
		if(day.equalsIgnoreCase("Thursday")){
			return activity.getResources().getString(R.string.thu);
		}
		if(day.equalsIgnoreCase("Friday")){
			return activity.getResources().getString(R.string.fri);
		}
		if(day.equalsIgnoreCase("Saturday")){
			return activity.getResources().getString(R.string.sat);
		}
		if(day.equalsIgnoreCase("Sunday")){
			return activity.getResources().getString(R.string.sun);
		}
		// Unknown names return the literal text "null", not a null reference.
		return "null";
	}

	/**
	 * Changes only the name; weight keeps the value computed in the constructor.
	 */
	public void setDay(String day) {		
		this.day = day;
	}

	public int getWeight() {
		return weight;
	}

	
	
	

}
