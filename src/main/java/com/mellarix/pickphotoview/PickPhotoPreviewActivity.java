/*
 * Shows one photo full size with controls over a working copy of the caller's selection. onCreate
 * reads the photo, the selection, the original-size flag and PickData from the intent, then wires
 * the checkbox, the original toggle, the edit button and the send button. Every exit except the
 * editor path goes through finishForResult, which always returns the current selection and flag,
 * so the caller can stay in step even after back. The editor is started with request code 99, and
 * its result replaces the normal reply.
 */
package com.mellarix.pickphotoview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mellarix.pickphotoview.model.Photo;
import com.mellarix.pickphotoview.model.PickData;
import com.mellarix.pickphotoview.util.PickPreferences;
import com.mellarix.pickphotoview.util.PickUtils;
import com.mellarix.pickphotoview.widget.MyToolbar;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows one picked photo full size. The photo can be (un)selected, the original-size flag toggled,
 * the photo edited, or the selection sent. The caller gets back (result RESULT_OK) either the
 * selection ("intent_img_list_select", "intent_full_Image", "intent_if_send") or, after the editor,
 * "intent_is_fromimageditor" with the editor's extras.
 */
public class PickPhotoPreviewActivity extends AppCompatActivity {

    /**
     * The photo on screen; may be null, in which case select and edit do nothing.
     */
    private Photo path;
    private List<Photo> selectPath;
    private boolean fullImage;
    private PickData pickData;
    private TextView tv_pick_original;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_activity_photo_preview);
        Intent in = getIntent();
        path = (Photo) in.getSerializableExtra("intent_img_path");
        fullImage = in.getBooleanExtra("intent_full_Image", false);
        pickData = (PickData) in.getSerializableExtra("intent_pick_Data");
        if (pickData == null) {
            pickData = PickPreferences.getInstance(this).getPickData();
        }
        List<Photo> list = (List<Photo>) in.getSerializableExtra("intent_img_list_select");
        // Works on a copy, so the caller's list changes only through the returned extra.
        selectPath = list == null ? new ArrayList<Photo>() : new ArrayList<>(list);

        MyToolbar myToolbar = (MyToolbar) findViewById(R.id.toolbar);
        myToolbar.setBackgroundColor(pickData.getToolbarColor());
        myToolbar.setIconColor(pickData.getToolbarIconColor());
        myToolbar.setLeftIcon(R.mipmap.pick_ic_back);
        // The toolbar title is selected/limit, e.g. 3/9, and is refreshed on every checkbox
        // change.
        myToolbar.setPhotoDirName(selectPath.size() + "/" + pickData.getPickPhotoSize());
        myToolbar.setLeftLayoutOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishForResult(false);
            }
        });

        ImageView image = (ImageView) findViewById(R.id.pick_preview_image);
        if (path != null) {
            Glide.with(this).load(Uri.parse("file://" + path.getPath())).dontAnimate().into(image);
        }

        final CheckBox select = (CheckBox) findViewById(R.id.pick_preview_select);
        // Starts checked only if the shown photo is already in the selection, compared by path.
        select.setChecked(path != null && selectPath.contains(path));
        select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (path == null) {
                    return;
                }
                if (isChecked) {
                    // Ticking at the limit unticks the box again; that nested call arrives with
                    // isChecked false and removes nothing, since path was never added.
                    if (selectPath.size() >= pickData.getPickPhotoSize()) {
                        select.setChecked(false);
                        Toast.makeText(PickPhotoPreviewActivity.this, String.format(getString(R.string.pick_photo_size_limit),
                                String.valueOf(pickData.getPickPhotoSize())), Toast.LENGTH_SHORT).show();
                    } else if (!selectPath.contains(path)) {
                        // Added only once, even if the box is ticked again.
                        selectPath.add(path);
                    }
                } else {
                    selectPath.remove(path);
                }
                ((MyToolbar) findViewById(R.id.toolbar)).setPhotoDirName(selectPath.size() + "/" + pickData.getPickPhotoSize());
            }
        });

        tv_pick_original = (TextView) findViewById(R.id.tv_pick_original);
        // Colours the label for the flag passed in, before any click.
        updateOriginal();
        tv_pick_original.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullImage = !fullImage;
                updateOriginal();
            }
        });

        findViewById(R.id.tv_pick_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (path != null) {
                    // The editor reads the photo's file and writes to a newly generated path; its
                    // reply arrives in onActivityResult with request code 99.
                    EditImageActivity.start(PickPhotoPreviewActivity.this, path.getPath(), PickUtils.generateEditImageFile(PickPhotoPreviewActivity.this), 99);
                }
            }
        });

        findViewById(R.id.tv_pick_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending with nothing ticked sends the photo on screen.
                if (selectPath.isEmpty() && path != null) {
                    selectPath.add(path);
                }
                finishForResult(true);
            }
        });
    }

    private void updateOriginal() {
        // White means the original-size flag is on, grey means off.
        tv_pick_original.setTextColor(getResources().getColor(fullImage ? R.color.pick_white : R.color.pick_gray));
    }

    @Override
    public void onBackPressed() {
        // Back also returns the selection and flag, with intent_if_send false, so changes made
        // here reach the caller.
        finishForResult(false);
    }

    /**
     * ifsend is true only from the send button; all three extras are always set, so the caller can
     * read them without relying on defaults.
     */
    private void finishForResult(boolean ifsend) {
        Intent intent = new Intent();
        intent.putExtra("intent_img_list_select", (Serializable) selectPath);
        intent.putExtra("intent_full_Image", fullImage);
        intent.putExtra("intent_if_send", ifsend);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty editor results are ignored, and the preview stays open.
        if (requestCode == 99 && resultCode != RESULT_CANCELED && data != null) {
            // The editor's extras go on to the picker unchanged.
            Intent intent = new Intent(data);
            intent.putExtra("intent_is_fromimageditor", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
