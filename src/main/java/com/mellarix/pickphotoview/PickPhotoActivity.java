/*
 * Shows the scanned pictures in a grid of square cells and lets the user tick up to PickData's
 * limit. onCreate stores or restores the settings, sizes the cells and attaches the adapter while
 * the list is still empty. It then starts a PickVideoHelper scan whose success callback fills
 * photos from the all-photo group and refreshes the grid. toggle() is the only method that changes
 * selectPath, and it keeps the pick button's enabled state, its count label and the grid's dimming
 * in step; select() hands the list back.
 */
package com.mellarix.pickphotoview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mellarix.pickphotoview.adapter.SpaceItemDecoration;
import com.mellarix.pickphotoview.model.GroupImage;
import com.mellarix.pickphotoview.model.Photo;
import com.mellarix.pickphotoview.model.PickData;
import com.mellarix.pickphotoview.util.PickPhotoListener;
import com.mellarix.pickphotoview.util.PickPreferences;
import com.mellarix.pickphotoview.util.PickUtils;
import com.mellarix.pickphotoview.util.PickVideoHelper;
import com.mellarix.pickphotoview.widget.MyToolbar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo-only picker: a grid of the device's pictures (videos left out); a tap ticks or unticks
 * a photo, up to PickData's limit, and the pick button returns the selection like PickVideoActivity
 * does (result 21793, "intent_pick_type" 1, "intent_img_list_select").
 */
public class PickPhotoActivity extends AppCompatActivity {

    private PickData pickData;
    /**
     * Filled only by the scan callback on the main thread; the adapter reads it directly, so it
     * must change only together with notifyDataSetChanged.
     */
    private final List<Photo> photos = new ArrayList<>();
    /**
     * Selected items in tap order; contains() and remove() rely on Photo's path-based equality.
     */
    private final List<Photo> selectPath = new ArrayList<>();
    private RecyclerView photoList;
    private TextView selectText;
    private int scaleSize;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_activity_pick_photo);
        pickData = (PickData) getIntent().getSerializableExtra("intent_pick_Data");
        if (pickData != null) {
            // Saving here lets the list and preview screens, and a restored process, read the same
            // settings without the extra.
            PickPreferences.getInstance(this).savePickData(pickData);
        } else {
            pickData = PickPreferences.getInstance(this).getPickData();
        }
        MyToolbar myToolbar = (MyToolbar) findViewById(R.id.toolbar);
        myToolbar.setBackgroundColor(pickData.getToolbarColor());
        myToolbar.setIconColor(pickData.getToolbarIconColor());
        myToolbar.setLeftIcon(R.mipmap.pick_ic_close);
        myToolbar.setPhotoDirName(getString(R.string.pick_all_photo));
        myToolbar.setLeftLayoutOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        selectText = (TextView) findViewById(R.id.tv_pick_photo);
        selectText.setText(getString(R.string.pick_pick));
        // Disabled until something is ticked; toggle() enables it again.
        selectText.setEnabled(false);
        selectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select();
            }
        });

        int span = pickData.getSpanCount();
        int space = PickUtils.getInstance(this).dp2px(2);
        // Cell side in px: the screen width minus the span + 1 gaps that SpaceItemDecoration adds,
        // split over span columns. For example, width 1080, span 4 and space 6 give (1080 - 30) /
        // 4 = 262.
        scaleSize = (PickUtils.getInstance(this).getWidthPixels() - (span + 1) * space) / span;
        photoList = (RecyclerView) findViewById(R.id.photo_list);
        photoList.setLayoutManager(new GridLayoutManager(this, span));
        photoList.addItemDecoration(new SpaceItemDecoration(space, span));
        photoList.setAdapter(new PhotoAdapter());

        new PickVideoHelper(this, new PickPhotoListener() {
            @Override
            public void pickSuccess() {
                GroupImage groupImage = PickPreferences.getInstance(PickPhotoActivity.this).getListImage();
                List<Photo> all = groupImage.mGroupMap.get(getString(R.string.pick_all_photo));
                photos.clear();
                if (all != null) {
                    for (Photo p : all) {
                        // Drops every item whose mime type mentions video; Photo stores "" for a
                        // missing type, so this never sees null.
                        if (!p.getMimetype().contains("video")) {
                            photos.add(p);
                        }
                    }
                }
                photoList.getAdapter().notifyDataSetChanged();
            }

            // A failed scan leaves the grid as it was, empty on first start.
            @Override
            public void pickFailed() {
            }
        }).getImages();
    }

    private void select() {
        // With nothing selected the tap does nothing, which the disabled button also prevents.
        if (!selectPath.isEmpty()) {
            Intent intent = new Intent();
            intent.putExtra("intent_pick_type", 1);
            // The cast holds because selectPath is an ArrayList, which is Serializable.
            intent.putExtra("intent_img_list_select", (Serializable) selectPath);
            setResult(21793, intent);
            finish();
        }
    }

    private void toggle(Photo photo) {
        // Tapping a selected photo always removes it, even at the limit. A new one is added only
        // while fewer than getPickPhotoSize() are selected; with a limit of 9, the tenth tap shows
        // the limit toast and changes nothing.
        if (selectPath.contains(photo)) {
            selectPath.remove(photo);
        } else if (selectPath.size() < pickData.getPickPhotoSize()) {
            selectPath.add(photo);
        } else {
            Toast.makeText(this, String.format(getString(R.string.pick_photo_size_limit),
                    String.valueOf(pickData.getPickPhotoSize())), Toast.LENGTH_SHORT).show();
        }
        selectText.setEnabled(!selectPath.isEmpty());
        // The count is appended in brackets only while something is selected.
        selectText.setText(getString(R.string.pick_pick) + (selectPath.isEmpty() ? "" : "(" + selectPath.size() + ")"));
        // Redraws every cell, because any cell's alpha may have changed.
        photoList.getAdapter().notifyDataSetChanged();
    }

    private class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(PickPhotoActivity.this);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Fixed square cells of scaleSize, so every image is centre-cropped to the same size.
            view.setLayoutParams(new RecyclerView.LayoutParams(scaleSize, scaleSize));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Photo photo = photos.get(position);
            ImageView view = (ImageView) holder.itemView;
            Glide.with(PickPhotoActivity.this).load(Uri.parse("file://" + photo.getPath())).dontAnimate().into(view);
            // Half alpha marks a selected photo; it is set on every bind because holders are
            // reused.
            view.setAlpha(selectPath.contains(photo) ? 0.5f : 1f);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(photo);
                }
            });
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
    }
}
