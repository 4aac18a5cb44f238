package org.renvomex.wenote;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * List adapter for the settings rows. Each row is a Map: "LayoutID" picks the layout, "TagID"
 * names the setting, and every "<name>_View_ID" key pairs with a "<name>_View_value" key holding
 * the value for that view.
 */
public class SettingAdapter extends BaseAdapter {

	private List<? extends Map<String, ?>> mData;
	public App myApp; //获得app.java里的全局变量
	private LayoutInflater mInflater; //布局填充器

	private int mResource;
	private int mDropDownResource;
	private ViewBinder mViewBinder;
	private ArrayList<Map<String, ?>> mUnfilteredData;



	public SettingAdapter(Context context, List<? extends Map<String, ?>> data) {
		this.myApp = (App) context.getApplicationContext(); //全局变量
		this.mData = data; //数据

		mInflater = (LayoutInflater) context.getSystemService( //布局填充器
				Context.LAYOUT_INFLATER_SERVICE);
	}


	/*
        与mPullRefreshListView只在乎getCount和getView有关
    */
	public int getCount() {
		// The list is held by reference, so clearing and refilling it elsewhere changes the count
		// this returns.
		return mData.size();
	}

	//item 数据
	public Object getItem(int position) {
		return mData.get(position);
	}

	//item id 即 position
	public long getItemId(int position) {
		return position;
	}

	//取得每个Item对应的View，在传入父视图和视图项后，返回一个新的View
	public View getView(int position, View convertView, ViewGroup parent) {

        //数据集index处的布局id放入变量
		Object layoutid = mData.get(position).get("LayoutID");
		// LayoutID is stored as an Integer resource id and read back through its string form. A
		// missing key throws NullPointerException.
		mResource = Integer.parseInt(layoutid.toString());

		//创建一个Item特定的视图
		return createViewFromResource(position, convertView, parent, mResource);
	}

	/*
	  从指定的布局文件中为视图项创建新的视图布局
	*/
	private View createViewFromResource(int position, View convertView,
										ViewGroup parent, int resource) {
		// convertView is never reused, so every call inflates a new view and attaches new
		// listeners.
		View view;

		//初始化一个XML文件中的视图布局
		view = mInflater.inflate(resource, parent, false);

		//将数据集中的数据与视图绑定
		bindView(position, view);

		//返回view给getView函数中的getview()中
		return view;
	}

	/**
	 * <p>Sets the layout resource to create the drop down views.</p>
	 *
	 * @param resource the layout resource defining the drop down views
	 * @see #getDropDownView(int, View, ViewGroup)
	 */
	public void setDropDownViewResource(int resource) {
		this.mDropDownResource = resource;
	}

	/**
	 * {@inheritDoc}
	 */
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// mDropDownResource stays 0 until setDropDownViewResource is called, so that must happen
		// before the first drop-down view is requested.
		return createViewFromResource(position, convertView, parent, mDropDownResource);
	}

	/**
	 * Stores a ViewBinder.
	 *
	 * @param viewBinder the binder to store
	 * @see #getViewBinder()
	 */
	public void setViewBinder(ViewBinder viewBinder) {
		mViewBinder = viewBinder;
	}
	/**
	 * Return the current binder.
	 *
	 * @return the stored ViewBinder
	 * @see #setViewBinder(ViewBinder)
	 */
	public ViewBinder getViewBinder() {
		return mViewBinder;
	}



	/**
	 * Called by createViewFromResource() to bind data to views.
	 *
	 * @param position position
	 * @param view View for any given line
	 */

    //数据集中的数据加载到视图中
	private void bindView(int position, View view) {
		final Map dataSet = mData.get(position);

		if (dataSet == null) {
			return;
		}

		// Every row map must carry TagID. It is read even for rows without a switch.
		String TagID = dataSet.get("TagID").toString();

		//取出数据集index位置的Map
		for (Iterator it = dataSet.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String view_id_key = entry.getKey().toString();
			String view_id_value = entry.getValue().toString();


			//来自xml布局文件的key后缀为View_ID,其值为布局中的id
			if(view_id_key.indexOf("View_ID") != -1){
				String view_value_key = view_id_key.replace("View_ID", "View_value");
				// Each View_ID key needs its View_value partner. A missing partner throws
				// NullPointerException here, before any view is touched.
				dataSet.get(view_value_key).toString();

				//xml文件中id对应的视图控件
				final View v = view.findViewById(Integer.parseInt(view_id_value));

				if (v != null) {
					final Object data = dataSet.get(view_value_key);//视图控件对应的值
					String text = data == null ? "" : data.toString();
					if (text == null) {
						text = "";
					}

					//按视图控件的类型绑定数据
					if (v instanceof Checkable) {
						if (data instanceof Boolean) {
							((Checkable) v).setChecked((Boolean) data);
						} else if (v instanceof TextView) {
							setViewText((TextView) v, text);
						} else {
							throw new IllegalStateException(v.getClass().getName() +
									" should be bound to a Boolean, not a " +
									(data == null ? "<unknown type>" : data.getClass()));
						}
					} else if (v instanceof TextView) {
						setViewText((TextView) v, text);
					} else if (v instanceof ImageView) {
						if (data instanceof Integer) {
							setViewImage((ImageView) v, (Integer) data);
						} else {
							setViewImage((ImageView) v, text);
						}

					} else if (v instanceof SwitchView) {
						((SwitchView) v).setTag(TagID); //TagID
						((SwitchView) v).setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
							@Override
							public void toggleToOn(SwitchView view) {
								// The switch is flipped here, then the matching App field records
								// "1". Tag 4 and unknown tags change nothing.
								view.toggleSwitch(true);
								String tagid = (String) view.getTag();
								Log.w("TagID", tagid);
								int tag = Integer.parseInt(tagid);

								switch(tag) {
									case 1:
										myApp.msgswitch = "1";
										break;

									case 2:
										myApp.voiceswitch = "1";
										break;

									case 3:
										myApp.vibrationswitch = "1";

										break;

									case 4:

										break;

									case 5:
										myApp.pengyouquangengxinswitch = "1";
										break;

									case 6:
										myApp.addfriendyanzhengswitch = "1";
										break;

								}

							}

							@Override
							public void toggleToOff(SwitchView view) {
								// The mirror of toggleToOn: it flips the switch off and records
								// "0".
								view.toggleSwitch(false);
								String tagid = (String) view.getTag();
								Log.w("TagID", tagid);
								int tag = Integer.parseInt(tagid);

								switch(tag) {
									case 1:
										myApp.msgswitch = "0";
										break;

									case 2:
										myApp.voiceswitch = "0";
										break;

									case 3:
										myApp.vibrationswitch = "0";
										break;

									case 4:

										break;

									case 5:
										myApp.pengyouquangengxinswitch = "0";
										break;

									case 6:
										myApp.addfriendyanzhengswitch = "0";
										break;

								}

							}
						});
						// Only the exact string "1" shows the switch opened. Empty or any other
						// value shows it closed.
						if(!text.equals("1")){
							((SwitchView) v).setOpened(false);
						}else{
							((SwitchView) v).setOpened(true);
						}
					}
				}
			}

		}




	}

	/**
	 * Called by bindView() to set the image for an ImageView.
	 *
	 * The value is treated as an image resource.
	 *
	 * @param v ImageView to receive an image
	 * @param value the value retrieved in the data set
	 *
	 * @see #setViewImage(android.widget.ImageView, String)
	 */
	public void setViewImage(ImageView v, int value) {
		v.setImageResource(value);
	}

	/**
	 * Called by bindView() to set the image for an ImageView.
	 *
	 * By default, the value will be treated as an image resource. If the
	 * value cannot be parsed as an image resource, the value is used as an
	 * image Uri.
	 *
	 * This method is called instead of {@link #setViewImage(android.widget.ImageView, int)}
	 * if the supplied data is not an int or Integer.
	 *
	 * @param v ImageView to receive an image
	 * @param value the value retrieved in the data set
	 *
	 * @see #setViewImage(android.widget.ImageView, int)
	 */
	public void setViewImage(ImageView v, String value) {
		try {
			v.setImageResource(Integer.parseInt(value));
		} catch (NumberFormatException nfe) {
			// A value that does not parse as an integer, such as a file path, is loaded as a Uri
			// instead of a resource id.
			v.setImageURI(Uri.parse(value));
		}
	}

	/**
	 * Called by bindView() to set the text for a TextView.
	 *
	 * @param v TextView to receive text
	 * @param text the text to be set for the TextView
	 */
	public void setViewText(TextView v, String text) {
		v.setText(text);
	}




	public interface ViewBinder {
		/**
		 * Binds the specified data to the specified view.
		 *
		 * @param view the view to bind the data to
		 * @param data the data to bind to the view
		 * @param textRepresentation a String representation of the supplied data
		 *
		 * @return true if the data was bound to the view, false otherwise
		 */
		boolean setViewValue(View view, Object data, String textRepresentation);
	}
}
