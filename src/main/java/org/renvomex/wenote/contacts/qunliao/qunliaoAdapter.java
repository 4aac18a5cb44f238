package org.renvomex.wenote.contacts.qunliao;

import android.content.Context;
import android.view.View;

import java.util.List;

import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.ContactsListAdapter;

/**
 * Group list of qunliaoActivity: the group icon, the group name (my remark for the group when
 * set) and its member count.
 */
public class qunliaoAdapter extends ContactsListAdapter<UserQun> {
	public qunliaoActivity mqunliaoActivity;

	public qunliaoAdapter(Context context, List<UserQun> list) {
		super(context, list);
	}

	protected void bindView(ViewHolder holder, UserQun userqun, int position) {
		holder.tvLetter.setVisibility(View.GONE);
		if (userqun.qun != null && userqun.qun.qunheadicon != null) {
			holder.ivIcon.setImageBitmap(userqun.qun.qunheadicon);
		} else {
			holder.ivIcon.setImageResource(R.drawable.default_qun);
		}
		String name = "";
		if (userqun.beizhu != null && userqun.beizhu.trim().length() > 0) {
			name = userqun.beizhu;
		} else if (userqun.qun != null && userqun.qun.qunname != null) {
			name = userqun.qun.qunname;
		}
		int num = userqun.qunmembers == null ? 0 : userqun.qunmembers.size();
		if (num > 0) {
			name = name + "(" + num + ")";
		}
		holder.tvTitle.setText(name);
		holder.tvSubtitle.setVisibility(View.GONE);
	}
}
