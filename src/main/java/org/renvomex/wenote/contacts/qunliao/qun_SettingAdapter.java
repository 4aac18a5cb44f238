/*
 * A list adapter that builds each row from a map: the map's "LayoutID" entry picks the layout to
 * inflate, every key containing "View_ID" holds a view id as a number string, and the matching
 * "View_value" key holds what to show in that view. getView inflates the row and bindView fills
 * each named view according to its type. Switch rows carry the row's "TagID" as their tag. When a
 * switch is toggled, its listener writes "1" or "0" into the shared group state on myApp.userqun.
 * It then calls back into m_new_userqunActivity, which the caller must assign before such rows are
 * shown.
 */
package org.renvomex.wenote.contacts.qunliao;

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
import java.util.List;
import java.util.Map;

import org.renvomex.utils.DisplayUtils;
import org.renvomex.wenote.App;
import org.renvomex.wenote.R;
import org.renvomex.wenote.SwitchView;

public class qun_SettingAdapter extends BaseAdapter {
	
    /**
     * Not set by the constructor. bindView uses it to convert dp for TagID "3" and "12" rows, and
     * the switch listeners call into it.
     */
    public new_userqunActivity m_new_userqunActivity;
    public App myApp;
	
    /**
     * The row maps, kept by reference. Every map needs a "LayoutID" and a "TagID" entry, or
     * binding throws.
     */
    private List<? extends Map<String, ?>> mData;

    /**
     * Overwritten on every getView call with that row's own layout, so rows may use different
     * layouts.
     */
    private int mResource;
    /**
     * Zero until setDropDownViewResource is called, and getDropDownView inflates whatever is
     * stored here.
     */
    private int mDropDownResource;
    private LayoutInflater mInflater;
    private ArrayList<Map<String, ?>> mUnfilteredData;

    public qun_SettingAdapter(Context context, List<? extends Map<String, ?>> data) {
        myApp =  (App) context.getApplicationContext();
        mData = data;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }   
    
    /**
     * Returns the number of items in the Adapter.
     *
     * @return ListAdapter Count.
     */
    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    /**
     * The id is just the position, so ids shift whenever the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	
        // The value is read through toString, so an Integer or a numeric String both work. A
        // missing entry throws a NullPointerException, and a non-numeric one throws a
        // NumberFormatException.
        Object ItemObjLayoutID= mData.get(position).get("LayoutID");
        mResource=Integer.parseInt(ItemObjLayoutID.toString());
        return createViewFromResource(position, convertView, parent, mResource);
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent,
                                        int resource) {
        View v;

        // A new view is inflated on every call and convertView is not reused, so no stale bindings
        // carry over between rows.
        v = mInflater.inflate(resource, parent, false);
        bindView(position, v);
        return v;
    }

    public void setDropDownViewResource(int resource) {
        this.mDropDownResource = resource;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, mDropDownResource);
    }

    private void bindView(int position, View view) {
        final Map<String, ?> dataSet = mData.get(position);
        // A null map leaves the freshly inflated layout unbound.
        if (dataSet == null){
            return;}
       
        String view_id_key;
        String view_id_value;

        String view_value_key;
        String view_value_value;

        // Read once per row and used both for the width rule and as the tag on switches.
        String TagID = dataSet.get("TagID").toString();
       //查询所有的列名
        for (Map.Entry<String, ?> entry : dataSet.entrySet()) { 
        	
        view_id_key = entry.getKey().toString();
        view_id_value = entry.getValue().toString();
       
	       // The key only has to contain "View_ID". For example, "name_View_ID" pairs with
	       // "name_View_value" through the replace below.
	       if ( view_id_key.indexOf("View_ID")==-1  )
	       {
	    	   //如果找不到viewid,就不需要继续了;
	    	   continue; 
	       }
       //查看key对应的值View_value
    	   view_value_key = view_id_key.replace("View_ID","View_value");
    	   // The paired value key must exist, otherwise toString on null throws.
    	   view_value_value = dataSet.get(view_value_key).toString();
    	   
	       View v;
	       // Ids that do not occur in this row's layout return null and are skipped just below.
	       v = view.findViewById(Integer.parseInt(view_id_value)); 
	       	       
	       if (v== null){continue;}    //如果找不到视图ID/或者视图ID不对应，直接跳过；
	       
	       final Object data = dataSet.get(view_value_key);
	       // A null value binds as empty text.
	       String text = data == null ? "" : data.toString();
	       if (text == null) {
	           text = "";
	       }
	
	      
	      // A Checkable bound to a Boolean is checked or unchecked. A Checkable TextView such as a
	      // CheckBox bound to anything else gets text. Any other Checkable throws.
	      if (v instanceof Checkable) {
	          if (data instanceof Boolean) {
	              ((Checkable) v).setChecked((Boolean) data);
	          } else if (v instanceof TextView) {
	              // Note: keep the instanceof TextView check at the bottom of these
	              // ifs since a lot of views are TextViews (e.g. CheckBoxes).
	              setViewText((TextView) v, text);
	          } else {
	              throw new IllegalStateException(v.getClass().getName() +
	                      " should be bound to a Boolean, not a " +
	                      (data == null ? "<unknown type>" : data.getClass()));
	          }
	      } else if (v instanceof TextView) {
	    	  // Rows tagged "3" or "12" get a fixed text width of 200 dp converted to pixels.
	    	  if (TagID.equals("3") || TagID.equals("12") ){
	    		  ((TextView) v).setWidth(DisplayUtils.dip2px(m_new_userqunActivity,200));
	    	  }
	          setViewText((TextView) v, text);
	      } else if (v instanceof ImageView) {
	    	  
	          // Integer data is used directly as a drawable resource. Anything else goes through
	          // the String overload, which tries a resource id first and then a URI.
	          if (data instanceof Integer) {
	        	  
	              setViewImage((ImageView) v, (Integer) data);
	          } else {
	              setViewImage((ImageView) v, text);
	          }
	      } else if (v instanceof SwitchView) {
	    	  ((SwitchView)v).setTag(TagID); 
	    	  ((SwitchView)v).setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
	              @Override
	              public void toggleToOn(SwitchView view) {
	                  // The switch is flipped visually first, and then the tag decides which field
	                  // gets "1".
	                  view.toggleSwitch(true);
	                  String tagid = (String) view.getTag();
	                  Log.w("TagID",tagid);
	                  int tag = Integer.parseInt(tagid);
	                  switch (tag) {
	                  case 4: //jinyan 群主才可以设置；
	                  	// For tag 4, when is_qunzhu() is false, the activity's onlyqunzhugaijinyan
	                  	// handler gets the view and no field changes. Otherwise qun.jinyansw
	                  	// becomes "1".
	                  	if (!m_new_userqunActivity.is_qunzhu()){
	                  		m_new_userqunActivity.onlyqunzhugaijinyan(view);
	                  	}else{
	                  		myApp.userqun.qun.jinyansw ="1";
	                  	}
						break;
						case 5: //jiami 群主才可以设置；
	                    	if (!m_new_userqunActivity.is_qunzhu()){
	                    		m_new_userqunActivity.onlyqunzhugaijiami(view);
	                    	}else{
	                    		myApp.userqun.qun.jiamisw ="1";
	                    	} 
	                    break;
						case 8:
							myApp.userqun.qunnicknamesw= "1";
							break;
						case 9:
							myApp.userqun.messagesw= "1";
							break;
						case 10:
							myApp.userqun.zhidingsw= "1";
							break;
						// Tag 11 writes userqun.jiamisw, a different field from qun.jiamisw
						// written by tag 5, and also shows a notice dialog.
						case 11:
							myApp.userqun.jiamisw= "1";
							String title=m_new_userqunActivity.getString(R.string.notice);
							String msg=m_new_userqunActivity.getString(R.string.jiamitongxunhint);
							m_new_userqunActivity.displaymsg(title,msg);
							break;
						default:
							break;	
							
					}
	             	             	                  
	                 // Runs after every tag, including unlisted ones.
	                 m_new_userqunActivity.checkifenablerightbutton();
	              }
	              @Override
	              public void toggleToOff(SwitchView view) {
	                  // Mirrors toggleToOn but writes "0", and tag 11 shows no dialog here.
	                  view.toggleSwitch(false);
		                  String tagid = (String) view.getTag();
		                  Log.w("TagID",tagid);
		                  int tag = Integer.parseInt(tagid);
		                  switch (tag) {
			                  case 4: //jinyan 群主才可以设置；
			                    	if (!m_new_userqunActivity.is_qunzhu()){
			                    		m_new_userqunActivity.onlyqunzhugaijinyan(view);
			                    	}else{
			                    		myApp.userqun.qun.jinyansw ="0";
			                    	}
	        
							break;
							case 5: //jiami 群主才可以设置；
		                    	if (!m_new_userqunActivity.is_qunzhu()){
		                    		m_new_userqunActivity.onlyqunzhugaijiami(view);
		                    	}else{
		                    		myApp.userqun.qun.jiamisw ="0";
		                    	}
		                    break;
							case 8:
								myApp.userqun.qunnicknamesw= "0";
								break;
							case 9:
								myApp.userqun.messagesw= "0";
								break;
							case 10:
								myApp.userqun.zhidingsw= "0";
								break;
							case 11:
								myApp.userqun.jiamisw= "0";
								break;
							default:
								break;	
								
						}
		             	             	                  	                  
	                  m_new_userqunActivity.checkifenablerightbutton();
	
	              }
	          });
	          
	          // Only the exact text "1" opens the switch, so "0", "" or "true" all leave it
	          // closed.
	          if (!text.equals("1")){
		    	  ((SwitchView)v).setOpened(false);
		      }else{
		    	  ((SwitchView)v).setOpened(true);
		      }
	          
	      } else {
	    	  // Views of any other type are left unbound.
	    	  v.getClass().getName();
	      }
		}
        
    }

	 public interface ViewBinder {
	        boolean setViewValue(View view, Object data, String textRepresentation);
	    }

	    public ViewBinder getViewBinder() {
	        return mViewBinder;
	    }
	
	   public void setViewBinder(ViewBinder viewBinder) {
	        mViewBinder = viewBinder;
	    }
	
	   public void setViewImage(ImageView v, int value) {
	        v.setImageResource(value);
	   }
	
	   /**
	    * A numeric string such as "12" is used as a resource id. Anything non-numeric is parsed as
	    * a Uri instead.
	    */
	   public void setViewImage(ImageView v, String value) {
	      try {
	            v.setImageResource(Integer.parseInt(value));
	      } catch (NumberFormatException nfe) {
	            v.setImageURI(Uri.parse(value));
	      }
	   }
	
	   public void setViewText(TextView v, String text) {
	      v.setText(text);
	   }
	
	   private ViewBinder mViewBinder;

}
