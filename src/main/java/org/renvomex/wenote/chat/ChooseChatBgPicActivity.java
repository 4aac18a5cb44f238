/*
 * Shows a grid of preset colour tiles and turns the tapped one into the open chat's background.
 * The adapter draws one fixed-height tile per entry of PRESETS. A tap goes to choose, which builds
 * a solid bitmap, or null for the zero entry. It stores the result on the shared myApp.usermsglog
 * and has the background screen save it. Finally it sends a local broadcast and closes.
 */
package org.renvomex.wenote.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

/**
 * The preset chat backgrounds (opened from ChatBackGroundActivity): plain colour tiles, the first
 * one being "none". A choice becomes myApp.usermsglog.backgroundpic, is stored through
 * ChatBackGroundActivity.update_usermsglog_backgroundpic, and BgPicFinishActivity closes the
 * background screens.
 */
public class ChooseChatBgPicActivity extends Activity {
	public App myApp;
	private CustomTitleBar titlebar;

	/** The presets; 0 stands for "no background". */
	private static final int[] PRESETS = {0, 0xFFEDEDED, 0xFFFFF8E1, 0xFFE3F2FD, 0xFFE8F5E9, 0xFFFCE4EC,
			0xFFF3E5F5, 0xFFE0F7FA, 0xFFFFEBEE, 0xFFD7CCC8, 0xFFCFD8DC, 0xFF37474F};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_chatbgpic);
		myApp = (App) getApplication();
		titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_bgpic);
		titlebar.setTitleText(getString(R.string.chat_bg_title));
		titlebar.setRightTextVisible(false);
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override
			public void onLeftClickListener() {
				finish();
			}

			@Override
			public void onRightClickListener() {
			}
		});
		GridView grid = (GridView) findViewById(R.id.bgpic_grid);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return PRESETS.length;
			}

			@Override
			public Object getItem(int position) {
				return PRESETS[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled tiles are reused when the grid hands back a TextView, so each bind must
				// reset both colour and text.
				TextView tile = convertView instanceof TextView ? (TextView) convertView : new TextView(ChooseChatBgPicActivity.this);
				// Converts 120 dp to pixels; at density 2.0 the tile is 240 px tall.
				int h = (int) (120 * getResources().getDisplayMetrics().density);
				tile.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
				tile.setGravity(android.view.Gravity.CENTER);
				// The zero entry is drawn as a white tile with a label, but choose stores no
				// bitmap for it.
				if (PRESETS[position] == 0) {
					tile.setBackgroundColor(Color.WHITE);
					tile.setText(getString(R.string.chat_bg_none));
				} else {
					tile.setBackgroundColor(PRESETS[position]);
					// Clears any "none" label left on a recycled tile.
					tile.setText("");
				}
				return tile;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(position);
			}
		});
	}

	private void choose(int position) {
		// The chat may have been closed meanwhile; without it there is nothing to change.
		if (myApp.usermsglog == null) {
			finish();
			return;
		}
		Bitmap bg = null;
		if (PRESETS[position] != 0) {
			// A 360×640 ARGB_8888 bitmap takes 4 bytes per pixel, 921,600 bytes, filled wholly
			// with the preset colour.
			bg = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
			bg.eraseColor(PRESETS[position]);
		}
		// Position 0 leaves bg null, which removes the background.
		myApp.usermsglog.backgroundpic = bg;
		if (myApp.mChatBackGroundActivity != null) {
			myApp.mChatBackGroundActivity.update_usermsglog_backgroundpic();
		}
		// Receivers match on the action string "BgPicFinishActivity"; the extra is only text.
		Intent intent = new Intent("BgPicFinishActivity");
		intent.putExtra("message", "This is my message BgPicFinishActivity!");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		finish();
	}
}
