/*
 * Builds each friend row from its SortModel: a header letter, the remark name or else the
 * nickname, and an avatar. The avatar comes from the model, or else from wecontactsFragment, which
 * the caller must set for lookups to happen; the default picture fills in when neither has one.
 */
package org.renvomex.wenote.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.renvomex.wenote.R;
import org.renvomex.wenote.WecontactsFragment;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

import java.util.List;

/**
 * The friend list of the contacts tab: one row per SortModel with its avatar and name (the
 * remark name when set). The first row of each sort letter carries that letter as a section
 * header; the fixed rows (letter " ") have none.
 */
public class ContactsSortAdapter extends SortModelListAdapter {

    public WecontactsFragment wecontactsFragment;

    public ContactsSortAdapter(Context context, List<SortModel> list) {
        super(context, list);
    }

    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder;
        final SortModel mContent = mList.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.utils_contacts_sort_item, null);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.utils_catalog);
            viewHolder.ivIcon = (RoundCornerImageView) view.findViewById(R.id.utils_icon);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.utils_title);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The first row of a letter shows the letter as a header.
        String letter = mContent.sortLetters;
        boolean fixedRow = letter == null || letter.trim().length() == 0;
        // getPositionForSection returns the first row whose letter matches, so with letters " ",
        // "A", "A", "B" only rows 1 and 3 show a header; row 0 is a fixed row and row 2 repeats A.
        if (!fixedRow && position == getPositionForSection(letter.charAt(0))) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(letter);
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

        String name = mContent.nickname;
        if (mContent.beizhu != null && mContent.beizhu.length() > 0) {
            name = mContent.beizhu;
        }
        viewHolder.tvTitle.setText(name == null ? "" : name);

        Bitmap icon = mContent.headiconsmall;
        if (icon == null && mContent.userid != null && wecontactsFragment != null) {
            icon = wecontactsFragment.get_wsuser_headiconsmall(mContent.userid);
            // The fetched avatar is stored in the model, so later binds of this row skip the
            // lookup; a null result is stored too, and then the lookup repeats next time.
            mContent.headiconsmall = icon;
        }
        if (icon != null) {
            viewHolder.ivIcon.setImageBitmap(icon);
        } else {
            viewHolder.ivIcon.setImageResource(R.drawable.default_user);
        }
        return view;
    }

    /**
     * Kept as the row's tag so a recycled row does not search its views again.
     */
    static class ViewHolder {
        TextView tvLetter;
        RoundCornerImageView ivIcon;
        TextView tvTitle;
    }
}
