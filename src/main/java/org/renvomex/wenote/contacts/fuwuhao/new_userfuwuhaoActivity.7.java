package org.renvomex.wenote.contacts.fuwuhao;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.ArrayList;
import org.renvomex.utils.EasyPermissions;
import org.renvomex.utils.JFActionSheetMenu;
import org.renvomex.wenote.App;
import org.renvomex.wenote.ConstantClassField;
import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.SortModel;
import org.renvomex.wenote.contacts.biaoqian.biaoqianView;
import org.renvomex.wenote.meinfo.headicon.EasyImage;
import org.renvomex.wenote.meinfo.headicon.SpaceImageFuWuHaoActivity;

public class new_userfuwuhaoActivity extends Activity implements View.OnClickListener,View.OnFocusChangeListener,TextWatcher, JFActionSheetMenu.OnActionSheetItemClickListener,EasyPermissions.PermissionCallbacks{
	
	public App myApp;
	public Context mcontext;
	
	public ImageView m_headiconsmall;
	public TextView m_wshao;
	
	public ArrayList<biaoqianView> contactsview;
	public boolean contactsview_changed;
	
	/**
	 * Reloads myApp.userfuwuhao.fuwuhao from its stored wsfuwuhao row. Nothing happens when
	 * userfuwuhao is null. When no row matches, every field keeps its old value. An SQLException
	 * stops the copy midway, so fields already copied keep their new values.
	 */
	public void update_rz_info() {
		if(myApp.userfuwuhao == null) return;
	      Cursor cur_fwh = null;
	      try { 
		        // A null projection returns every column in table order, so each getString and
		        // getBlob index below depends on the column order of wsfuwuhao. Only the first
		        // matching row is read.
		        cur_fwh = myApp.database.query("wsfuwuhao",null, "fuwuhaoid=?", new String[] {myApp.userfuwuhao.fuwuhaoid}, null, null, null, null); 
		         if (cur_fwh.moveToNext()) { 
		        	 myApp.userfuwuhao.fuwuhao.fuwuhaoid = cur_fwh.getString(0); 
		        	 myApp.userfuwuhao.fuwuhao.fuwuhaoname = cur_fwh.getString(1); 
		        	 myApp.userfuwuhao.fuwuhao.fuwuhaoowner = cur_fwh.getString(2); 
		        	 myApp.userfuwuhao.fuwuhao.fuwuhaogonggao = cur_fwh.getString(3); 
		             // A failed image read is swallowed so the text fields after it still load. An
		             // empty blob leaves headiconsmall as it was. Bytes that BitmapFactory cannot
		             // decode set it to null.
		             try {
		            	  int bomLength = cur_fwh.getBlob(5).length;
						   byte[] mBom = cur_fwh.getBlob(5);
						   if(bomLength == 0 || mBom == null) {
						    
						   } else {
							   Bitmap b1 = BitmapFactory.decodeByteArray(mBom, 0, mBom.length); 
							   myApp.userfuwuhao.fuwuhao.headiconsmall = b1;
						   }
						  } catch (Exception e) {
							  
						  }
		          	 myApp.userfuwuhao.fuwuhao.creditlevel = cur_fwh.getString(6); 
		          	 myApp.userfuwuhao.fuwuhao.wshao = cur_fwh.getString(7); 
		          	 myApp.userfuwuhao.fuwuhao.builddate = cur_fwh.getString(8); 
		          	 myApp.userfuwuhao.fuwuhao.gongneng = cur_fwh.getString(9); 
		          	 myApp.userfuwuhao.fuwuhao.renzheng = cur_fwh.getString(10); 
		          	 myApp.userfuwuhao.fuwuhao.zhuti = cur_fwh.getString(11); 
		          	 myApp.userfuwuhao.fuwuhao.shangbiao = cur_fwh.getString(12); 
		          	 myApp.userfuwuhao.fuwuhao.dianhua = cur_fwh.getString(13); 
		          	 myApp.userfuwuhao.fuwuhao.keyword = cur_fwh.getString(14); 
		          	 myApp.userfuwuhao.fuwuhao.renzhengdate = cur_fwh.getString(15); 
		          	 myApp.userfuwuhao.fuwuhao.wuxiaoliyou = cur_fwh.getString(16); 
		          	 myApp.userfuwuhao.fuwuhao.dwname = cur_fwh.getString(17); 
		          	 myApp.userfuwuhao.fuwuhao.dwcode = cur_fwh.getString(18); 
		          	 myApp.userfuwuhao.fuwuhao.dwzhececode = cur_fwh.getString(19); 
		          	 myApp.userfuwuhao.fuwuhao.dwfaren = cur_fwh.getString(20); 
		          	 myApp.userfuwuhao.fuwuhao.jingyingfanwei = cur_fwh.getString(21); 
		          	 myApp.userfuwuhao.fuwuhao.kaihuname = cur_fwh.getString(22); 
		          	 myApp.userfuwuhao.fuwuhao.kaihubank = cur_fwh.getString(23); 
		          	 myApp.userfuwuhao.fuwuhao.bankaccount = cur_fwh.getString(24); 
		          	 myApp.userfuwuhao.fuwuhao.dwzhuguan = cur_fwh.getString(25); 
		          	 myApp.userfuwuhao.fuwuhao.dwtelephone = cur_fwh.getString(26); 
		          	 myApp.userfuwuhao.fuwuhao.dwemail = cur_fwh.getString(27); 
		          	 // Column indexes 28 to 31 are not read here.
		          	 myApp.userfuwuhao.fuwuhao.beizhu = cur_fwh.getString(32);
		    	     myApp.userfuwuhao.fuwuhao.shenqingstatus = cur_fwh.getString(33);
		    	     myApp.userfuwuhao.fuwuhao.membernum = cur_fwh.getString(34);
		       	     myApp.userfuwuhao.fuwuhao.kefunum = cur_fwh.getString(35);
		    	     myApp.userfuwuhao.fuwuhao.jieshoumsgnum = cur_fwh.getString(36);
		       	     myApp.userfuwuhao.fuwuhao.huifumsgnum = cur_fwh.getString(37);
		             myApp.userfuwuhao.fuwuhao.huifulv = cur_fwh.getString(38);
		             myApp.userfuwuhao.fuwuhao.homepage = cur_fwh.getString(39);
		             // The menu fields are read in text order of their names, not numeric order:
		             // index 40 is menu1, 41 is menu10, 51 is menu2, and 62 is menu3.
		             myApp.userfuwuhao.fuwuhao.menu1 = cur_fwh.getString(40);
		             myApp.userfuwuhao.fuwuhao.menu10 = cur_fwh.getString(41);
		             myApp.userfuwuhao.fuwuhao.menu11 = cur_fwh.getString(42);
		             myApp.userfuwuhao.fuwuhao.menu12 = cur_fwh.getString(43);
		             myApp.userfuwuhao.fuwuhao.menu13 = cur_fwh.getString(44);
		             myApp.userfuwuhao.fuwuhao.menu14 = cur_fwh.getString(45);
		             myApp.userfuwuhao.fuwuhao.menu15 = cur_fwh.getString(46);
		             myApp.userfuwuhao.fuwuhao.menu16 = cur_fwh.getString(47);
		             myApp.userfuwuhao.fuwuhao.menu17 = cur_fwh.getString(48);
		             myApp.userfuwuhao.fuwuhao.menu18 = cur_fwh.getString(49);
		             myApp.userfuwuhao.fuwuhao.menu19 = cur_fwh.getString(50);
		             myApp.userfuwuhao.fuwuhao.menu2 = cur_fwh.getString(51);
		             myApp.userfuwuhao.fuwuhao.menu20 = cur_fwh.getString(52);
		             myApp.userfuwuhao.fuwuhao.menu21 = cur_fwh.getString(53);
		             myApp.userfuwuhao.fuwuhao.menu22 = cur_fwh.getString(54);
		             myApp.userfuwuhao.fuwuhao.menu23 = cur_fwh.getString(55);
		             myApp.userfuwuhao.fuwuhao.menu24 = cur_fwh.getString(56);
		             myApp.userfuwuhao.fuwuhao.menu25 = cur_fwh.getString(57);
		             myApp.userfuwuhao.fuwuhao.menu26 = cur_fwh.getString(58);
		             myApp.userfuwuhao.fuwuhao.menu27 = cur_fwh.getString(59);
		             myApp.userfuwuhao.fuwuhao.menu28 = cur_fwh.getString(60);
		             myApp.userfuwuhao.fuwuhao.menu29 = cur_fwh.getString(61);
		             myApp.userfuwuhao.fuwuhao.menu3 = cur_fwh.getString(62);
		             myApp.userfuwuhao.fuwuhao.menu30 = cur_fwh.getString(63);
		             myApp.userfuwuhao.fuwuhao.menu31 = cur_fwh.getString(64);
		             myApp.userfuwuhao.fuwuhao.menu32 = cur_fwh.getString(65);
		             myApp.userfuwuhao.fuwuhao.menu33 = cur_fwh.getString(66);
		             myApp.userfuwuhao.fuwuhao.menu34 = cur_fwh.getString(67);
		             myApp.userfuwuhao.fuwuhao.menu35 = cur_fwh.getString(68);
		             myApp.userfuwuhao.fuwuhao.menu36 = cur_fwh.getString(69);
		             myApp.userfuwuhao.fuwuhao.menu37 = cur_fwh.getString(70);
		             myApp.userfuwuhao.fuwuhao.menu38 = cur_fwh.getString(71);
		             myApp.userfuwuhao.fuwuhao.menu39 = cur_fwh.getString(72);
		             myApp.userfuwuhao.fuwuhao.longitude = cur_fwh.getString(73);
		             myApp.userfuwuhao.fuwuhao.latitude = cur_fwh.getString(74);
		             myApp.userfuwuhao.fuwuhao.currentcity = cur_fwh.getString(75);
		             myApp.userfuwuhao.fuwuhao.renzhengdw = cur_fwh.getString(76);
		             myApp.userfuwuhao.fuwuhao.renzhengren = cur_fwh.getString(77);
		             myApp.userfuwuhao.fuwuhao.tongyixieyi = cur_fwh.getString(78);
		             myApp.userfuwuhao.fuwuhao.kefuqunid = cur_fwh.getString(79);
		       } 	 
      } catch (SQLException e) { 
    	  
      } 
      // This runs after the catch, so the cursor is closed on success and after an SQLException.
      if(cur_fwh != null) {
    	  cur_fwh.close();
      }
	}
	
	/**
	 * Only the owner can act here. A name containing "Please rename" opens the rename screen
	 * instead of the picture chooser. A null or blank name skips that check and goes straight to
	 * the picture update.
	 */
	public void updateheadiconpress(){
		if(is_fuwuhaoowner()) {
			boolean  is_empty =  myApp.userfuwuhao.fuwuhao.fuwuhaoname == null | removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.fuwuhaoname).length() == 0; 
			boolean is_include_please_rename = false;
			 if(!is_empty) {
				 int j = myApp.userfuwuhao.fuwuhao.fuwuhaoname.indexOf("Please rename");
			     if(j == -1)  {
			    	//不包含
			    	 Log.w("不包含", "a");
			     } else {
			    	 //包含
			    	 Log.w("包含", "a");
			    	 is_include_please_rename = true;
			     }
			 }
			 if(is_include_please_rename) {
				 Log.w("服务号重新命名", "a");
				 Intent intent = new Intent();  
			     intent.putExtra("userdata", "");  
			     intent.setClass(this, fuwuhao_renameActivity.class); 
		         startActivity(intent);
			 } else {
				 update_headicon();
			 }
		 }
		
	}
	
	public void update_hrzpic() {
		EasyImage.openChooser(new_userfuwuhaoActivity.this, getString(R.string.Pick_source), true);
	}

	/**
	 * update_hrzpic is reached only through the superPermission callback, which is tied to the
	 * camera and storage permissions listed here.
	 */
	public void update_headicon() {
		 checkPermission(
    			  new CheckPermListener() {
    				    @Override
    				    public void superPermission() {
    				    	update_hrzpic();
    				    }
    			  },R.string.perm_camera,Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE
    	);
		 
	}

	 public interface CheckPermListener {
	        void superPermission();
	 }
	 
	/**
	 * Returns the decoded image in column 5 of the wsfuwuhao row. It returns null when no row
	 * matches, the blob is empty, or reading fails. If several rows match, the last one that
	 * decodes wins.
	 */
	public Bitmap get_wsfuwuhao_headiconsmall(String fuwuhaoid){
		Cursor stmt=null;
		Bitmap result = null;
		try { 
			stmt = myApp.database.query("wsfuwuhao",null, "fuwuhaoid=?", new String[] {fuwuhaoid}, null, null, null, null); 
			while (stmt.moveToNext()) { 
				 try {
			            	 int bomLength = stmt.getBlob(5).length;
							 byte[] mBom = stmt.getBlob(5);
							 if(bomLength == 0 || mBom == null) {
						    
							  } else {
							  	 Bitmap b1 = BitmapFactory.decodeByteArray(mBom, 0, mBom.length); 
								 result = b1;
							  }
				  } catch (Exception e) {
					  
			  }
			} 
		} catch (SQLException e) { 
			
		} 
        if(stmt!=null) stmt.close();
        return result;
	}
	public void add_fuwuhaologoview(){
		// The click passes the icon's on-screen position and size, so the full image activity can
		// open from that spot. overridePendingTransition(0, 0) turns off the default window
		// animation.
		m_headiconsmall.setOnClickListener(new View.OnClickListener() {


		          @Override
		          public void onClick(View v) {
		        	   Log.w("头像被点击了", "headicon");
		               int[] location = new int[2] ;
		               Intent intent = new Intent(mcontext, SpaceImageFuWuHaoActivity.class);
		               v.getLocationOnScreen(location);
		               intent.putExtra("locationX", location[0]);
		               intent.putExtra("locationY", location[1]);
		               intent.putExtra("width", v.getWidth());
		               intent.putExtra("height", v.getHeight());
		               startActivity(intent);
		               overridePendingTransition(0, 0);
		           }
		});

		if(myApp.userfuwuhao != null) {
			  Bitmap mBom = this.get_wsfuwuhao_headiconsmall(myApp.userfuwuhao.fuwuhao.fuwuhaoid);
			  if(mBom == null) {
				  // The default drawable is used when no stored icon exists or it could not be
				  // decoded.
				  this.m_headiconsmall.setImageResource(R.drawable.default_fuwuhao);
	             }else {
	            	 this.m_headiconsmall.setImageBitmap(mBom);
	             }
	          this.set_fuwuhaoname();
	          this.m_wshao.setText(": " + myApp.userfuwuhao.fuwuhao.wshao);
	      }
	}
	private JFActionSheetMenu menu = null;
	
	
	/**
	 * The tag "1", "2" or "3" picks the single item and the title text. It is kept on the menu so
	 * onItemClick and onCanceClick can route by it. The tag must not be null. The title is set
	 * only when themeId >= 0. With tag "1" and such a theme, the item text turns blue, overriding
	 * the red.
	 */
	public void showMenu(int themeId,boolean isCuston,String tag) {
			menu = null;
			menu = new JFActionSheetMenu(this, themeId);
			menu.setUseCustonStyle(isCuston);
			menu.setTitleBg(R.drawable.as_other_bt_bg);
			menu.setItemBg(R.drawable.btn_style_one_normal);
			menu.setCancelBg(R.drawable.as_cancel_bt_bg);
			
			menu.setItemsTextClolor(Color.RED);
			
			if (isCuston) {
				menu.setItemsTextClolor(Color.RED);
			}
			
			menu.setCancelButtonTextAndColor(getString(R.string.cancel), ConstantClassField.PNBlue);
			
			if (themeId >= 0) {
					if(tag.equals("1")){
						menu.setItemsTextClolor(Color.BLUE);
						menu.setTitleButtonTextAndColor(getString(R.string.fuwuhaotypeupdatehint), Color.GRAY);
					}
					if(tag.equals("2")){
						menu.setTitleButtonTextAndColor(getString(R.string.fuwuhaodeletehelp), Color.GRAY);
					}
					if(tag.equals("3")){
						menu.setTitleButtonTextAndColor(getString(R.string.fuwuhaonoguanzhuhelp), Color.GRAY);
					}
					
			}

			if(tag.equals("1")){
				 menu.addItems(getString(R.string.fuwuhaotypeupdate));
			}
			if(tag.equals("2")){
				menu.addItems(getString(R.string.fuwuhaodelete));
			}
			if(tag.equals("3")){
				menu.addItems(getString(R.string.fuwuhaonoguanzhu));
			}
			
			menu.setItemClickListener(this);

			menu.setCancelableOnTouchMenuOutside(true);
			menu.tag=tag;
			menu.showMenu();
	}
	@Override
	public void onItemClick(JFActionSheetMenu menu, View v,int itemPosition) {
		if(menu.tag.equals("1")){
			   Log.w("升级服务号确定", " ");
			   update_fuwuhao_type();
		}
		if(menu.tag.equals("2")){
			   Log.w("删除服务号确定", " ");
			   delete_fuwuhao();
		}
		if(menu.tag.equals("3")){
				Log.w("不再关注服务号确定", " ");
				noguanzhu_fwh();
		}
	}
	@Override
	public void onCanceClick(JFActionSheetMenu menu, View v) {
		if(menu.tag.equals("1")){
			 Log.w("升级服务号取消", " ");
		}
		if(menu.tag.equals("2")){
			 Log.w("删除服务号取消", " ");
		}
		if(menu.tag.equals("3")){
			 Log.w("不再关注服务号取消", " ");
		}
	}
	
	/**
	 * Adds one biaoqianView to contactsview for each wsuser row whose userid is myApp.UserID, and
	 * sets contactsview_changed. Column 3 is not read, so customvoice stays null.
	 */
	public void add_fuwuhaoowner_data(){
		  	Cursor cur_wsuser = null;
	        try { 
	       	 /** 取得查询Cursor对象 */
	    		cur_wsuser = myApp.database.query("wsuser",null, "userid=?", new String[] {myApp.UserID}, null, null, null, null);
	     		while (cur_wsuser.moveToNext()) { 
	    			String userid = cur_wsuser.getString(0);
	    			String wsusertongbuid = cur_wsuser.getString(1);
	    		
	    			String customvoiceid = cur_wsuser.getString(2);
	    		  	byte[] customvoice = null;	
	       			String headiconid = cur_wsuser.getString(4);

	       			Bitmap headicon = null; 
	       			String builddate = cur_wsuser.getString(6);
	      
	       			Bitmap headiconsmall = null; 
	       			 // Column 7 holds the small icon and column 5 the full icon. Each read fails
	       			 // on its own, leaving only that bitmap null.
	       			 try {
	       				 	int bomLength = cur_wsuser.getBlob(7).length;
							byte[] mBom = cur_wsuser.getBlob(7);
							  if(bomLength == 0 || mBom == null) {
								    
								  } else {
								  	 Bitmap b1 = BitmapFactory.decodeByteArray(mBom, 0, mBom.length); 
									 headiconsmall = b1;
								  }
							  
								  
							  } catch (Exception e) {
								  
						  }
	       			 try {
	        				int bomLength = cur_wsuser.getBlob(5).length;
							byte[] mBom = cur_wsuser.getBlob(5);
						    if(bomLength == 0 || mBom == null) {
							    
						    } else {
						  	   Bitmap b1 = BitmapFactory.decodeByteArray(mBom, 0, mBom.length); 
							   headicon = b1;
						    } 
							  
							  
							  } catch (Exception e) {
								  
						  }
	       			String creditlevel = cur_wsuser.getString(8);
	       			String wshao = cur_wsuser.getString(9);
	       			String currentcity = cur_wsuser.getString(10);
	       			String nickname = cur_wsuser.getString(11);
	     			// An empty nickname shows the user_not_set text instead.
	     			if(nickname.equals("")) {
	     				nickname = getString(R.string.user_not_set);
	     			}
	     			String xingbie = cur_wsuser.getString(12);
	     			
	       			  /***账户类型：*/
	            	  String userlevel = cur_wsuser.getString(13);
	            	  String areacode = cur_wsuser.getString(14);
	            	  String mobilephone = cur_wsuser.getString(15);   
	            	  String sortKey = "";
    	              SortModel sortModel = new SortModel(userid, wsusertongbuid, customvoiceid,customvoice,headiconid,headicon,builddate,headiconsmall,creditlevel,wshao,currentcity,
    	              nickname,xingbie,userlevel,areacode,mobilephone, sortKey);

	              // The sort fields are left blank.
	              String sortLetters = "";
	              sortModel.sortLetters = sortLetters;
	              sortModel.sortToken = null;
	              sortModel.lianxirentype = "";
	              sortModel.beizhu = "";
	              biaoqianView bqv = new biaoqianView(myApp.mnew_userfuwuhaoActivity,null,sortModel);
	              // The delete image is hidden on this view.
	              bqv.set_delimageview_visible(false);
	              contactsview.add(bqv);
                  contactsview_changed = true;
	     		}
	     		 
	     		 if(cur_wsuser != null) {
		    			cur_wsuser.close(); 
		    		}
	        	}	catch (SQLException e) { 
	    		
	        	}
	        

	        
		}
}
