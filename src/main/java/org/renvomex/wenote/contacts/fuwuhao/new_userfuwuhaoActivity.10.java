package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.HashMap;
import org.renvomex.utils.EasyPermissions;
import org.renvomex.utils.JFActionSheetMenu;
import org.renvomex.wenote.App;
import org.renvomex.wenote.R;

/**
 * Settings screen for the public account held in myApp.userfuwuhao. The rows shown and which ones
 * are editable depend on whether the current user owns the account.
 */
public class new_userfuwuhaoActivity extends Activity
        implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher
        , JFActionSheetMenu.OnActionSheetItemClickListener
        ,EasyPermissions.PermissionCallbacks {

	/**
	 * This selects which verified name row 6 shows: the head name (dwzhuguan) when true, the
	 * organisation name (dwname) when false.
	 */
	public boolean is_geren_fuwuhao = false;
	/**
	 * Each map is one settings row. It holds the row layout, view IDs paired with their values,
	 * and a TagID.
	 */
	ArrayList<HashMap<String, Object>> settinglistItem;
	public App myApp;
	
    private ListView m_fuwuhao_setting_ListView=null;
    
	/**
	 * Builds the settings list shown for a public account, filling each row with its titles,
	 * values and arrows before handing the list to the adapter.
	 */
	public void display_setting_data()
	{
		// When no public account is loaded, the list and adapter are left exactly as they were.
		// Nothing is cleared.
		if(myApp.userfuwuhao!=null)
		{
			try
			{
				// Any failure while setting the account name is ignored so that the settings list
				// is still built.
				set_fuwuhaoname();
			}
			catch(Exception e)
			{

			}
			// The list is cleared first so that calling this again rebuilds the rows instead of
			// appending a second set.
			settinglistItem.clear();
			//只有公众号的所有者且申请状态为 0 或 6 时可以编辑
			boolean editenabled = is_fuwuhaoowner();
			// editenabled is used only for the arrow on row 7. Both status comparisons always run,
			// so the flag ends true only for the owner with status "0" or "6".
			editenabled &=(myApp.userfuwuhao.fuwuhao.shenqingstatus.equals("0")|myApp.userfuwuhao.fuwuhao.shenqingstatus.equals("6"));

			// Rows 7, 9, 10 and 15 are added only under conditions, so a row's position in the
			// list varies. TagID is the stable key for each row.
			HashMap<String, Object> map0 = new HashMap<String, Object>();
			map0.put("TagID", "0");
			map0.put("LayoutID", R.layout.setting_divider_item_qun);
			map0.put("maintitle_View_ID", R.id.maintitle);
			map0.put("maintitle_View_value", getString(R.string.fuwuhaosetting));
			settinglistItem.add(map0);

			HashMap<String, Object> map1 = new HashMap<String, Object>();
			map1.put("TagID", "1");
			map1.put("LayoutID", R.layout.setting_value_item_qun);
			map1.put("maintitle_View_ID", R.id.maintitle);
			map1.put("maintitle_View_value", getString(R.string.fuwuhaozhu));
			map1.put("subtitle_View_ID", R.id.subtitle);
			//读取 公众号的拥有者信息
			String fuwuhaozhu_nickname = "";
			Cursor cur = null;
			try {
				// The wsuser columns are read by position (11 for nickname here, 7 for the photo
				// blob below), so the table's column order must stay fixed.
				cur = myApp.database.query("wsuser", null, "userid=?", new String[]{myApp.userfuwuhao.fuwuhao.fuwuhaoowner}, null, null, null, null);
				if (cur.getCount() != 0) {
					cur.moveToFirst();
					fuwuhaozhu_nickname = cur.getString(11);
				}
			} catch (SQLException e) {

			}
			// The close sits after the try so the cursor is still released when a SQLException is
			// caught.
			if (cur != null) {
				cur.close();
			}
			// A nickname that is null or only spaces and newlines shows the "not set" text.
			if ((fuwuhaozhu_nickname == null) || (removeSpaceAndNewline(fuwuhaozhu_nickname).length() == 0))
				map1.put("subtitle_View_value", getString(R.string.user_not_set));
			else
				map1.put("subtitle_View_value", fuwuhaozhu_nickname);
			map1.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
			map1.put("ItemRightarrow_View_value", R.drawable.icon_right);
			settinglistItem.add(map1);

			HashMap<String, Object> map2 = new HashMap<String, Object>();
			map2.put("TagID", "2");
			map2.put("LayoutID", R.layout.meinfo_value_item);
			map2.put("maintitle_View_ID", R.id.maintitle);
			map2.put("maintitle_View_value", getString(R.string.user_wenotes_id));
			map2.put("subtitle_View_ID", R.id.subtitle);
			// Only null or zero length counts as unset here, so a whitespace-only ID is shown as
			// it is. The arrow appears only while the ID is unset.
			if ((myApp.userfuwuhao.fuwuhao.wshao == null) || (myApp.userfuwuhao.fuwuhao.wshao.length() == 0)) {
				if (is_fuwuhaoowner())
					map2.put("subtitle_View_value", getString(R.string.fuwuhaowenotesidhelp) + getString(R.string.user_not_set));
				else
					map2.put("subtitle_View_value", getString(R.string.user_not_set));
				map2.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
				map2.put("ItemRightarrow_View_value", R.drawable.icon_right);
			} else
				map2.put("subtitle_View_value", myApp.userfuwuhao.fuwuhao.wshao);

			settinglistItem.add(map2);

			HashMap<String, Object> map3 = new HashMap<String, Object>();
			map3.put("TagID", "3");
			map3.put("LayoutID", R.layout.meinfo_erweima_item);
			map3.put("maintitle_View_ID", R.id.maintitle);
			map3.put("maintitle_View_value", getString(R.string.fuwuhaoerweima));
			map3.put("subtitle_View_ID", R.id.subItemIcon);
			map3.put("subtitle_View_value", R.drawable.icon_erweima);
			map3.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
			map3.put("ItemRightarrow_View_value", R.drawable.icon_right);
			settinglistItem.add(map3);

			HashMap<String, Object> map4 = new HashMap<String, Object>();
			map4.put("TagID", "4");
			map4.put("LayoutID", R.layout.fuwuhao_gonggao_item);
			map4.put("maintitle_View_ID", R.id.maintitle);
			map4.put("maintitle_View_value", getString(R.string.fuwuhaogonggao));
			map4.put("subtitle_View_ID", R.id.subtitle);
			if ((myApp.userfuwuhao.fuwuhao.fuwuhaogonggao == null) || (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.fuwuhaogonggao).length() == 0)) {
				if (is_fuwuhaoowner())
					map4.put("subtitle_View_value", getString(R.string.fuwuhaogonggaohelp) + getString(R.string.user_not_set));
				else
					map4.put("subtitle_View_value", getString(R.string.user_not_set));
			} else
				map4.put("subtitle_View_value", myApp.userfuwuhao.fuwuhao.fuwuhaogonggao);
			// Non-owners see the notice text but get no arrow on this row.
			if(is_fuwuhaoowner())
			{
				map4.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
				map4.put("ItemRightarrow_View_value", R.drawable.icon_right);
			}
			settinglistItem.add(map4);

			HashMap<String, Object> map5 = new HashMap<String, Object>();
			map5.put("TagID", "5");
			map5.put("LayoutID", R.layout.fuwuhao_gonggao_item);
			map5.put("maintitle_View_ID", R.id.maintitle);
			map5.put("maintitle_View_value", getString(R.string.fuwuhaogongneng));
			map5.put("subtitle_View_ID", R.id.subtitle);
			if ((myApp.userfuwuhao.fuwuhao.gongneng == null) || (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.gongneng).length() == 0)) {
				if (is_fuwuhaoowner())
					map5.put("subtitle_View_value", getString(R.string.fuwuhaogongnenghelp) + getString(R.string.user_not_set));
				else
					map5.put("subtitle_View_value", getString(R.string.user_not_set));
			} else
				map5.put("subtitle_View_value", myApp.userfuwuhao.fuwuhao.gongneng);
			if(is_fuwuhaoowner())
			{
				map5.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
				map5.put("ItemRightarrow_View_value", R.drawable.icon_right);
			}
			settinglistItem.add(map5);

			HashMap<String, Object> map6 = new HashMap<String, Object>();
			map6.put("TagID", "6");
			map6.put("LayoutID", R.layout.fuwuhao_zhuti_item);
			map6.put("maintitle_View_ID", R.id.maintitle);
			map6.put("maintitle_View_value", getString(R.string.fuwuhaozhuti));

			map6.put("renzhengimage_View_ID", R.id.renzhengimage);
			// Only "1" gets the verified badge. Every other value, including "0" and "2", shows
			// the warning icon.
			if (myApp.userfuwuhao.fuwuhao.renzheng.equals("1"))
				map6.put("renzhengimage_View_value", R.drawable.renzheng);
			else
				map6.put("renzhengimage_View_value", R.drawable.warning);

			map6.put("subtitle_View_ID", R.id.subtitle);
			// Subtitle by status: "0" is unverified, with the help prefix for the owner. "1" shows
			// the head name for a personal account or the organisation name otherwise. "2" is
			// expired. Any other value is unverified without the help prefix, even for the owner.
			if (myApp.userfuwuhao.fuwuhao.renzheng.equals("0")) {
				if (is_fuwuhaoowner())
					map6.put("subtitle_View_value", getString(R.string.fuwuhaozhutihelp) + getString(R.string.fuwuhaonorenzheng));
				else
					map6.put("subtitle_View_value", getString(R.string.fuwuhaonorenzheng));
			} else {
				if (myApp.userfuwuhao.fuwuhao.renzheng.equals("1")) {
					if (is_geren_fuwuhao) {
						if ((myApp.userfuwuhao.fuwuhao.dwzhuguan == null) | (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.dwzhuguan).length() == 0))
							map6.put("subtitle_View_value", getString(R.string.user_not_set));
						else
							map6.put("subtitle_View_value", myApp.userfuwuhao.fuwuhao.dwzhuguan);
					} else {

						if ((myApp.userfuwuhao.fuwuhao.dwname == null) | (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.dwname).length() == 0))
							map6.put("subtitle_View_value", getString(R.string.user_not_set));
						else
							map6.put("subtitle_View_value", myApp.userfuwuhao.fuwuhao.dwname);
					}
				} else {
					if (myApp.userfuwuhao.fuwuhao.renzheng.equals("2"))
						map6.put("subtitle_View_value", getString(R.string.fuwuhaorenzhengguoqi));
					else
						map6.put("subtitle_View_value", getString(R.string.fuwuhaonorenzheng));
				}
			}
			map6.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
			map6.put("ItemRightarrow_View_value", R.drawable.icon_right);
			settinglistItem.add(map6);

			// The trademark row exists only when is_display_shangbiao() allows it, which shifts
			// every later row up by one.
			if (is_display_shangbiao()) {
				HashMap<String, Object> map7 = new HashMap<String, Object>();
				map7.put("TagID", "7");
				map7.put("LayoutID", R.layout.fuwuhao_shangbiao_item);
				map7.put("maintitle_View_ID", R.id.maintitle);
				map7.put("maintitle_View_value", getString(R.string.fuwuhaoshangbiao));
				map7.put("renzhengimage_View_ID", R.id.renzhengimage);
				if (myApp.userfuwuhao.fuwuhao.renzheng.equals("1"))
					map7.put("renzhengimage_View_value", R.drawable.register);
				else
					map7.put("renzhengimage_View_value", R.drawable.warning);

				map7.put("subtitle_View_ID", R.id.subtitle);
				if ((myApp.userfuwuhao.fuwuhao.shangbiao == null) || (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.shangbiao).length() == 0)) {
					if (is_fuwuhaoowner())
						map7.put("subtitle_View_value", getString(R.string.fuwuhaoshangbiaohelp) + getString(R.string.user_not_set));
					else
						map7.put("subtitle_View_value", getString(R.string.user_not_set));
				} else
					map7.put("subtitle_View_value", myApp.userfuwuhao.fuwuhao.shangbiao);
				// editenabled already requires ownership, so this arrow needs owner status plus
				// status "0" or "6".
				if (is_fuwuhaoowner() & editenabled) {
					map7.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
					map7.put("ItemRightarrow_View_value", R.drawable.icon_right);
				}

				settinglistItem.add(map7);
			}

			HashMap<String, Object> map8 = new HashMap<String, Object>();
			map8.put("TagID", "8");
			map8.put("LayoutID", R.layout.meinfo_value_item);
			map8.put("maintitle_View_ID", R.id.maintitle);
			map8.put("maintitle_View_value", getString(R.string.fuwuhaodianhua));
			map8.put("subtitle_View_ID", R.id.subtitle);
			if ((myApp.userfuwuhao.fuwuhao.dianhua == null) || (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.dianhua).length() == 0)) {
				if (is_fuwuhaoowner())
					map8.put("subtitle_View_value", getString(R.string.fuwuhaodianhuahelp) + getString(R.string.user_not_set));
				else
					map8.put("subtitle_View_value", getString(R.string.user_not_set));
			} else
				map8.put("subtitle_View_value", myApp.userfuwuhao.fuwuhao.dianhua);
			if(is_fuwuhaoowner())
			{
				map8.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
				map8.put("ItemRightarrow_View_value", R.drawable.icon_right);
			}
			settinglistItem.add(map8);

			// The keyword and menu rows are owner-only. Other users never get TagIDs 9 and 10.
			if (is_fuwuhaoowner()) {
				HashMap<String, Object> map9 = new HashMap<String, Object>();
				map9.put("TagID", "9");
				map9.put("LayoutID", R.layout.fuwuhao_keword_item);
				map9.put("maintitle_View_ID", R.id.maintitle);
				map9.put("maintitle_View_value", getString(R.string.fuwuhaokeyword));
				map9.put("subtitle_View_ID", R.id.subtitle);
				if ((myApp.userfuwuhao.fuwuhao.keyword == null) || (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.keyword).length() == 0))
					map9.put("subtitle_View_value", getString(R.string.fuwuhaokeywordhelp) + getString(R.string.user_not_set));
				else
					map9.put("subtitle_View_value", myApp.userfuwuhao.fuwuhao.keyword);
				if (is_fuwuhaoowner()) {
					map9.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
					map9.put("ItemRightarrow_View_value", R.drawable.icon_right);
				}
				settinglistItem.add(map9);

				HashMap<String, Object> map10 = new HashMap<String, Object>();
				map10.put("TagID", "10");
				map10.put("LayoutID", R.layout.meinfo_value_item);
				map10.put("maintitle_View_ID", R.id.maintitle);
				map10.put("maintitle_View_value", getString(R.string.fuwuhaomenu));
				map10.put("subtitle_View_ID", R.id.subtitle);
				map10.put("subtitle_View_value", getString(R.string.fuwuhaomenu_help));
				if(is_fuwuhaoowner())
				{
					map10.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
					map10.put("ItemRightarrow_View_value", R.drawable.icon_right);
				}
				settinglistItem.add(map10);
			}

			HashMap<String, Object> map11 = new HashMap<String, Object>();
			map11.put("TagID", "11");
			map11.put("LayoutID", R.layout.setting_divider_item_qun);
			map11.put("maintitle_View_ID", R.id.maintitle);
			map11.put("maintitle_View_value", getString(R.string.userfuwuhaosetting));
			settinglistItem.add(map11);

			HashMap<String, Object> map12 = new HashMap<String, Object>();
			map12.put("TagID", "12");
			map12.put("LayoutID", R.layout.setting_switch_item_qun);
			map12.put("maintitle_View_ID", R.id.maintitle);
			map12.put("maintitle_View_value", getString(R.string.userqunmessagesw));
			map12.put("subtitle_View_ID", R.id.subtitle);
			map12.put("subtitle_View_value", " ");
			map12.put("ItemSwitch_View_ID", R.id.ItemSwitch);
			map12.put("ItemSwitch_View_value", myApp.userfuwuhao.messagesw);
			settinglistItem.add(map12);

			HashMap<String, Object> map13 = new HashMap<String, Object>();
			map13.put("TagID", "13");
			map13.put("LayoutID", R.layout.setting_switch_item_qun);
			map13.put("maintitle_View_ID", R.id.maintitle);
			map13.put("maintitle_View_value", getString(R.string.userqunzhidingsw));
			map13.put("subtitle_View_ID", R.id.subtitle);
			map13.put("subtitle_View_value", " ");
			map13.put("ItemSwitch_View_ID", R.id.ItemSwitch);
			map13.put("ItemSwitch_View_value", myApp.userfuwuhao.zhidingsw);
			settinglistItem.add(map13);

			HashMap<String, Object> map14 = new HashMap<String, Object>();
			map14.put("TagID", "14");
			map14.put("LayoutID", R.layout.setting_switch_item_qun);
			map14.put("maintitle_View_ID", R.id.maintitle);
			// The owner and other users see different titles, but both are bound to the same
			// locationsw value.
			if (is_fuwuhaoowner())
				map14.put("maintitle_View_value", getString(R.string.userfuwuhaotbp));
			else
				map14.put("maintitle_View_value", getString(R.string.userfuwuhaolocationsw));

			map14.put("subtitle_View_ID", R.id.subtitle);
			map14.put("subtitle_View_value", " ");
			map14.put("ItemSwitch_View_ID", R.id.ItemSwitch);
			map14.put("ItemSwitch_View_value", myApp.userfuwuhao.locationsw);
			settinglistItem.add(map14);
			if (is_fuwuhaoowner()) {


				HashMap<String, Object> map15 = new HashMap<String, Object>();
				map15.put("TagID", "15");
				map15.put("LayoutID", R.layout.meinfo_value_item);
				map15.put("maintitle_View_ID", R.id.maintitle);
				map15.put("maintitle_View_value", getString(R.string.userfuwuhaogdw));
				map15.put("subtitle_View_ID", R.id.subtitle);
				// A locationsw of "1" shows the gdwno text. Any other value, including null-free
				// values other than "1", shows gdwok.
				if (myApp.userfuwuhao.locationsw.equals("1"))
					map15.put("subtitle_View_value", getString(R.string.userfuwuhaogdwno));
				else
					map15.put("subtitle_View_value", getString(R.string.userfuwuhaogdwok));

				if(is_fuwuhaoowner())
				{
					map15.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
					map15.put("ItemRightarrow_View_value", R.drawable.icon_right);
				}
				settinglistItem.add(map15);
			}

			HashMap<String, Object> map16 = new HashMap<String, Object>();
			map16.put("TagID", "16");
			map16.put("LayoutID", R.layout.fuwuhao_kefu_item);
			map16.put("maintitle_View_ID", R.id.maintitle);
			map16.put("maintitle_View_value", getString(R.string.userfuwuhaokefuid));
			map16.put("subtitle_View_ID", R.id.subtitle);
			String fuwuhaokefu_nickname = "";
			Cursor cur_kefu = null;
			Bitmap headiconsmall = null;
			try {
				// The customer service account is looked up by kefuid in the same wsuser table as
				// the owner.
				cur_kefu = myApp.database.query("wsuser", null, "userid=?", new String[]{myApp.userfuwuhao.kefuid}, null, null, null, null);
				if (cur_kefu.getCount() != 0) {
					cur_kefu.moveToFirst();
					fuwuhaokefu_nickname = cur_kefu.getString(11);

				}
				try {
					// When no row matched, the cursor was never moved, so reading the blob throws.
					// The catch then leaves the default icon in place.
					int length = cur_kefu.getBlob(7).length;
					byte[] photo = cur_kefu.getBlob(7);
					// A null or zero-length photo also falls back to the default icon instead of
					// being decoded.
					if ((length == 0) | (photo == null))
						headiconsmall = null;
					else
						headiconsmall = BitmapFactory.decodeByteArray(photo, 0, photo.length);
				} catch (Exception e) {
					headiconsmall = null;
				}
			} catch (SQLException e) {

			}
			if (cur_kefu != null) {
				cur_kefu.close();
			}
			// Unlike the owner row, an empty service nickname shows a blank subtitle rather than
			// the "not set" text, and whitespace is not stripped.
			if ((fuwuhaokefu_nickname == null) || (fuwuhaokefu_nickname.length() == 0))
				map16.put("subtitle_View_value", "");
			else
				map16.put("subtitle_View_value", fuwuhaokefu_nickname);
			map16.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
			// The arrow slot here holds either an Integer drawable ID or a decoded Bitmap, so
			// whatever reads ItemRightarrow_View_value gets one of two types.
			if (headiconsmall == null)
				map16.put("ItemRightarrow_View_value", R.drawable.default_user30);
			else
				map16.put("ItemRightarrow_View_value", headiconsmall);

			settinglistItem.add(map16);

			HashMap<String, Object> map17 = new HashMap<String, Object>();
			map17.put("TagID", "17");
			map17.put("LayoutID", R.layout.fuwuhao_gonggao_item);
			map17.put("maintitle_View_ID", R.id.maintitle);
			map17.put("maintitle_View_value", getString(R.string.userfuwuhaobeizhu));
			map17.put("subtitle_View_ID", R.id.subtitle);
			// A blank or whitespace-only note shows the help text followed by "not set" for every
			// user, not only the owner.
			if ((myApp.userfuwuhao.beizhu == null) || (removeSpaceAndNewline(myApp.userfuwuhao.beizhu).length() == 0))
				map17.put("subtitle_View_value", getString(R.string.fuwuhaoshangbiaohelp) + getString(R.string.user_not_set));
			else
				map17.put("subtitle_View_value", myApp.userfuwuhao.beizhu);
			map17.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
			map17.put("ItemRightarrow_View_value", R.drawable.icon_right);
			settinglistItem.add(map17);

			// Both branches add TagIDs 18 and 19. For the owner, 19 is the help row, and for other
			// users it is the complaint row. The same tag therefore means a different row
			// depending on ownership.
			if (is_fuwuhaoowner()) {
				HashMap<String, Object> map18 = new HashMap<String, Object>();
				map18.put("TagID", "18");
				map18.put("LayoutID", R.layout.setting_divider_item_qun);
				map18.put("maintitle_View_ID", R.id.maintitle);
				map18.put("maintitle_View_value", "");
				settinglistItem.add(map18);

				HashMap<String, Object> map19 = new HashMap<String, Object>();
				map19.put("TagID", "19");
				map19.put("LayoutID", R.layout.meinfo_value_item);
				map19.put("maintitle_View_ID", R.id.maintitle);
				map19.put("maintitle_View_value", getString(R.string.fuwuhaohelp));
				map19.put("subtitle_View_ID", R.id.subtitle);
				map19.put("subtitle_View_value", "");
				if(is_fuwuhaoowner())
				{
					map19.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
					map19.put("ItemRightarrow_View_value", R.drawable.icon_right);
				}
				settinglistItem.add(map19);
			} else {

				HashMap<String, Object> map18 = new HashMap<String, Object>();
				map18.put("TagID", "18");
				map18.put("LayoutID", R.layout.setting_divider_item_qun);
				map18.put("maintitle_View_ID", R.id.maintitle);
				map18.put("maintitle_View_value", "");
				settinglistItem.add(map18);

				HashMap<String, Object> map19 = new HashMap<String, Object>();
				map19.put("TagID", "19");
				map19.put("LayoutID", R.layout.meinfo_value_item);
				map19.put("maintitle_View_ID", R.id.maintitle);
				map19.put("maintitle_View_value", getString(R.string.complaint));
				map19.put("subtitle_View_ID", R.id.subtitle);
				map19.put("subtitle_View_value", "");
				// In this branch the owner check is always false, so the complaint row gets no
				// arrow.
				if(is_fuwuhaoowner())
				{
			map19.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
			map19.put("ItemRightarrow_View_value", R.drawable.icon_right);
				}
				settinglistItem.add(map19);
			}

			fuwuhao_SettingAdapter listItemAdapter = new fuwuhao_SettingAdapter(
					this,
					settinglistItem
			);
			// The adapter keeps a reference back to this activity, set before it is attached to
			// the list view.
			listItemAdapter.m_new_userfuwuhaoActivity = this;

			// The list view height is set from the full row count of this adapter before the
			// adapter is attached.
			setListViewHeight(m_fuwuhao_setting_ListView, listItemAdapter, settinglistItem.size());
			m_fuwuhao_setting_ListView.setAdapter(listItemAdapter);
		}
	}
}
