/*
 * Inflates R.layout.biaoqianview into itself and fills it from one SortModel, showing its picture
 * and nickname. A delete icon can be shown or removed through set_delimageview_visible.
 */
package org.renvomex.wenote.contacts.biaoqian;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.SortModel;

public class biaoqianView extends LinearLayout {
	public TextView 	namelabel; 
	public SortModel 		contact;
	public ImageView 	delimageview,heatimageview;
	/**
	 * mcontact is dereferenced right away, so it must not be null.
	 */
	public biaoqianView(Context context, AttributeSet attrs,
            SortModel mcontact) {
        super(context, attrs);


        LayoutInflater.from(context).inflate(R.layout.biaoqianview, this);
        
        contact = mcontact;

        delimageview = (ImageView) findViewById(R.id.delimageview);
        heatimageview = (ImageView) findViewById(R.id.heatimageview);
        namelabel = (TextView) findViewById(R.id.namelabel);
		// Uses headicon if present, otherwise headiconsmall, otherwise the default_user drawable.
		if(contact.headicon==null)
		{
	        if(contact.headiconsmall==null)
	        {
				heatimageview.setImageResource(R.drawable.default_user);        	
	        }
	        else
	        {
	        	heatimageview.setImageBitmap(contact.headiconsmall);
	        }
		}
		else
		{
			heatimageview.setImageBitmap(contact.headicon);			
		}  
        namelabel.setText(contact.nickname);        
	}
	/**
	 * GONE removes the icon from layout entirely, so the name and picture can use that space.
	 */
	public void set_delimageview_visible(boolean visible)
	{
        if(visible)
        {
        	delimageview.setVisibility(View.VISIBLE);
        }
        else
        {
        	delimageview.setVisibility(View.GONE);
        }
	}
}
