/*
 * Shows the "me" tab as a pull-to-refresh list of twelve fixed rows, and opens a screen for the
 * row that is tapped. display_weme_data builds the rows into wemelistItem from the profile and
 * login fields on the App object, then hands them to a fresh WemeAdapter. Both onStart and the
 * refresh path run it, so each display reflects the current App state. A pull starts GetDataTask,
 * whose onPostExecute rebuilds the rows and ends the refresh animation. The isgettingdata flag is
 * set during a rebuild and blocks new pulls and item clicks until the rebuild finishes.
 */
package org.renvomex.wenote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.renvomex.wenote.coupon.CouponActivity;

public class WemeFragment extends Fragment{
	/**
	 * Shared application state that supplies nickname, wshao, user_logined and user_tel to the
	 * header and login rows; the adapter is given the same object.
	 */
	public App myApp ; 
	/**
	 * True while rows are being rebuilt or a refresh is pending; pulls and clicks are ignored
	 * then, and display_weme_data clears it when it finishes.
	 */
	public boolean isgettingdata;	
	/**
	 * Row maps in display order. The index of a row here is what gotothesubactivity switches on,
	 * so adding or reordering rows in display_weme_data must be matched there.
	 */
	ArrayList<HashMap<String, Object>> wemelistItem;
	private PullToRefreshListView mPullRefreshListView;	
@Override  
     public View onCreateView(LayoutInflater inflater, ViewGroup container,  
             Bundle savedInstanceState) {        
	
	final	View wemelayout = inflater.inflate(R.layout.weme_layout,container, false);  
	this.myApp = (App) this.getActivity().getApplication();	

	mPullRefreshListView = (PullToRefreshListView) wemelayout.findViewById(R.id.PullRefresh_list_weme);	
	wemelistItem = new ArrayList<HashMap<String, Object>>();
	
	mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshListView) {
				// The list must be replaced with an empty one before rebuilding. display_weme_data
				// only appends, so keeping the old rows would double every row.
				if (isgettingdata == false) {
					// Set before the task starts so that a second pull during the wait is ignored;
					// it is cleared only when display_weme_data finishes inside onPostExecute.
					isgettingdata = true;
					wemelistItem = new ArrayList<HashMap<String, Object>>();
  			        new GetDataTask(WemeFragment.this).execute();	

				}	
			}
		});
	
	mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position , long id) {			
			if (isgettingdata == false) {
			    //将点击的位置传递到函数中，决定进入哪一级界面
				int row=position-1;
				gotothesubactivity(row);
			}	
		}
	});
	
		return wemelayout;  
    }  
	
public void onStart(){
		super.onStart();
		// Clearing first is required because display_weme_data appends twelve rows. Rebuilding on
		// every start also picks up profile or login changes made in the screens this fragment
		// opened.
		wemelistItem.clear();
		display_weme_data();		
	}
	
	 /**
	  * Shows a dialog with the given title and message and a single confirm button whose handler
	  * is empty, so pressing it only dismisses the dialog.
	  */
	 public void displaymsg(String title,String msg){
	  Dialog dialog = new AlertDialog.Builder(getActivity())  
		         .setTitle(title)  
		         .setMessage(msg)  
		         .setPositiveButton("确认", new DialogInterface.OnClickListener() {  
		             @Override  
		             public void onClick(DialogInterface dialog, int which) {  
		      
		                 
		             }  
		         })  
		         .create();  
		 dialog.show(); 		
	 }	
//根据点击的行号打开对应的界面
public void gotothesubactivity(int r) {	 
	 Log.w(String.valueOf(r)+"   " + wemelistItem.get(r).get("fenxiangtitle"), "ListView");
	 		 	
	 // Row 0 is the profile header row.
	 if (r==0) {
		 Intent intent = new Intent();
		 intent.putExtra("userdata", "");
		 intent.setClass(getActivity(), MeinfoActivity.class);
		 startActivity(intent);	
	 }
	 if (r==2) {
		 Intent intent = new Intent();
		
		 intent.setClass(getActivity(), MemberActivity.class);
		 startActivity(intent);	
	 }
	 if (r==3) {		
		 Intent intent = new Intent();		
		 intent.setClass(getActivity(), ShareActivity.class);
		 startActivity(intent);		
	 }
	 if (r==4) {
		 Intent intent = new Intent();
		 intent.putExtra("userdata", "");
		 // Logged in, the full settings with the reminders (their values come with the login);
		 // logged out, the message settings alone.
		 intent.setClass(getActivity(), myApp.user_logined ? SettingActivity.class : SettingsActivity.class);
		 startActivity(intent);	
		
	 }
	 if (r==5) {
		 Intent intent = new Intent();
		 intent.setClass(getActivity(), StorageActivity.class);
		 startActivity(intent);	
	 }

	 if (r==6) {
		 Log.w("用户反馈","用户反馈");
		 Intent intent = new Intent();
		
		 intent.setClass(getActivity(), FeedbackActivity.class);
		 startActivity(intent);		
		
	 }
	 
	 // Row 7 is the about row; it opens GongGaoXinxi with url_type 1 rather than a screen of its
	 // own.
	 if (r==7) {
		 Intent intent = new Intent();
		 int url_tag = 1;
		 intent.putExtra("url_type", url_tag);
		 intent.setClass(getActivity(), GongGaoXinxi.class);
		 startActivity(intent);			 	
	 }	
	 
	 if (r == 9) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), CouponActivity.class);
			startActivity(intent);
	 }
	 
	 // Row 11 is the login row; it opens LoginSignActivity whether or not the user is already
	 // logged in.
	 if (r==11) {
		 Intent intent = new Intent();
		 intent.putExtra("userdata", "");
		 intent.setClass(getActivity(), LoginSignActivity.class);
		 startActivity(intent);	
	 }		
}
	
	/**
	 * Strips spaces, carriage returns and line feeds, but not tabs or other whitespace. It is used
	 * so that a nickname such as " \n " counts as empty.
	 */
	public String removeSpaceAndNewline(String str) {
		str = str.replace(" ", "");
		str = str.replace("\r", "");
		str = str.replace("\n", "");
		return str;
	}
	 

	/**
	 * Appends the twelve rows to wemelistItem and installs a new adapter over them. It never
	 * clears the list, so callers must empty or replace the list first. In each row map, LayoutID
	 * selects the row layout, and each X_View_ID/X_View_value pair gives a view id and the content
	 * for that view.
	 */
	public void display_weme_data(){
		
		isgettingdata = true;						
        HashMap<String, Object> map0 = new HashMap<String, Object>();
        map0.put("LayoutID", R.layout.wemeheaderitem);//传递布局界面资源ID
        map0.put("mainItemIcon_View_ID",R.id.mainItemIcon); //传递组件id
        // The header icon value is the string "headicon" rather than a drawable id as in the other
        // rows.
        map0.put("mainItemIcon_View_value","headicon");  
        map0.put("maintitle_View_ID",R.id.maintitle );   
        // A nickname that is empty after removing spaces and line breaks counts as unset; for
        // example, "  " shows the user_not_set text.
        if (myApp.nickname != null && removeSpaceAndNewline(myApp.nickname).length()!=0){
            map0.put("maintitle_View_value",myApp.nickname);                	
        }else {
        	 map0.put("maintitle_View_value",this.getString(R.string.user_not_set));
        	
        }
        map0.put("subtitle_View_ID",R.id.subtitle );   
        map0.put("subtitle_View_value",this.getString(R.string.wenotesid)+":");
        
        map0.put("subtitlevalue_View_ID",R.id.subtitlevalue );   
        // Unlike the nickname, wshao is only checked for null or zero length, so a value made of
        // spaces is shown as it is.
        if (myApp.wshao!= null && myApp.wshao.length()!=0){	   
            map0.put("subtitlevalue_View_value",myApp.wshao);                	
        }else {
        	 map0.put("subtitlevalue_View_value",this.getString(R.string.user_not_set));	
        }
       
        map0.put("subItemIcon_View_ID",R.id.subItemIcon );    
        map0.put("subItemIcon_View_value",R.drawable.icon_erweima);
        map0.put("ItemRightarrow_View_ID",R.id.ItemRightarrow); 
        map0.put("ItemRightarrow_View_value",R.drawable.icon_right);
        wemelistItem.add(map0);             
        
        HashMap<String, Object> map1 = new HashMap<String, Object>();
        // Divider rows carry only a layout and a blank title, and gotothesubactivity gives them no
        // action.
        map1.put("LayoutID", R.layout.wemedivideritem);//传递布局界面资源ID
        map1.put("maintitle_View_ID",R.id.maintitle );   
        map1.put("maintitle_View_value", " ");  
        wemelistItem.add(map1);    
               
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("LayoutID", R.layout.wemeitem);//传递布局界面资源ID
        map2.put("mainItemIcon_View_ID",R.id.mainItemIcon); //传递组件id
        map2.put("mainItemIcon_View_value",R.drawable.member);  
        map2.put("maintitle_View_ID",R.id.maintitle );   
        map2.put("maintitle_View_value", this.getString(R.string.member));      
        map2.put("subtitle_View_ID",R.id.subtitle );   
        map2.put("subtitle_View_value", " ");   
        map2.put("ItemRightarrow_View_ID",R.id.ItemRightarrow); 
        map2.put("ItemRightarrow_View_value",R.drawable.icon_right);
        wemelistItem.add(map2);
        
        HashMap<String, Object> map3 = new HashMap<String, Object>();
        map3.put("LayoutID", R.layout.wemeitem);//传递布局界面资源ID
        map3.put("mainItemIcon_View_ID",R.id.mainItemIcon); //传递组件id
        map3.put("mainItemIcon_View_value",R.drawable.share);  
        map3.put("maintitle_View_ID",R.id.maintitle );   
        map3.put("maintitle_View_value", this.getString(R.string.share));  
        map3.put("subtitle_View_ID",R.id.subtitle );     
        map3.put("subtitle_View_value", " ");     
        map3.put("ItemRightarrow_View_ID",R.id.ItemRightarrow); 
        map3.put("ItemRightarrow_View_value",R.drawable.icon_right);
        wemelistItem.add(map3);
        
        HashMap<String, Object> map4 = new HashMap<String, Object>();
        map4.put("LayoutID", R.layout.wemeitem);//传递布局界面资源ID
        map4.put("mainItemIcon_View_ID",R.id.mainItemIcon); //传递组件id
        map4.put("mainItemIcon_View_value",R.drawable.icon_shezhi);  
        map4.put("maintitle_View_ID",R.id.maintitle );   
        map4.put("maintitle_View_value",this.getString(R.string.setting));  
        map4.put("subtitle_View_ID",R.id.subtitle );     
        map4.put("subtitle_View_value", " ");     
        map4.put("ItemRightarrow_View_ID",R.id.ItemRightarrow); 
        map4.put("ItemRightarrow_View_value",R.drawable.icon_right);
        wemelistItem.add(map4);
        
        HashMap<String, Object> map5 = new HashMap<String, Object>();
        map5.put("LayoutID", R.layout.wemeitem);//传递布局界面资源ID
        map5.put("mainItemIcon_View_ID",R.id.mainItemIcon); //传递组件id
        map5.put("mainItemIcon_View_value",R.drawable.storage);  
        map5.put("maintitle_View_ID",R.id.maintitle );   
        map5.put("maintitle_View_value",this.getString(R.string.storage));  
        map5.put("subtitle_View_ID",R.id.subtitle );     
        map5.put("subtitle_View_value", " ");      
        map5.put("ItemRightarrow_View_ID",R.id.ItemRightarrow); 
        map5.put("ItemRightarrow_View_value",R.drawable.icon_right);
        wemelistItem.add(map5);    
        
        HashMap<String, Object> map6 = new HashMap<String, Object>();
        map6.put("LayoutID", R.layout.wemeitem);//传递布局界面资源ID
        map6.put("mainItemIcon_View_ID",R.id.mainItemIcon); //传递组件id
        map6.put("mainItemIcon_View_value",R.drawable.feedback);  
        map6.put("maintitle_View_ID",R.id.maintitle );   
        map6.put("maintitle_View_value",this.getString(R.string.feedback));  
        map6.put("subtitle_View_ID",R.id.subtitle );     
        map6.put("subtitle_View_value", " ");      
        map6.put("ItemRightarrow_View_ID",R.id.ItemRightarrow); 
        map6.put("ItemRightarrow_View_value",R.drawable.icon_right);
        wemelistItem.add(map6);  
        
        HashMap<String, Object> map7 = new HashMap<String, Object>();
        map7.put("LayoutID", R.layout.wemeitem);//传递布局界面资源ID
        map7.put("mainItemIcon_View_ID",R.id.mainItemIcon); //传递组件id
        map7.put("mainItemIcon_View_value",R.drawable.about);  
        map7.put("maintitle_View_ID",R.id.maintitle );   
        map7.put("maintitle_View_value",this.getString(R.string.about));  
        map7.put("subtitle_View_ID",R.id.subtitle );     
        map7.put("subtitle_View_value", " ");      
        map7.put("ItemRightarrow_View_ID",R.id.ItemRightarrow); 
        map7.put("ItemRightarrow_View_value",R.drawable.icon_right);
        wemelistItem.add(map7); 
        
        HashMap<String, Object> map8 = new HashMap<String, Object>();
        map8.put("LayoutID", R.layout.wemedivideritem);//传递布局界面资源ID
        map8.put("maintitle_View_ID",R.id.maintitle );   
        map8.put("maintitle_View_value", " ");  
        wemelistItem.add(map8);       
        
        HashMap<String, Object> map9 = new HashMap<String, Object>();
        map9.put("LayoutID", R.layout.wemeitem);//传递布局界面资源ID
        map9.put("mainItemIcon_View_ID",R.id.mainItemIcon); //传递组件id
        map9.put("mainItemIcon_View_value", R.drawable.coupon);  
        map9.put("maintitle_View_ID",R.id.maintitle );   
        map9.put("maintitle_View_value",this.getString(R.string.coupon));
        map9.put("subtitle_View_ID",R.id.subtitle );    
        map9.put("subtitle_View_value", " ");  
        map9.put("ItemRightarrow_View_ID",R.id.ItemRightarrow); 
        map9.put("ItemRightarrow_View_value",R.drawable.icon_right);
        wemelistItem.add(map9);        
        
        HashMap<String, Object> map10 = new HashMap<String, Object>();
        map10.put("LayoutID", R.layout.wemedivideritem);//传递布局界面资源ID
        map10.put("maintitle_View_ID",R.id.maintitle );   
        map10.put("maintitle_View_value", " ");  
        wemelistItem.add(map10);          
        
        HashMap<String, Object> map11 = new HashMap<String, Object>();
        map11.put("LayoutID", R.layout.wemeitem);//传递布局界面资源ID
        map11.put("mainItemIcon_View_ID",R.id.mainItemIcon); //传递组件id
        map11.put("mainItemIcon_View_value",R.drawable.login);  
        map11.put("maintitle_View_ID",R.id.maintitle );   
        map11.put("maintitle_View_value",this.getString(R.string.login_register));  
        map11.put("subtitle_View_ID",R.id.subtitle );     
        // When the user is logged in, the subtitle shows the stored phone number; otherwise it
        // shows the nologin text.
        if (myApp.user_logined){
            map11.put("subtitle_View_value", myApp.user_tel);    	
        }else{
            map11.put("subtitle_View_value", this.getString(R.string.nologin));  
        }

        map11.put("ItemRightarrow_View_ID",R.id.ItemRightarrow); 
        map11.put("ItemRightarrow_View_value",R.drawable.icon_right);
        wemelistItem.add(map11); 
        
        // A new adapter is created on each rebuild and given myApp, and it replaces the previous
        // adapter on the list.
        WemeAdapter listItemAdapter = new WemeAdapter(this.getActivity(),wemelistItem);	
        listItemAdapter.myApp = this.myApp;
        mPullRefreshListView.setAdapter(listItemAdapter);
		// Clearing the flag here re-enables clicks and pulls, on both the onStart path and the
		// refresh path.
		isgettingdata = false;		

	  }
	
	//AsyncTask<Params, Progress, Result>
	private static class GetDataTask extends AsyncTask<Void, Void, String[]> {
		/**
		 * Holds the fragment only through a WeakReference, so the pending task does not keep a
		 * discarded fragment alive; if the fragment is gone when the task completes, nothing is
		 * rebuilt.
		 */
		private WeakReference<WemeFragment>activityReference;
		GetDataTask(WemeFragment context){
			activityReference = new WeakReference<WemeFragment>(context);
		}	
		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				// Only a short pause; onPostExecute ignores the returned array of five empty
				// strings.
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			String str[] = {"","","","",""};			
			return str;
	
		}
		@Override	
		protected void onPostExecute(String[] result) {
			// onPostExecute runs on the UI thread, so the list can be rebuilt and the adapter set
			// here.
			WemeFragment activity = activityReference.get();
			if(activity != null) {
				activity.display_weme_data();
				// Tells the pull-to-refresh view that the refresh is done, after the new adapter
				// has been set.
				activity.mPullRefreshListView.onRefreshComplete();
				super.onPostExecute(result);
			}
		}
	}

	
}
