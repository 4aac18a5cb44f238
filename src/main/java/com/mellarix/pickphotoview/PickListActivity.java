/*
 * Lists every group of the last media scan held in PickPreferences and returns the tapped group's
 * key to the caller. onCreate styles the toolbar from PickData and copies the group keys into
 * dirNames once. DirAdapter then draws one row per key by looking that key up again in the same
 * GroupImage, so rows follow the map's insertion order. The scan must already have run, since an
 * empty GroupImage yields an empty list.
 */
package com.mellarix.pickphotoview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mellarix.pickphotoview.model.GroupImage;
import com.mellarix.pickphotoview.model.Photo;
import com.mellarix.pickphotoview.model.PickData;
import com.mellarix.pickphotoview.util.PickPreferences;
import com.mellarix.pickphotoview.widget.MyToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * The album list: one row per directory of the last media scan (cover, name, count). A tap returns
 * the directory name in "intent_dir_name"; the picker looks the group up in PickPreferences.
 */
public class PickListActivity extends AppCompatActivity {

    private List<String> dirNames;
    private GroupImage groupImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_activity_list);
        // The extra wins; without it the settings saved by the picker are used, and
        // PickPreferences falls back to defaults, so pickData is never null below.
        PickData pickData = (PickData) getIntent().getSerializableExtra("intent_pick_Data");
        if (pickData == null) {
            pickData = PickPreferences.getInstance(this).getPickData();
        }
        MyToolbar myToolbar = (MyToolbar) findViewById(R.id.toolbar);
        myToolbar.setBackgroundColor(pickData.getToolbarColor());
        myToolbar.setIconColor(pickData.getToolbarIconColor());
        myToolbar.setLeftIcon(R.mipmap.pick_ic_back);
        myToolbar.setPhotoDirName(getString(R.string.pick_all_photo));
        myToolbar.setLeftLayoutOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        groupImage = PickPreferences.getInstance(this).getListImage();
        // A snapshot: the rows and the click handler both index this list, so position n always
        // maps to the same key even if the scan result is later replaced.
        dirNames = new ArrayList<>(groupImage.mGroupMap.keySet());

        ListView listView = (ListView) findViewById(R.id.pick_dir_list);
        listView.setAdapter(new DirAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("intent_dir_name", dirNames.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Rows of the directory list; an item's id is just its position.
     */
    private class DirAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dirNames.size();
        }

        @Override
        public Object getItem(int position) {
            return dirNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Reuses the recycled row when the ListView offers one and inflates only the first
                // time.
                convertView = LayoutInflater.from(PickListActivity.this).inflate(R.layout.pick_item_list_layout, parent, false);
            }
            String name = dirNames.get(position);
            // A key with no list counts as zero and gets no cover load.
            List<Photo> photos = groupImage.mGroupMap.get(name);
            int count = photos == null ? 0 : photos.size();
            ((TextView) convertView.findViewById(R.id.pick_dir_name)).setText(name);
            ((TextView) convertView.findViewById(R.id.pick_dir_count)).setText(getString(R.string.pick_dir_count, count));
            ImageView cover = (ImageView) convertView.findViewById(R.id.pick_dir_cover);
            if (count > 0) {
                // The cover is the group's first item, which is its newest because the scan fills
                // every group in date order.
                Glide.with(PickListActivity.this).load(Uri.parse("file://" + photos.get(0).getPath())).dontAnimate().into(cover);
            }
            return convertView;
        }
    }
}
