package com.nortevo.improvegrades.logic.address;

import android.app.Activity;
import android.widget.ListView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.testing.Backend;

/** Test helper: the city, area and school lists of SelectCityActivity. */
public final class Picker {

	private Picker() {
	}

	/** The list of the step shown. */
	public static ListView list(Activity a) {
		ListView l = a.findViewById(R.id.SelectCity_List);
		return l != null ? l : a.findViewById(R.id.SelectSchool_List);
	}

	/** Waits for a row with this name in the list shown and taps it. */
	public static void click(Activity a, String name) {
		int pos = Backend.until(() -> {
			ListView l = list(a);
			for (int i = 0; l != null && i < l.getCount(); i++)
				if (row(l.getItemAtPosition(i)).contains("\"" + name + "\""))
					return i;
			return null;
		});
		list(a).performItemClick(null, pos, pos);
	}

	private static String row(Object item) {
		return (item instanceof CityDataMode ? ((CityDataMode) item).getJsonObj() : item).toString();
	}
}
