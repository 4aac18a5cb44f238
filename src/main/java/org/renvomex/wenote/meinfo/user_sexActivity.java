/*
 * Offers a gender choice as a pull-to-refresh list of three row maps: a divider, male and female.
 * display_meinfo_data appends the rows to user_sexlistItem and binds a new user_sexAdapter.
 * onStart clears and rebuilds the rows. A pull runs GetDataTask, which clears and rebuilds them
 * again after a short sleep. Tapping male stores "1" and female "0" in App.xingbie, then closes
 * the screen.
 */
package org.renvomex.wenote.meinfo;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

public class user_sexActivity extends Activity {
	private PullToRefreshListView mPullRefreshListView;
	
	public App myApp;
	ArrayList<HashMap<String, Object>> user_sexlistItem;
	public boolean isgettingdata;
	private CustomTitleBar titlebar; 
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_user_sex);
			myApp = (App)getApplication();
			
			titlebar = (CustomTitleBar) findViewById(R.id.id_ctb);
			titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
				
				@Override
				public void onRightClickListener() { 
					 
				}
				
				@Override
				public void onLeftClickListener() { 
					finish();
				}
			});
			
			
			mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.PullRefresh_list_user_sex);
			
			user_sexlistItem = new ArrayList<HashMap<String, Object>>();
			
	    	mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() { 
	            @Override 
	            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		       			if(!isgettingdata){
		       				new GetDataTask(user_sexActivity.this).execute();
		       			}
	            }
	        });
	    	
	    	mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	    		
	    		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	    			if(!isgettingdata){
	    				// arg2-1 offsets the list's header row so the value matches the index in
	    				// user_sexlistItem: 0 is the divider, 1 male, 2 female.
	    				gotothesubactivity(arg2-1);
	    			}
	    		}
	    		
	    	});
	    	
	    	
   
			display_meinfo_data();
	 }
	 
	 /**
	  * onStart also runs right after onCreate, so the rows built there are cleared and rebuilt
	  * here; without the clear, each start would append three more rows.
	  */
	 @Override
	 public void onStart(){
		 super.onStart();
		 user_sexlistItem.clear();
		 display_meinfo_data();
		 
	 }
	 
	 /**
	  * Any other row, such as the divider at 0, leaves xingbie unchanged and keeps the screen
	  * open.
	  */
	 public void gotothesubactivity(int row){
			
			if(row==1){
				myApp.xingbie = "1";
				finish();
			}
			
			if(row==2){
				myApp.xingbie = "0";
				finish();
			}
	}
	 
	 public String removeSpaceAndNewline(String str) {
		    return str.replace(" ", "").replace("\r", "").replace("\n", "");
	}
	 
	 public void display_meinfo_data(){
		 //////数据
			isgettingdata = true;
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Each row map pairs a layout resource with view ids and the values meant for them;
			// the divider carries only a single-space title.
			map.put("TagID", "0");
			map.put("LayoutID", R.layout.meinfo_divider_item); 
			map.put("maintitle_View_ID", R.id.maintitle);
			map.put("maintitle_View_value", " ");  
			user_sexlistItem.add(map);
			
			map = new HashMap<String, Object>();
			map.put("TagID", "1"); 
			map.put("LayoutID", R.layout.user_sex_item); 
			map.put("maintitle_View_ID", R.id.maintitle);
			map.put("maintitle_View_value", getString(R.string.user_male)); 
			map.put("subtitle_View_ID", R.id.subItemIcon);
			// Both choice rows carry the same choice drawable, and nothing here marks the current
			// xingbie; the adapter is also given the App and this activity.
			map.put("subtitle_View_value", R.drawable.choice);
			user_sexlistItem.add(map);
			
			map = new HashMap<String, Object>();
			map.put("TagID", "2"); 
			map.put("LayoutID", R.layout.user_sex_item); 
			map.put("maintitle_View_ID", R.id.maintitle);
			map.put("maintitle_View_value", getString(R.string.user_female)); 
			map.put("subtitle_View_ID", R.id.subItemIcon);
			map.put("subtitle_View_value", R.drawable.choice);
			user_sexlistItem.add(map);
			
			//生成适配器的Item和动态数组对应的元素  
	        
			user_sexAdapter listItemAdapter = new user_sexAdapter(this, user_sexlistItem);
			listItemAdapter.myApp = (App)this.getApplication();
			listItemAdapter.user_sexactivity = this;
			mPullRefreshListView.setAdapter(listItemAdapter);
			
			 
			isgettingdata = false;
	 }
	 
	 /**
	  * The class is static and holds the activity only by WeakReference, so a pending task does
	  * not keep a finished activity alive.
	  */
	 private static class GetDataTask extends AsyncTask<Void, Void, String[]> {
			private WeakReference<user_sexActivity> activityReference;
	        GetDataTask(user_sexActivity context) {
	        	activityReference = new WeakReference<>(context);
	        }

	        @Override
	        protected String[] doInBackground(Void... params) {
	            // Simulates a background job.
	            try {
	                // Only sleeps 10 ms; the five empty strings it returns are not read in
	                // onPostExecute.
	                Thread.sleep(10);
	            } catch (InterruptedException e) {
	            }
	            String[] str = {"", "", "", "", ""};
	            return str;
	        }

	        @Override
	        protected void onPostExecute(String[] result) {
	        	
	        	user_sexActivity activity = activityReference.get();
	            // Skipped when the activity has been collected or is finishing, so no views of a
	            // closing screen are touched; in that case onRefreshComplete is not called either.
	            if (activity != null && !activity.isFinishing()) {
	                // Call onRefreshComplete when the list has been refreshed.
	            	// display_meinfo_data appends three rows, so the list must be cleared
	            	// first or it grows by three per refresh.
	            	activity.user_sexlistItem.clear();
	            	activity.display_meinfo_data();
	            	activity.mPullRefreshListView.onRefreshComplete();
	                super.onPostExecute(result);
	            }
	        }
	 }
}
