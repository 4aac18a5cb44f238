package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import java.util.ArrayList;
import org.renvomex.utils.EasyPermissions;
import org.renvomex.utils.JFActionSheetMenu;
import org.renvomex.wenote.App;
import org.renvomex.wenote.R;
import org.renvomex.wenote.SwitchView;
import org.renvomex.wenote.contacts.ComplaintActivity;
import org.renvomex.wenote.contacts.Contact;
import org.renvomex.wenote.contacts.DetailinfoActivity;
import org.renvomex.wenote.contacts.biaoqian.biaoqianView;

public class new_userfuwuhaoActivity extends Activity implements
		View.OnClickListener, View.OnFocusChangeListener, TextWatcher,
		JFActionSheetMenu.OnActionSheetItemClickListener,
		EasyPermissions.PermissionCallbacks{
	public ArrayList<biaoqianView> contactsview;

	public boolean is_geren_fuwuhao;
	public App myApp;

	

	/**
	 * Only the group owner may change encryption. Everyone else gets the switch hidden and a
	 * notice naming the owner. If the query finds no row or fails, the "VIPqunzhu" placeholder is
	 * replaced with an empty name.
	 */
	public void onlyqunzhugaijiami(SwitchView myswitch) {
		if (!is_qunzhu()) {
			myswitch.setVisibility(android.view.View.GONE);
			String qunzhuname = "";
			Cursor cursor = null;
			try {
				cursor = myApp.database.query("wsuser", null, "userid=?",new String[] { myApp.userfuwuhao.fuwuhao.fuwuhaoowner }, null, null, null, null);
				if (cursor.getCount() != 0) {
					cursor.moveToFirst();
					qunzhuname = cursor.getString(11);
				}
			} catch (SQLException e) {

			}
			if (cursor != null) {
				cursor.close();
			}
			
			
			String message = getString(R.string.onlyqunzhugaijiami)
					.replace("VIPqunzhu", qunzhuname);
			displaymsg(getString(R.string.notice),
					message);
		
		}
	}
	

	public void gotothesubactivity(int tag) {

		Log.w("gotothesubactivity", tag + "");

		// Non-short-circuit & and | evaluate shenqingstatus even for non-owners, so it must be
		// non-null. Editing is allowed only for the owner while the status is "0" or "6".
		boolean can_edit = is_fuwuhaoowner()
				& (myApp.userfuwuhao.fuwuhao.shenqingstatus.equals("0") | myApp.userfuwuhao.fuwuhao.shenqingstatus.equals("6"));
		Intent intent;
		if (tag == 1) {
			int j = 0;
			int m = contactsview.size();

			// If the owner is not in contactsview, sm_temp keeps its previous value and the detail
			// page still opens.
			while (j < m) {
				if (contactsview.get(j).contact.userid.equals(myApp.userfuwuhao.fuwuhao.fuwuhaoowner)) {
					myApp.sm_temp = contactsview.get(j).contact;
					break;
				}

				j++;
			}

			intent = new Intent();
			intent.putExtra("userdata", "");
			intent.setClass(this, DetailinfoActivity.class);
			startActivity(intent);

		}

		if (tag == 2) {

			if (!is_fuwuhaoowner())
				return;

			if (myApp.userfuwuhao.fuwuhao.wshao == null| removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.wshao).length() == 0) {

				intent = new Intent();
				intent.putExtra("userdata", "");
				intent.setClass(this, fuwuhao_wenotes_idActivity.class);
				startActivity(intent);
			}
		}

		if (tag == 3) {
			intent = new Intent();
			intent.putExtra("userdata", "");
			intent.setClass(this, fuwuhao_erweimaActivity.class);
			startActivity(intent);

		}
		if (tag == 4) {

			if (!is_fuwuhaoowner())
				return;

			intent = new Intent();
			intent.putExtra("userdata", "");
			intent.setClass(this, fuwuhao_gonggaoActivity.class);
			startActivity(intent);

		}

		if (tag == 5) {

			if (!is_fuwuhaoowner())
				return;
			intent = new Intent();
			intent.putExtra("userdata", "");
			intent.setClass(this, fuwuhao_gongnengActivity.class);
			startActivity(intent);
		}

		if (tag == 6) {
			if (is_fuwuhaoowner()) {
				intent = new Intent();
				intent.putExtra("userdata", "");
				intent.setClass(this, fuwuhao_renzhengActivity.class);
				startActivity(intent);
			} else {
				// Non-owners get the theme page only for non-personal accounts with renzheng "1".
				if (!is_geren_fuwuhao) {
					if (myApp.userfuwuhao.fuwuhao.renzheng.equals("1")) {
						myApp.fuwuhao = myApp.userfuwuhao.fuwuhao;

						intent = new Intent();
						intent.putExtra("url_type", 1);
						intent.setClass(this, fuwuhao_zhuti_Activity.class);
						startActivity(intent);
					}
				}
			}
		}

		// Rows after the trademark row shift up by one when it is hidden. For example, the phone
		// row is tag 8 when the trademark row is shown and 7 when it is not.
		int fwhrow_shangbiao;
		if (is_display_shangbiao())
			fwhrow_shangbiao = 0;
		else
			fwhrow_shangbiao = 1;

		// A trademark tap does nothing unless can_edit holds.
		if (is_display_shangbiao() && tag == (7 - fwhrow_shangbiao) && can_edit) {
			intent = new Intent();
			intent.putExtra("userdata", "");
			intent.setClass(this, fuwuhao_shangbiaoActivity.class);
			startActivity(intent);
		}

		if (tag == (8 - fwhrow_shangbiao)) {

			if (!is_fuwuhaoowner())
				return;

			intent = new Intent();
			intent.putExtra("userdata", "");
			intent.setClass(this, fuwuhao_dianhuaActivity.class);
			startActivity(intent);

		}

		// Non-owners lack the keyword and menu rows, so later tags shift up by two.
		int fwhrow;

		if (!is_fuwuhaoowner())
			fwhrow = 2;
		else
			fwhrow = 0;
		
		if(is_fuwuhaoowner())
		{
			if (tag == (9 - fwhrow - fwhrow_shangbiao)) {

				if (!is_fuwuhaoowner())
					return;

				intent = new Intent();
				intent.putExtra("userdata", "");
				intent.setClass(this, fuwuhao_keywordActivity.class);
				startActivity(intent);
			}

			if (tag == (10 - fwhrow - fwhrow_shangbiao)) {

				if (!is_fuwuhaoowner())
					return;

				intent = new Intent();
				intent.putExtra("userdata", "");
				intent.setClass(this, fuwuhao_menuActivity.class);
				startActivity(intent);
			}

		}
		
		// Non-owners also lack the fixed-location row. A non-owner without the trademark row gets
		// customer service at 16-1-2-1 = 12, remark at 13 and complaint at 15.
		int gfwhrow;

		if (!is_fuwuhaoowner())
			gfwhrow = 1;
		else
			gfwhrow = 0;
		
		if (is_fuwuhaoowner() && tag == (15 - gfwhrow-fwhrow - fwhrow_shangbiao)) {
			Log.w("固定位置", "固定位置");
			intent = new Intent();
			intent.putExtra("userdata", "");
			intent.setClass(this, fwhfixedLocationActivity.class);
			startActivity(intent);
		}

		// Unlike tag 1, this opens the detail page only when the customer-service contact is
		// found.
		if (tag == (16 - gfwhrow-fwhrow - fwhrow_shangbiao)) {

			Contact kefu = null;
			for(biaoqianView contactview : contactsview)
			{
				if(contactview.contact.userid.equals(myApp.userfuwuhao.kefuid))
				{
					kefu = contactview.contact;
					myApp.sm_temp = contactview.contact;
					break;
				}
			}
			

			if (kefu != null) {

				intent = new Intent();
				intent.putExtra("userdata", "");
				intent.setClass(this, DetailinfoActivity.class);
				startActivity(intent);

			}

		}

		if (tag == (17 - gfwhrow-fwhrow - fwhrow_shangbiao)) {

			intent = new Intent();
			intent.putExtra("userdata", "");
			intent.setClass(this, fuwuhao_beizhuActivity.class);
			startActivity(intent);

		}

		// The same row position opens help for the owner and the complaint form for others.
		if(is_fuwuhaoowner())
		{
			if (tag == (19 - gfwhrow-fwhrow - fwhrow_shangbiao)) {

				Log.w("帮助", "帮助");
				intent = new Intent();
				intent.putExtra("url_type", 1);
				intent.setClass(this, FuwuhaoHelpActivity.class);
				startActivity(intent);
			}
		}
		else
		{
			if (tag == (19 - gfwhrow-fwhrow - fwhrow_shangbiao)) {

				Log.w("投诉", "投诉服务号");
				intent = new Intent();
				intent.putExtra("chattype","3");
				intent.putExtra("objname", myApp.userfuwuhao.fuwuhao.fuwuhaoname);
				intent.putExtra("objid", myApp.userfuwuhao.fuwuhao.fuwuhaoid);
				intent.setClass(this, ComplaintActivity.class);
				startActivity(intent);
			}
		}

	}

}
