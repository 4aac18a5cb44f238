package org.renvomex.wenote.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import org.renvomex.wenote.R;
import org.renvomex.wenote.WecontactsFragment;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend list of the contacts tab: one row per SortModel with its avatar and name (the
 * remark name when set). The first row of each sort letter carries that letter as a section
 * header; the fixed rows (letter " ") have none.
 */
public class ContactsSortAdapter extends BaseAdapter implements SectionIndexer {

    private List<SortModel> mList;
    private Context mContext;
    public WecontactsFragment wecontactsFragment;

    public ContactsSortAdapter(Context context, List<SortModel> list) {
        this.mContext = context;
        if (list == null) {
            this.mList = new ArrayList<SortModel>();
        } else {
            this.mList = list;
        }
    }

    /**
     * Shows another list (a search result or the full list again).
     */
    public void updateListView(List<SortModel> list) {
        if (list == null) {
            this.mList = new ArrayList<SortModel>();
        } else {
            this.mList = list;
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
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
            mContent.headiconsmall = icon;
        }
        if (icon != null) {
            viewHolder.ivIcon.setImageBitmap(icon);
        } else {
            viewHolder.ivIcon.setImageResource(R.drawable.default_user);
        }
        return view;
    }

    static class ViewHolder {
        TextView tvLetter;
        RoundCornerImageView ivIcon;
        TextView tvTitle;
    }

    /**
     * The first character of the sort letter of the row at position.
     */
    public int getSectionForPosition(int position) {
        String letter = mList.get(position).sortLetters;
        if (letter == null || letter.length() == 0) {
            return ' ';
        }
        return letter.charAt(0);
    }

    /**
     * The first row whose sort letter starts with section, or -1 when there is none.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = mList.get(i).sortLetters;
            if (sortStr == null || sortStr.length() == 0) {
                continue;
            }
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    public Object[] getSections() {
        return null;
    }
}
