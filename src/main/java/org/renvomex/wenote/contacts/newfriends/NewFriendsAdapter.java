/*
 * Binds SortModel rows from the inherited mList into item_newfriends views. Each recycled view is
 * reused through a ViewHolder kept in its tag. A row whose userid is null is the fixed first row,
 * and every other row is a request. Every visibility, text and listener is set on each bind,
 * because a recycled view keeps whatever an earlier row left on it. Clicks go out only through the
 * listener given to the constructor, together with the row's position.
 */
package org.renvomex.wenote.contacts.newfriends;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.SortModel;
import org.renvomex.wenote.contacts.SortModelListAdapter;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

/**
 * New friends list: the fixed first row "add phone contacts" (sort letter " ", no button), then
 * one row per friend request (lianxirentype "1" sent, "2" received) with the other's avatar, name,
 * note and an accept button (a sent one shows it as waiting). The button reports its row to the listener of newfriendsActivity.
 */
public class NewFriendsAdapter extends SortModelListAdapter {

    /**
     * Callback for the accept button: position is the row's index in the adapter's list at bind
     * time, and v is the clicked button.
     */
    public interface NewFriendsButtonClickListener {
        void myOnClick(int position, View v);
    }

    /**
     * May be null, in which case button clicks do nothing.
     */
    private NewFriendsButtonClickListener mListener;

    public NewFriendsAdapter(Context context, List<SortModel> list, NewFriendsButtonClickListener listener) {
        super(context, list);
        this.mListener = listener;
    }

    /**
     * findViewById runs only when a view is first inflated; later binds of a recycled view read
     * the ViewHolder from its tag.
     */
    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder;
        final SortModel mContent = mList.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_newfriends, null);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.newfriends_catalog);
            viewHolder.ivIcon = (RoundCornerImageView) view.findViewById(R.id.newfriends_icon);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.newfriends_title);
            viewHolder.tvSubtitle = (TextView) view.findViewById(R.id.newfriends_subtitle);
            viewHolder.btnAccept = (Button) view.findViewById(R.id.newfriends_accept);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        String letter = mContent.sortLetters;
        // A null userid marks the fixed row, which never shows a letter header, subtitle or
        // button.
        boolean fixedRow = mContent.userid == null;
        // The header shows only where getPositionForSection of the first letter returns this
        // position, e.g. the first of several "z" rows; a blank letter such as the fixed row's " "
        // shows none.
        if (!fixedRow && letter != null && letter.trim().length() > 0
                && position == getPositionForSection(letter.charAt(0))) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(letter);
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

        viewHolder.tvTitle.setText(mContent.nickname == null ? "" : mContent.nickname);
        if (mContent.headiconsmall != null) {
            viewHolder.ivIcon.setImageBitmap(mContent.headiconsmall);
        } else {
            viewHolder.ivIcon.setImageResource(R.drawable.default_user);
        }

        if (fixedRow) {
            viewHolder.tvSubtitle.setVisibility(View.GONE);
            viewHolder.btnAccept.setVisibility(View.GONE);
            // Clearing the listener keeps a view recycled from a request row from still reporting
            // clicks here.
            viewHolder.btnAccept.setOnClickListener(null);
        } else {
            // The request note (beizhu) the requester sent, e.g. "I am ...".
            if (mContent.beizhu != null && mContent.beizhu.length() > 0) {
                viewHolder.tvSubtitle.setVisibility(View.VISIBLE);
                viewHolder.tvSubtitle.setText(mContent.beizhu);
            } else {
                viewHolder.tvSubtitle.setVisibility(View.GONE);
            }
            viewHolder.btnAccept.setVisibility(View.VISIBLE);
            // A request I sent (lianxirentype "1") waits for the other side: no Accept.
            boolean sent = "1".equals(mContent.lianxirentype);
            viewHolder.btnAccept.setText(sent ? R.string.contacts_waiting : R.string.contacts_accept);
            // The button is disabled as well as relabelled, so a sent request's button does not
            // fire onClick.
            viewHolder.btnAccept.setEnabled(!sent);
            viewHolder.btnAccept.setBackgroundResource(sent ? R.drawable.round_corner_button_grey : R.drawable.round_corner_button);
            // The listener captures this bind's position; a recycled view gets a new listener on
            // each bind.
            viewHolder.btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.myOnClick(position, v);
                    }
                }
            });
        }
        return view;
    }

    /**
     * Holds a row's views, looked up once per inflated view.
     */
    public static class ViewHolder {
        public TextView tvLetter;
        public RoundCornerImageView ivIcon;
        public TextView tvTitle;
        public TextView tvSubtitle;
        public Button btnAccept;
    }
}
