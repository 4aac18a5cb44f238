/*
 * Lists the current user's BiaoQian records from the local table wsaddressbooksbiaoqian, each with
 * a count of matching wsaddressbooksgroup rows, and switches between an empty placeholder and the
 * list. Both create buttons start new_biaoqianActivity with is_new_biaoqian "YES". Tapping a row
 * stores that record in the shared App object and starts the same activity with "NO". The list is
 * reloaded in onResume and whenever a local "BiaoqianChanged" broadcast arrives, each time
 * refilling the mbiaoqianList instance the adapter holds. onResume also reads wsloaduserdata and
 * asks the main activity to reload group data when that data is older than 30 days or flagged "0".
 */
package org.renvomex.wenote.contacts.biaoqian;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

public class biaoqianActivity extends Activity{

	public App myApp;
	private CustomTitleBar titlebar;
	public LinearLayout nobiaoqian,biaoqian;
	public TextView nobiaoqiantitle;
	public Button newbiaoqianbutton;
	public Context mcontext;
	private biaoqianAdapter adapter;
	private ListView mListView;									
	private List<BiaoQian> mbiaoqianList;
	
    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so broadcasts sent while
     * the activity is alive but paused still trigger a reload.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);
            BiaoqianChanged();
        }
    };
    @Override
    public void onBackPressed()
    {
    	// Disables the title bar's left image view before finishing, the same way the left-click
    	// handler does.
    	titlebar.mLeftImageView.setEnabled(false);
    	finish();
    }
    @Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_biaoqian); 
	    mcontext = this;
		titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_biaoqian);
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener()
		{
			@Override
			public void onLeftClickListener() {
				titlebar.mLeftImageView.setEnabled(false);
				biaoqianActivity.this.finish();
			}
			@Override
			public void onRightClickListener() {
				Log.w("新建标签右按钮被点击了","新建标签");
				
				Intent intent = new Intent();
				// "YES" is what separates this path from a row tap, which sends "NO" and leaves
				// the chosen record in myApp.biaoqian.
				intent.putExtra("is_new_biaoqian", "YES");
				intent.setClass(biaoqianActivity.this, new_biaoqianActivity.class);
				startActivity(intent);				
			}  	
		});
		biaoqian = (LinearLayout) findViewById(R.id.biaoqian);
		nobiaoqian =  (LinearLayout) findViewById(R.id.nobiaoqian);	
		nobiaoqiantitle =  (TextView) findViewById(R.id.nobiaoqiantitle);	
		nobiaoqiantitle.getPaint().setFakeBoldText(true);
		newbiaoqianbutton =  (Button) findViewById(R.id.newbiaoqianbutton);	
		newbiaoqianbutton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Log.w("新建标签按钮被点击了","新建标签");
				
				Intent intent = new Intent();
				intent.putExtra("is_new_biaoqian", "YES");
				intent.setClass(biaoqianActivity.this, new_biaoqianActivity.class);
				startActivity(intent);	
			}	
		});


	    myApp = (App) getApplication();

	    
		mListView = (ListView) findViewById(R.id.PullRefresh_list_biaoqian);
		// The list must exist before read_biaoqian_data clears it. Later reloads refill this same
		// instance in place, and it is then handed back to the adapter.
		mbiaoqianList = new ArrayList<BiaoQian>();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BiaoQian biaoqian = (BiaoQian)adapter.getItem(position);
				Log.w("item被点击了！，位置是-->",position+biaoqian.biaoqiandir1);
				
				// The chosen record goes to the next activity through the shared App field, not
				// through the intent.
				myApp.biaoqian =  biaoqian;
				Intent intent = new Intent();
				intent.putExtra("is_new_biaoqian", "NO");
				intent.setClass(biaoqianActivity.this, new_biaoqianActivity.class);
				startActivity(intent);				

			}
			
		});
		// This call must follow the findViewById calls above, because it sets the visibility of
		// the placeholder, the list and the title bar text.
		read_biaoqian_data();
		adapter = new biaoqianAdapter(this, mbiaoqianList);
		mListView.setAdapter(adapter);
		
	    LocalBroadcastManager.getInstance(mcontext).registerReceiver(mMessageReceiver,
	            new IntentFilter("BiaoqianChanged"));
	}
	private void BiaoqianChanged() {
		read_biaoqian_data();
		adapter.updateListView(mbiaoqianList);
	}
	@Override
	public void onResume() {
		Log.w("biaoqianActivity","onResume");
		
		super.onResume();
		// On first start onCreate and onResume both run, so the data is read twice.
		read_biaoqian_data();
		adapter.updateListView(mbiaoqianList);
		Cursor cur = null;
		String addressbooksgroup = "";
		String dategroup = "";
		try {
			// Columns 3 and 4 of the first matching row are read by position. If there is no row,
			// or the query throws SQLException, both strings stay empty.
			cur = myApp.database.query("wsloaduserdata", null, "userid=?", new String[]{myApp.UserID}, null, null, null, null);
			if(cur.getCount()==0)
			{
			}
			else
			{
				cur.moveToFirst();
				addressbooksgroup = cur.getString(3);
				dategroup = cur.getString(4);
			}
		} catch (SQLException e) {

		}
		if (cur!=null)
		{
			cur.close();
		}
		boolean isneedloaduserdata = false;
		// The single | evaluates both comparisons. If either value is empty, no reload is
		// triggered.
		if(addressbooksgroup.equals("")|dategroup.equals(""))
		{
			
		}
		else
		{
			long thedate = System.currentTimeMillis()/1000;
			// dategroup is taken as epoch seconds to match thedate. A non-numeric value throws
			// NumberFormatException, which is not caught here.
			long lastdate = Long.parseLong(dategroup);
			long jiange = thedate-lastdate;
			// reload after 30 days
			long zhouqi = 60*60*24*30;
			// A stored value of "0" forces a reload no matter how recent the date is.
			if(jiange>zhouqi|addressbooksgroup.equals("0"))
			{
				isneedloaduserdata = true;
			}
		}
		if(isneedloaduserdata)
		{
			Log.w("WecontactsFragment","isneedloaduserdata");
			// Depends on myApp.mainActivity being set when this runs.
			myApp.mainActivity.loaduserdata_addressbooksgroup();
		}
		
		
	}
	/**
	 * Rebuilds mbiaoqianList from scratch with one extra count query per row. Columns 0 to 5 are
	 * read by position, and the group count is stored as a decimal string.
	 */
	public void read_biaoqian_data()
	{
		mbiaoqianList.clear();
		Cursor cur = null;
		int num = 0;
		try {
			cur = myApp.database.query("wsaddressbooksbiaoqian", null, "userid=?", new String[]{myApp.UserID}, null, null, null, null);
			while (cur.moveToNext())
			{ 
				BiaoQian biaoqian = new BiaoQian();
				num++;
				biaoqian.userid = cur.getString(0);
				biaoqian.wsaddressbooksbiaoqiantongbuid = cur.getString(1);
	            // A nested cursor is used only for its row count and is closed right away, so one
	            // cursor stays open per outer row.
	            Cursor stmt = myApp.database.query("wsaddressbooksgroup", null, "userid=? and biaoqianid=?", new String[]{myApp.UserID,biaoqian.wsaddressbooksbiaoqiantongbuid}, null, null, null, null);
	            int num2 = stmt.getCount();
	            stmt.close();
				biaoqian.biaoqiandir1_num = num2+"";
				biaoqian.biaoqiandir1 = cur.getString(2);
				biaoqian.biaoqiandir2 = cur.getString(3);
				biaoqian.biaoqiandir3 = cur.getString(4);
				biaoqian.builddate = cur.getString(5);
				mbiaoqianList.add(biaoqian);
			}

		} catch (SQLException e) {

		}
		if (cur!=null)
		{
			cur.close();
		}
		// num counts the rows read. With zero rows the placeholder replaces the list and the title
		// bar's right text is hidden.
		if(num==0)
		{
			nobiaoqian.setVisibility(View.VISIBLE);
			// The loop's local BiaoQian is out of scope here, so biaoqian refers to the
			// LinearLayout field.
			biaoqian.setVisibility(View.GONE);

			titlebar.setRightTextVisible(false);
		}
		else
		{
			nobiaoqian.setVisibility(View.GONE);
			biaoqian.setVisibility(View.VISIBLE);
			titlebar.setRightTextVisible(true);
		}
	}
	@Override
	  public void onDestroy() {
	    // Unregister since the activity is about to be closed.
	    LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(mMessageReceiver);
	    super.onDestroy();
	  }
	}
