/*
 * Supplies album rows to a list view from its own copy of the album list. Each row's cover, title,
 * intro and track-count line is bound through a reused ViewHolder. updateListView replaces the
 * copy wholesale and redraws the list. Tapping a row's content area closes any open swipe layout
 * and hands the row index to the fragment in audioListFragment, which must be assigned before the
 * first click.
 */
package org.renvomex.wenote.audios;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.ArrayList;
import java.util.List;

import org.renvomex.utils.widget.SwipeLayoutManager;
import org.renvomex.wenote.App;
import org.renvomex.wenote.R;
import org.xutils.x;

public class AudioListAdapter extends BaseAdapter {
	public App myApp;
	private List<Album> mList;
	private Context mContext;
	public AudioListFragment audioListFragment;

	/**
	 * Copies the given albums into a new list, so later adds or removes on the caller's list don't
	 * show until updateListView. A null list gives an empty adapter.
	 */
	public AudioListAdapter(Context context,List<Album> list) {
		myApp= (App) context.getApplicationContext();
		mContext = context;
		if(list==null){mList=new ArrayList<Album>();}else{
			if (mList != null) {mList.clear();}	mList = null;
			mList = new ArrayList<Album>();	mList.addAll(list);
		}
	}
	
	/**
	 * Applies the same copy rule as the constructor, then calls notifyDataSetChanged so the list
	 * redraws. The fragment passes its accumulated list here after each page arrives.
	 */
	public void updateListView(List<Album> list) {
		    if(list==null){mList=new ArrayList<Album>();}else{
		    if (mList != null) {mList.clear();}	mList = null;
		    mList = new ArrayList<Album>();	mList.addAll(list); }
		    notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {	return mList.size();}
	
	@Override
	public Object getItem(int position) {return mList.get(position);}
	
	@Override
	public long getItemId(int position) {return position;	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Album album = mList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_audiolist, null);
			holder.chatcontent = (LinearLayout) convertView.findViewById(R.id.chatcontent);
			holder.mainItemIcon = (ImageView) convertView.findViewById(R.id.mainItemIcon);
			holder.maintitle = (TextView) convertView.findViewById(R.id.maintitle);
			holder.timetitle = (TextView) convertView.findViewById(R.id.timetitle);
			holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
			holder.subtitle2 = (TextView) convertView.findViewById(R.id.subtitle2);
			// The tag carries the row index for the click listener. It is set here and again on
			// every reuse below, so a recycled view reports the row it currently shows: a view
			// first built for row 0 and reused for row 12 reports 12.
			holder.chatcontent.setTag(Integer.valueOf(position));
			holder.chatcontent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){	
					int mposition = (Integer) v.getTag();
					Log.w("item被点击","item被点击="+mposition);
					SwipeLayoutManager.getInstance().closeCurrentLayout();
					SwipeLayoutManager.getInstance().clearCurrentLayout();
					audioListFragment.gotothesubactivity(mposition);
				}
			});
			convertView.setTag(holder);
		} else {holder = (ViewHolder) convertView.getTag();
		        holder.chatcontent.setTag(Integer.valueOf(position));
		        }
		
		// Loads the album's small cover URL into the icon through the xUtils image loader.
		x.image().bind(holder.mainItemIcon,album.getCoverUrlSmall());
		holder.maintitle.setText(album.getAlbumTitle());
		holder.subtitle.setText(album.getAlbumIntro());
		// Builds the second subtitle from the track count, a fixed suffix and a resource string.
		holder.subtitle2.setText(album.getIncludeTrackCount()+"集   "+ mContext.getString(R.string.xmlaya_laiyuan));
		return convertView;
	}
	
	public static class ViewHolder {
		   public LinearLayout chatcontent;
		   public TextView maintitle,timetitle,subtitle,subtitle2;
	       public ImageView mainItemIcon;
	}
	
	public String removeSpaceAndNewline(String str) {
		return str.replace(" ", "").replace("\r", "").replace("\n", "");
	}

}
