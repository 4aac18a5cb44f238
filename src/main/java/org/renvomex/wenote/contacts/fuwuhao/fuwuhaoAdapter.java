/*
 * Binds SortUserFuWuHao entries into the ContactsListAdapter rows and provides the section lookup
 * that shows a letter header only on the first row of each letter. An avatar that is not loaded is
 * fetched through mfuwuhaoActivity and cached on the FuWuHao object, so later binds skip the
 * lookup.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.SectionIndexer;

import java.util.List;

import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.ContactsListAdapter;

/**
 * My service accounts (fuwuhaoActivity): letter header, the account's small avatar (read from
 * wsfuwuhao through fuwuhaoActivity when not loaded), its name (my remark when set) and its
 * function text.
 */
public class fuwuhaoAdapter extends ContactsListAdapter<SortUserFuWuHao> implements SectionIndexer {
    /**
     * Must be set before missing avatars can be fetched; while it is null the default image is
     * shown.
     */
    public fuwuhaoActivity mfuwuhaoActivity;

    public fuwuhaoAdapter(Context context, List<SortUserFuWuHao> list) {
        super(context, list);
    }

    protected void bindView(ViewHolder holder, SortUserFuWuHao suf, int position) {
        String letter = suf.sortLetters;
        // Example: with sort letters A, A, B the header shows on rows 0 and 2 only, since
        // getPositionForSection gives 0 for A and 2 for B.
        if (letter != null && letter.trim().length() > 0 && position == getPositionForSection(letter.charAt(0))) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(letter);
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }

        FuWuHao fwh = suf.fuwuhao;
        Bitmap icon = fwh == null ? null : fwh.headiconsmall;
        if (icon == null && fwh != null && mfuwuhaoActivity != null) {
            icon = mfuwuhaoActivity.get_wsfuwuhao_headiconsmall(suf.fuwuhaoid);
            // The result is stored even when null, so a missing avatar is looked up again on the
            // next bind.
            fwh.headiconsmall = icon;
        }
        if (icon != null) {
            holder.ivIcon.setImageBitmap(icon);
        } else {
            holder.ivIcon.setImageResource(R.drawable.default_fuwuhao);
        }

        String name = fwh == null || fwh.fuwuhaoname == null ? "" : fwh.fuwuhaoname;
        // A remark that is not blank replaces the account name.
        if (suf.beizhu != null && suf.beizhu.trim().length() > 0) {
            name = suf.beizhu;
        }
        holder.tvTitle.setText(name);
        if (fwh != null && fwh.gongneng != null && fwh.gongneng.trim().length() > 0) {
            holder.tvSubtitle.setVisibility(View.VISIBLE);
            holder.tvSubtitle.setText(fwh.gongneng);
        } else {
            holder.tvSubtitle.setVisibility(View.GONE);
        }
    }

    public int getSectionForPosition(int position) {
        String letter = mList.get(position).sortLetters;
        if (letter == null || letter.length() == 0) {
            // Rows without a letter all fall into the space section.
            return ' ';
        }
        return letter.charAt(0);
    }

    /**
     * The first row whose sort letter starts with section, or -1 when there is none.
     */
    public int getPositionForSection(int section) {
        // This is a linear scan of the whole list, run once for each bound row; the first letter
        // is upper-cased before the comparison.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = mList.get(i).sortLetters;
            if (sortStr == null || sortStr.length() == 0) {
                continue;
            }
            if (sortStr.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    public Object[] getSections() {
        return null;
    }
}
