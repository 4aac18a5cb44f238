package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;

import java.io.File;
import java.util.ArrayList;
import org.renvomex.utils.EasyPermissions;
import org.renvomex.utils.JFActionSheetMenu;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.contacts.DetailinfoActivity;
import org.renvomex.wenote.contacts.biaoqian.biaoqianView;
import org.renvomex.wenote.meinfo.headicon.ClipPictureFuWuHaoActivity;
import org.renvomex.wenote.meinfo.headicon.DefaultCallback;
import org.renvomex.wenote.meinfo.headicon.EasyImage;

public class new_userfuwuhaoActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher, JFActionSheetMenu.OnActionSheetItemClickListener,EasyPermissions.PermissionCallbacks {


	public App myApp; 
	public Context mcontext;

	
	/**
	 * Baseline values; the change checks compare them against the live myApp.userfuwuhao.
	 */
	public UserFuWuHao userfuwuhao_copy;



	public boolean is_new_userfuwuhao;		
    public ArrayList<biaoqianView> contactsview_kefuqun; 
    public ArrayList<biaoqianView> contactsview_bak;
    public ArrayList<biaoqianView> contactsview;
    public boolean contactsview_changed;

    public  TableLayout    members_table;
    public  EditText  	userfuwuhao_name;
    
	public Drawable mClearDrawable;//右边删除图标，setClearIconVisible控制该图标hide和display。  
	public boolean hasFoucs;

    public boolean is_display_shangbiao() {
    	// Returns false only when renzheng equals "1" and shangbiao is empty once
    	// removeSpaceAndNewline has run on it; every other case returns true.
    	if ((myApp.userfuwuhao.fuwuhao.renzheng.equals("1"))&&((myApp.userfuwuhao.fuwuhao.shangbiao==null)|
    			(removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.shangbiao).length()==0))) {
    		return false;
    	}else {
    		return true;
    	}
    }
	public boolean is_fuwuhaoowner(){
    	// Returns false when there is no current account (the || short-circuits), or when the
    	// current user is not fuwuhaoowner.
    	if ((myApp.userfuwuhao==null)||(!myApp.UserID.equals(myApp.userfuwuhao.fuwuhao.fuwuhaoowner))) {
    		return false;
    	}else {
    		return true;
    	}
	}
	
	/**
	 * Sizes the ListView to show its first record_num rows with no scrolling. Rows are measured at
	 * exactly mMain_width wide and at most mMain_hight tall. For example, 3 rows of 100 px with a
	 * 2 px divider give 300 + 2 * 2 = 304 px. record_num must not exceed the adapter's row count.
	 */
	private void setListViewHeight(ListView listView,BaseAdapter adapter,final int record_num) { 
	  int totalHeight = 0;
	  for (int i = 0; i < record_num; i++) {
	   View listItem = adapter.getView(i, null, listView);
	   listItem.measure(View.MeasureSpec.makeMeasureSpec(myApp.mMain_width, View.MeasureSpec.EXACTLY),
	     View.MeasureSpec.makeMeasureSpec(myApp.mMain_hight, View.MeasureSpec.AT_MOST));
	   totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
	  }

	  ViewGroup.LayoutParams params = listView.getLayoutParams();
	  params.height = totalHeight + (listView.getDividerHeight() * (record_num - 1));
	  // listView.getDividerHeight()获取子项间分隔符占用的高度
	  // params.height最后得到整个ListView完整显示需要的高度
	  listView.setLayoutParams(params);
	 }


	@Override
	public void onClick(View arg0) {
		biaoqianView contactview = (biaoqianView)arg0; 
        Log.w(contactview.contact.nickname, "onClick");
        // A tap on a tag whose delete icon is showing removes that tag and marks the list as
        // changed. Any other tap hides every delete icon and opens the contact's detail screen.
        if (contactview.delimageview.isShown()) {
            Log.w("delimageview isVisible", "onClick");
            contactsview_changed = true;
            contactsview.remove(contactview);
            loaddata();
        }else {
        	int i,num;
            num = contactsview.size();
            for(i=0;i<num;i++){ contactsview.get(i).set_delimageview_visible(false); }
            Log.w("delimageview isHidden", "onClick");
            // The contact reaches the detail screen through myApp.sm_temp; the "userdata" extra is
            // only an empty string.
            myApp.sm_temp=contactview.contact;
           Intent intent = new Intent();
            intent.putExtra("userdata", "");
            intent.setClass(this, DetailinfoActivity.class); 
            startActivity(intent);
        }
 	
		
	}
	   @Override
		public void onFocusChange(View v, boolean hasFocus) {  
	        // The focus state is kept so that onTextChanged shows the clear icon only while the
	        // field is focused.
	        this.hasFoucs = hasFocus;  
	        if (hasFocus) {  
	            setClearIconVisible(userfuwuhao_name.getText().length()>0);  
	        } else {  
	            setClearIconVisible(false);  
	        }  
	    } 
		   
		public void checkifenablerightbutton(){
	  
			boolean display_buttondone=is_fuwuhao_attribute_Changed();
			display_buttondone=display_buttondone|is_userfuwuhao_attribute_Changed();

			// The right button shows when any attribute differs from the copy, or when the name is
			// non-empty and the member list has changed.
			if (  ((userfuwuhao_name.getText().toString().length()>0)&contactsview_changed) | display_buttondone) {
				titlebar.setRightTextVisible(true);

			}else{
				titlebar.setRightTextVisible(false);				
			}
				
		
		}
		

	    protected void setClearIconVisible(boolean visible) {  
	        Drawable right = visible ? mClearDrawable : null;  
	        // Indices 0, 1 and 3 keep the left, top and bottom drawables; only the right one is
	        // swapped, and null removes it.
	        userfuwuhao_name.setCompoundDrawables(userfuwuhao_name.getCompoundDrawables()[0],  
	        		userfuwuhao_name.getCompoundDrawables()[1], right, userfuwuhao_name.getCompoundDrawables()[3]);  
	    }  
 
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {  
	    	// For an existing account, every keystroke writes the name straight into
	    	// myApp.userqun.qun.qunname.
	    	if (!is_new_userfuwuhao) {
	    		
	    	 myApp.userqun.qun.qunname=userfuwuhao_name.getText().toString();
	    	}
	    	checkifenablerightbutton();
	        if (hasFoucs) {  
	            setClearIconVisible(s.length() > 0);  
	        }  
	    }  
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
	          
	    }  
	  
	    @Override
	    public void afterTextChanged(Editable s) {  
	  
	    }  
	private CustomTitleBar titlebar;
	
	private BroadcastReceiver FinishActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);          
            // Any broadcast on this receiver closes the screen; the message is only logged.
            finish();
        }
    };
	
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);
        	UserFuwuhaoChanged();
        }
    };
    
	@Override
	protected void onDestroy() {
        // Both receivers are unregistered so that no later broadcast calls back into this
        // destroyed activity.
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(FinishActivity);
		EasyImage.clearConfiguration(this);
		
		super.onDestroy();

		  Log.w("内存释放onDestroy","new_userqunActivity");

				// After recycle() these bitmaps can no longer be drawn. Anything else still
				// holding these contact objects must not draw headicon or headiconsmall.
				for(biaoqianView contactview: contactsview){
					if (contactview.contact.headicon!=null){	
						contactview.contact.headicon.recycle();
						contactview.contact.headicon=null;
					}
					if (contactview.contact.headiconsmall!=null){
						contactview.contact.headiconsmall.recycle();
						contactview.contact.headiconsmall=null;
					}
					
				}
				contactsview.clear();
				contactsview = null;
		  
				for(biaoqianView contactview: contactsview_bak){				
					if (contactview.contact.headicon!=null){	
						contactview.contact.headicon.recycle();
						contactview.contact.headicon=null;
					}
					if (contactview.contact.headiconsmall!=null){
					contactview.contact.headiconsmall.recycle();
					contactview.contact.headiconsmall=null;
					}
					
				}
				contactsview_bak.clear();
				contactsview_bak = null;
		  
				for(biaoqianView contactview: contactsview_kefuqun){
					if (contactview.contact.headicon!=null){	
						contactview.contact.headicon.recycle();
						contactview.contact.headicon=null;
					}
					if (contactview.contact.headiconsmall!=null){
					contactview.contact.headiconsmall.recycle();
					contactview.contact.headiconsmall=null;
					}
				}
				contactsview_kefuqun.clear();
				contactsview_kefuqun = null;
		  

		  myApp.mnew_userfuwuhaoActivity = null;   
		   
		  // After this, myApp.userfuwuhao is null, so is_fuwuhaoowner returns false. Other code
		  // reading the field must expect null.
		  myApp.userfuwuhao= null;
	
		  members_table.removeAllViews();
		  members_table=null;
		 
		  		  
		  System.gc();

	}

	public boolean is_userfuwuhao_attribute_Changed(){
		  boolean is_changed=false;
			if (!is_new_userfuwuhao) {
				// Runs only for an existing account and stops at the first field that differs.
				// Every compared field of userfuwuhao_copy must be non-null.
				if(!userfuwuhao_copy.messagesw.equals(myApp.userfuwuhao.messagesw)) { is_changed =true; }
				else if(!userfuwuhao_copy.zhidingsw.equals(myApp.userfuwuhao.zhidingsw)) { is_changed =true; }
				else if(!userfuwuhao_copy.locationsw.equals(myApp.userfuwuhao.locationsw)) { is_changed =true; }
				else if(!userfuwuhao_copy.beizhu.equals(myApp.userfuwuhao.beizhu)) { is_changed =true; }
			}
		  return is_changed;
	  }
	


	  public boolean is_fuwuhao_attribute_Changed(){
		  boolean is_changed=false;
			if (!is_new_userfuwuhao) {
				
			// Same rule as the user-level check, applied to the fuwuhao fields.
			if(!userfuwuhao_copy.fuwuhao.fuwuhaogonggao.equals(myApp.userfuwuhao.fuwuhao.fuwuhaogonggao)) { is_changed =true; }
			else if(!userfuwuhao_copy.fuwuhao.gongneng.equals(myApp.userfuwuhao.fuwuhao.gongneng)) { is_changed =true; }
			else if(!userfuwuhao_copy.fuwuhao.shangbiao.equals(myApp.userfuwuhao.fuwuhao.shangbiao)) { is_changed =true; }
			else if(!userfuwuhao_copy.fuwuhao.dianhua.equals(myApp.userfuwuhao.fuwuhao.dianhua)) { is_changed =true; }
			else if(!userfuwuhao_copy.fuwuhao.keyword.equals(myApp.userfuwuhao.fuwuhao.keyword)) { is_changed =true; }
			else if(!userfuwuhao_copy.fuwuhao.huifulv.equals(myApp.userfuwuhao.fuwuhao.huifulv)) { is_changed =true; }
			else if(!userfuwuhao_copy.fuwuhao.longitude.equals(myApp.userfuwuhao.fuwuhao.longitude)) { is_changed =true; }
			else if(!userfuwuhao_copy.fuwuhao.latitude.equals(myApp.userfuwuhao.fuwuhao.latitude)) { is_changed =true; }
			else if(!userfuwuhao_copy.fuwuhao.currentcity.equals(myApp.userfuwuhao.fuwuhao.currentcity)) { is_changed =true; }
			}
		  return is_changed;
	  }


	  @Override  
	    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {  
	        super.onActivityResult(requestCode, resultCode, data);  
	  
	        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
	            @Override
	            public void onImagePickerError(Exception e, EasyImage.ImageSource source) {
	            	System.out.println("头像文件error");
	            }

	            @Override
	            public void onImagePicked(File imageFile, EasyImage.ImageSource source) {
	            	System.out.println(imageFile.toString()+"头像文件");
	            	// The picked file is decoded at full size, shown in headicontemp, and then
	            	// handed to the clip screen.
	            	Bitmap bm=BitmapFactory.decodeFile(imageFile.toString());
	            	
	            	myApp.headicontemp.setImageBitmap(bm);
	            	display_clipview();
	                
	          }
	            
	            @Override  
	            public void onCanceled(EasyImage.ImageSource source) {
	                //Cancel handling, you might wanna remove taken photo if it was canceled
	            	System.out.println("头像文件Cancel");
	                // A cancelled camera capture can still leave a photo file behind, so that file
	                // is deleted here.
	                if (source == EasyImage.ImageSource.CAMERA) {
	                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(new_userfuwuhaoActivity.this);
	                    if (photoFile != null) photoFile.delete();
	                }
	            }
	        });
	  
	    }  
	  

		 public void display_clipview(){
		       Intent intent = new Intent();
		        intent.putExtra("userdata", "");
		        intent.setClass(this, ClipPictureFuWuHaoActivity.class); 
		        startActivity(intent);
		  }
	    public interface CheckPermListener{
	    	 public void superPermission();
	    }

}
