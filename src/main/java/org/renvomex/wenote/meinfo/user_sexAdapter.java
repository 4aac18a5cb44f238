/*
 * Puts the tick on the chosen row of the list that user_sexActivity shows. SettingsAdapter builds
 * each row. getView then shows or hides its subItemIcon by comparing the row's TagID with
 * myApp.xingbie. The activity must set user_sexactivity before rows are drawn, because getView
 * calls it whenever xingbie is non-null.
 */
package org.renvomex.wenote.meinfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

import org.renvomex.wenote.R;
import org.renvomex.wenote.SettingsAdapter;

/**
 * The rows of user_sexActivity: the settings' map-driven rows, where the tick (subItemIcon) shows
 * on the sex now chosen: "1" is male (row 1), any other non-blank code female (row 2).
 */
public class user_sexAdapter extends SettingsAdapter {
	public user_sexActivity user_sexactivity;
	/**
	 * This is the same list given to the base class, kept so getView can read each row's TagID by
	 * position.
	 */
	private final List<? extends Map<String, ?>> rows;

	public user_sexAdapter(Context context, List<? extends Map<String, ?>> data) {
		super(context, data);
		rows = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		View tick = view.findViewById(R.id.subItemIcon);
		if (tick != null) {
			// String.valueOf makes an Integer TagID of 1 compare as "1". A missing TagID becomes
			// "null" and never matches.
			String row = String.valueOf(rows.get(position).get("TagID"));
			String xingbie = myApp.xingbie == null ? "" : user_sexactivity.removeSpaceAndNewline(myApp.xingbie);
			// Example: xingbie "1" ticks only the TagID "1" row, "2" or "0" tick only the TagID
			// "2" row, and null or empty ticks none.
			boolean chosen = xingbie.length() > 0 && (xingbie.equals("1") ? row.equals("1") : row.equals("2"));
			// INVISIBLE rather than GONE keeps every row the same width whether it is ticked or
			// not.
			tick.setVisibility(chosen ? View.VISIBLE : View.INVISIBLE);
		}
		return view;
	}
}
