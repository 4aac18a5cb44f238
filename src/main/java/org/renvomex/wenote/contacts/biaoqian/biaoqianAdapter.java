/*
 * Fills the shared contacts row with only a title: the tag name followed by its member count in
 * brackets.
 */
package org.renvomex.wenote.contacts.biaoqian;

import android.content.Context;
import android.view.View;

import java.util.List;

import org.renvomex.wenote.contacts.ContactsListAdapter;

/**
 * Tags list of biaoqianActivity: one row per tag with its name (biaoqiandir1) and member count
 * (biaoqiandir1_num).
 */
public class biaoqianAdapter extends ContactsListAdapter<BiaoQian> {

	public biaoqianAdapter(Context context, List<BiaoQian> list) {
		super(context, list);
	}

	protected void bindView(ViewHolder holder, BiaoQian biaoqian, int position) {
		// All unused views are hidden on every bind. Name "Work" with count "3" shows "Work(3)"; a
		// null name shows as "" and a null count as 0.
		holder.tvLetter.setVisibility(View.GONE);
		holder.ivIcon.setVisibility(View.GONE);
		String name = biaoqian.biaoqiandir1 == null ? "" : biaoqian.biaoqiandir1;
		String num = biaoqian.biaoqiandir1_num == null ? "0" : biaoqian.biaoqiandir1_num;
		holder.tvTitle.setText(name + "(" + num + ")");
		holder.tvSubtitle.setVisibility(View.GONE);
	}
}
