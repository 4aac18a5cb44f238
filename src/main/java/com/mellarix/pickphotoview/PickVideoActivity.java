/*
 * Shows the device's media in a grid and returns the user's choice to the caller with result code
 * 21793. onCreate takes the PickData settings from the launching intent, or from PickPreferences
 * when the intent has none, then sets up the toolbar and bottom bar and asks PickVideoHelper to
 * load the media. The helper's pickSuccess callback reads the "all photos" group from
 * PickPreferences and builds the PickVideoGridAdapter. Taps on thumbnails and bottom-bar buttons
 * open preview, folder-list or editor screens under distinct request codes, and onActivityResult
 * routes each reply by its code. The adapter's selection list and the fullImage flag are the state
 * shared with the previews, which receive them and hand them back.
 */
package com.mellarix.pickphotoview;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.mellarix.pickphotoview.adapter.PickVideoGridAdapter;
import com.mellarix.pickphotoview.adapter.SpaceItemDecoration;
import com.mellarix.pickphotoview.model.GroupImage;
import com.mellarix.pickphotoview.model.Photo;
import com.mellarix.pickphotoview.model.PickData;
import com.mellarix.pickphotoview.util.PickPhotoListener;
import com.mellarix.pickphotoview.util.PickPreferences;
import com.mellarix.pickphotoview.util.PickUtils;
import com.mellarix.pickphotoview.util.PickVideoHelper;
import com.mellarix.pickphotoview.widget.MyToolbar;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PickVideoActivity extends AppCompatActivity {

    /**
     * Set up in initToolbar; showm_Indicator and hidem_Indicator disable and re-enable it while
     * media loads.
     */
    private MyToolbar myToolbar;
    /**
     * Stays null until media loads with at least one item, or until a folder is picked; select and
     * onActivityResult for 2081 check for null before using it.
     */
    private PickVideoGridAdapter pickGridAdapter;
    private RecyclerView photoList;
    private List<Photo> allPhotos;
    private TextView selectText;
    private TextView selectImageSize;

    private ProgressBar m_Indicator;

    private TextView tv_pick_edit;
    private TextView tv_pick_preview;
    private TextView tv_pick_original;
    private TextView tv_pick_original_size;
    private ImageView tv_original_def;

    /**
     * The "original size" toggle; flipped by tv_pick_original, sent to both previews, restored
     * from the image preview's reply and returned by select.
     */
    private boolean fullImage = false;

    private RequestManager manager;


    /**
     * Filled in onCreate from the intent or from PickPreferences; initToolbar, initRecyclerView
     * and the click handlers read it without a null check.
     */
    private PickData pickData;

    /**
     * 1,048,576 bytes; getSizeByUnit compares against it to choose between an M and a K label.
     */
    private static final long MB = 1024 * 1024;

    /**
     * Handed to each PickVideoGridAdapter as the thumbnail click handler; the tapped Photo is read
     * from the view's pick_image_path tag.
     */
    OnClickListener imageClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //点击缩略图进入大图预览，传递选中的图片，大图预览可以修改点击状态
            Photo imgPath = (Photo) v.getTag(R.id.pick_image_path);
            // Items whose mimetype contains "video" open a video preview under request code 30566;
            // any other item opens the image preview under 30563, and onActivityResult handles
            // each code differently.
            if(imgPath.getMimetype().contains("video")) {
                Intent intent = new Intent();
                // A video to send in a chat (the picker with the camera cell) goes through the
                // preview with the 15 MiB limit; a video to stream live has no limit.
                intent.setClass(PickVideoActivity.this, pickData.isShowCamera() ? PickVideoPreviewActivity.class : PickLiveVideoPreviewActivity.class);
                intent.putExtra("intent_full_Image", fullImage);
                intent.putExtra("intent_img_path", imgPath);
                // Both list extras carry the same current selection.
                intent.putExtra("intent_img_list", (Serializable) pickGridAdapter.getSelectPath());
                intent.putExtra("intent_img_list_select", (Serializable) pickGridAdapter.getSelectPath());
                intent.putExtra("intent_pick_Data", pickData);
                startActivityForResult(intent, 30566);
            }
            else
            {
                Intent intent = new Intent();
                intent.setClass(PickVideoActivity.this, PickPhotoPreviewActivity.class);
                intent.putExtra("intent_full_Image", fullImage);
                intent.putExtra("intent_img_path", imgPath);
                intent.putExtra("intent_img_list", (Serializable) pickGridAdapter.getSelectPath());
                intent.putExtra("intent_img_list_select", (Serializable) pickGridAdapter.getSelectPath());
                intent.putExtra("intent_pick_Data", pickData);
                startActivityForResult(intent, 30563);
            }
        }
    };

    /**
     * Wired to the Done text, selectText, which stays disabled while nothing is selected.
     */
    private OnClickListener selectClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            select();
        }
    };

    private OnClickListener tv_pick_editClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
           editSelectedImage();
        }
    };

    /**
     * Opens the image preview on the first selected item; the Preview button is enabled only while
     * updateSelectText sees a non-zero count, so a selected item is normally there.
     */
    private OnClickListener tv_pick_previewClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The loop with an immediate break just takes the first element; imgPath stays null if
            // the selection is empty.
            Photo imgPath = null;
            for(Photo mimgPath:pickGridAdapter.getSelectPath()){
                imgPath = mimgPath;
                break;
            }
            Intent intent = new Intent();
            intent.setClass(PickVideoActivity.this, PickPhotoPreviewActivity.class);
            intent.putExtra("intent_full_Image", fullImage);
            intent.putExtra("intent_img_path", imgPath);
            intent.putExtra("intent_img_list", (Serializable) pickGridAdapter.getSelectPath());
            intent.putExtra("intent_img_list_select", (Serializable) pickGridAdapter.getSelectPath());
            intent.putExtra("intent_pick_Data", pickData);
            startActivityForResult(intent, 30563);
        }
    };

    private OnClickListener tv_pick_originalClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Flipping the flag alone would leave the button and size label stale, so
            // updateoriginal_button repaints both and recomputes the total size.
            fullImage = !fullImage;
            updateoriginal_button();
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_activity_pick_photo);
        manager = Glide.with(this);
        // Saving the settings lets a later launch without this extra fall back to the same
        // PickData.
        pickData = (PickData) getIntent().getSerializableExtra("intent_pick_Data");
        if (pickData != null) {
            PickPreferences.getInstance(this).savePickData(pickData);
        } else {
            // Not restart when system kill
            pickData = PickPreferences.getInstance(this).getPickData();
        }
        // initToolbar must come first, since initRecyclerView calls showm_Indicator, which uses
        // myToolbar, tv_pick_original and m_Indicator found in initToolbar.
        initToolbar();
        initRecyclerView();
        initSelectLayout();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the slide-out-to-bottom exit animation replaces the default
        // one; 0 means no enter animation.
        overridePendingTransition(0,R.anim.pick_finish_slide_out_bottom);
    }

    private void initToolbar() {
        Window window = getWindow();
        // Status bar colouring needs API 21, and the light-status-bar flag below needs API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(pickData.getStatusBarColor());
        }
        if (Build.VERSION.SDK_INT >= 23) {
            if (pickData.isLightStatusBar()) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        m_Indicator = (ProgressBar) findViewById(R.id.m_Indicator);
        selectText = (TextView) findViewById(R.id.tv_pick_photo);
        selectImageSize = (TextView) findViewById(R.id.tv_preview_photo);
        // The selection counter starts at zero; updateSelectText changes it as items are picked.
        selectImageSize.setText(String.valueOf("0"));

        tv_pick_edit = (TextView) findViewById(R.id.tv_pick_edit);
        tv_pick_preview = (TextView) findViewById(R.id.tv_pick_preview);

        tv_pick_original = (TextView) findViewById(R.id.tv_pick_original);

        tv_pick_original_size = (TextView)  findViewById(R.id.tv_pick_original_size);

        tv_original_def = (ImageView) findViewById(R.id.tv_original_def);


        myToolbar = (MyToolbar) findViewById(R.id.toolbar);
        myToolbar.setBackgroundColor(pickData.getToolbarColor());
        myToolbar.setIconColor(pickData.getToolbarIconColor());
        myToolbar.setLeftIcon(R.mipmap.pick_ic_open);
        myToolbar.setRightIcon(R.mipmap.pick_ic_close);
        myToolbar.setPhotoDirName(getString(R.string.pick_all_photo));
        myToolbar.setLeftLayoutOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left toolbar button opens the folder list, which replies under request code
                // 2081.
                startPhotoListActivity();
            }
        });
        myToolbar.setRightLayoutOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        selectText.setOnClickListener(selectClick);
        tv_pick_edit.setOnClickListener(tv_pick_editClick);
        tv_pick_preview.setOnClickListener(tv_pick_previewClick);
        tv_pick_original.setOnClickListener(tv_pick_originalClick);

        // Done, Edit and Preview start disabled; updateSelectText enables them once the adapter
        // reports a selection.
        selectText.setEnabled(false);
        tv_pick_edit.setEnabled(false);
        tv_pick_preview.setEnabled(false);
    }

    /**
     * Blocks the toolbar and the original-size toggle while media loads; both helper callbacks
     * undo this through hidem_Indicator.
     */
    public void showm_Indicator(){
        myToolbar.setEnabled(false);
        tv_pick_original.setEnabled(false);
        m_Indicator.setVisibility(View.VISIBLE);
    }

    public void hidem_Indicator(){
        myToolbar.setEnabled(true);
        tv_pick_original.setEnabled(true);
        m_Indicator.setVisibility(View.GONE);
    }


    private void initRecyclerView() {
        photoList = (RecyclerView) findViewById(R.id.photo_list);
        photoList.setItemAnimator(new DefaultItemAnimator());
        GridLayoutManager layoutManager = new GridLayoutManager(this, pickData.getSpanCount());
        photoList.setLayoutManager(layoutManager);
        // Adds 2 dp gaps between cells, scaled for the span count.
        photoList.addItemDecoration(new SpaceItemDecoration(PickUtils.getInstance(this).dp2px(2), pickData.getSpanCount()));
        // Pauses and resumes Glide requests while scrolling; see scrollListener.
        photoList.addOnScrollListener(scrollListener);
        showm_Indicator();
        PickVideoHelper helper = new PickVideoHelper(this, new PickPhotoListener() {
            @Override
            public void pickSuccess() {
                // The helper's result is not passed to the callback but read back from
                // PickPreferences, keyed by the localized "all photos" string; if no group uses
                // that key, get returns null.
                GroupImage groupImage = PickPreferences.getInstance(PickVideoActivity.this).getListImage();
                allPhotos = groupImage.mGroupMap.get(getString(R.string.pick_all_photo));

                if (allPhotos == null) {
                    Log.d("PickPhotoView", "Image is Empty");
                } else {
                    Log.d("All photos size:", String.valueOf(allPhotos.size()));
                }
                // With a null or empty list no adapter is set, so pickGridAdapter stays null and
                // the grid stays empty.
                if (allPhotos != null) {
                    if (!allPhotos.isEmpty()) {
                        pickGridAdapter = new PickVideoGridAdapter(PickVideoActivity.this, manager, allPhotos,
                                pickData.isShowCamera(), pickData.getSpanCount(), pickData.getPickPhotoSize(), imageClick);
                        photoList.setAdapter(pickGridAdapter);
                    }
                }
                // Called on both the success and failure paths, so the toolbar and toggle are
                // always re-enabled after loading.
                hidem_Indicator();
            }

            @Override
            public void pickFailed() {
                hidem_Indicator();
            }
        });
        helper.getImages();
    }

    private void initSelectLayout() {
        RelativeLayout selectLayout = (RelativeLayout) findViewById(R.id.select_layout);
        selectLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Takes the selection count as a string and compares it as text: "0" greys out Done and
     * Preview, any other value enables them, and only "1" enables Edit. For example "3" enables
     * Done and Preview and disables Edit, while "1" enables all three.
     */
    public void updateSelectText(String selectSize) {
        //设置选择完成改变字体颜色，预览与完成
        if (selectSize.equals("0")) {
            selectImageSize.setText(String.valueOf(0));
            selectText.setTextColor(getResources().getColor(R.color.pick_gray));
            selectText.setEnabled(false);
            tv_pick_preview.setTextColor(getResources().getColor(R.color.pick_gray));
            tv_pick_preview.setEnabled(false);
        } else {
            selectImageSize.setText(String.valueOf(selectSize));
            selectText.setTextColor(getResources().getColor(R.color.pick_white));
            selectText.setEnabled(true);
            tv_pick_preview.setTextColor(getResources().getColor(R.color.pick_white));
            tv_pick_preview.setEnabled(true);
        }
        //设置选择一张可编辑
        if (selectSize.equals("1")) {
            tv_pick_edit.setTextColor(getResources().getColor(R.color.pick_white));
            tv_pick_edit.setEnabled(true);
        } else {
            tv_pick_edit.setTextColor(getResources().getColor(R.color.pick_gray));
            tv_pick_edit.setEnabled(false);
        }
    }

    /**
     * Sums Photo.getSize over the selection only while fullImage is on; otherwise it clears the
     * label. Two items of 614,400 bytes each total 1,228,800 bytes, shown as "1.2M".
     */
    public void updateoriginal_size(List<Photo> selectPath){
        if(fullImage) {
            long size = 0;
            for (Photo photo : selectPath) {
                size += photo.getSize();
            }
            tv_pick_original_size.setText(getSizeByUnit(size));
        }
        else
        {
            tv_pick_original_size.setText("");
        }
    }

    /**
     * Zero gives "0K"; below MB the size is divided by 1024, so 512,000 gives "500.0K"; from MB up
     * it is divided by MB, with one decimal. The default locale is used, so the decimal separator
     * can be a comma.
     */
    public String getSizeByUnit(double size) {
        String s = "";
        if (size == 0)
            s = "0K";
        else if (size >= MB) {
            double sizeInM = size / MB;
            s = String.format(Locale.getDefault(), "%.1f", sizeInM) + "M";
        } else {
            double sizeInK = size / 1024;
            s = String.format(Locale.getDefault(), "%.1f", sizeInK) + "K";
        }
        return s;
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A vertical step of more than 30 pixels in one callback counts as a fast scroll, so
            // thumbnail loads are paused; slower steps resume them.
            if (Math.abs(dy) > 30) {
                manager.pauseRequests();
            } else {
                manager.resumeRequests();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Loads paused during a fling must resume once scrolling stops, or the visible cells
            // would stay empty.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                manager.resumeRequests();
            }
        }
    };

    /**
     * The folder list replies under 2081 with the chosen group key in "intent_dir_name".
     */
    private void startPhotoListActivity() {
        Intent intent = new Intent();
        intent.setClass(this, PickListActivity.class);
        intent.putExtra("intent_pick_Data", pickData);
        startActivityForResult(intent, 2081);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled replies are ignored for every request code.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == 2081) {
                //PickListActivity 返回，修改 Toolbar 目录名称和 RecyclerView 内容
                if (data != null) {
                    String dirName = data.getStringExtra("intent_dir_name");
                    //返回 GroupMap Key ，到 PickPreferences 中找到图片列表
                    GroupImage listImage = PickPreferences.getInstance(this).getListImage();
                    allPhotos = listImage.mGroupMap.get(dirName);
                    //更新 RecyclerView
                    if (pickGridAdapter != null) {
                        // The existing adapter is reused; a new one is built only when none exists
                        // yet and the group lookup found a list.
                        pickGridAdapter.updateData(allPhotos);
                    } else if (allPhotos != null) {
                        pickGridAdapter = new PickVideoGridAdapter(this, manager, allPhotos,
                                pickData.isShowCamera(), pickData.getSpanCount(), pickData.getPickPhotoSize(), imageClick);
                        photoList.setAdapter(pickGridAdapter);
                    }
                    myToolbar.setPhotoDirName(dirName);
                    // Resets the Done label's text and colour after the folder changes.
                    selectText.setText(getString(R.string.pick_pick));
                    selectText.setTextColor(getResources().getColor(R.color.pick_black));
                }
            } else if (requestCode == 39241) {
                //相机拍照返回，直接返回该照片
                String path;
                // Camera reply: a returned URI path with a "/pick_camera" segment is mapped into
                // the primary storage camera folder; with no URI the path comes from
                // PickUtils.getFilePath.
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    path = uri.getPath();
                    if (path.contains("/pick_camera")) {

                        path = path.replace("/pick_camera", "/storage/emulated/0/DCIM/Camera");
                    }
                } else {
                    path = PickUtils.getInstance(this).getFilePath();
                }
                //Tell the media scanner about the new file so that it is immediately available to the user.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
                // The single path goes back as a one-element string list under
                // "intent_img_list_select", with no "intent_pick_type" extra.
                Intent intent = new Intent();
                List<String> list = new ArrayList<>();
                list.add(path);
                intent.putExtra("intent_img_list_select", (Serializable) list);
                setResult(21793, intent);
                finish();
            } else if (requestCode == 30563)//图片预览
            {
                if (data != null) {
                    // The image preview can itself open the editor; this flag separates an editor
                    // reply from a plain selection reply.
                    boolean isfromimageditor = data.getBooleanExtra("intent_is_fromimageditor",false);
                    if(isfromimageditor)
                    {
                        boolean ifsend = data.getBooleanExtra("intent_if_send", false);
                        // 返回已编辑图片地址
                        String newFilePath = data.getStringExtra("extra_output");
                        // 是否编辑过
                        boolean isImageEdit = data.getBooleanExtra("image_is_edit", false);
                        String oldFilePath = data.getStringExtra("file_path");
                        if (isImageEdit) {
                            Log.w("编辑过的图片路径a", newFilePath);
                        } else {
                            Log.w("未编辑过的图片路径a", oldFilePath);
                        }

                        // On send the edit result is returned; otherwise the editor's output file
                        // is deleted so a discarded edit is not left on disk.
                        if(ifsend) {
                            Log.w("发送编辑过的图片路径a", "a");
                            returneditimage(newFilePath, isImageEdit, oldFilePath);
                        }
                        else {
                            Log.w("不发送编辑过的图片路径a", "a");
                            if(newFilePath != null)
                            {
                                File file = new File(newFilePath);

                                if(file.delete())
                                {
                                    Log.w("文件删除成功", newFilePath);
                                }
                            }
                        }

                    }
                    else {
                        // Plain preview reply: the selection and fullImage flag from the preview
                        // replace the local state.
                        List<Photo> selectPath = (List<Photo>) data.getSerializableExtra("intent_img_list_select");
                        boolean ifsend = data.getBooleanExtra("intent_if_send", false);
                        //原图原始状态
                        fullImage = data.getBooleanExtra("intent_full_Image", false);
                        // The selection is set before select runs, so a send from the preview
                        // returns the preview's selection, not the one from before.
                        pickGridAdapter.setSelectPath(selectPath);
                        if (ifsend) {
                            select();
                        } else {
                            // Without a send, the grid, counter, button states and size label are
                            // refreshed to match the selection brought back.
                            pickGridAdapter.notifyDataSetChanged();
                            //选择照片 文本设置
                            updateSelectText(String.valueOf(selectPath.size()));
                            //刷新文本
                            updateoriginal_button();
                        }
                    }
                }
            }
            else if(requestCode == 30566)
            {
                if(data != null)
                {
                    // Only a true "intent_is_selected" returns the video and closes the picker;
                    // otherwise it just logs and the picker stays open.
                    boolean is_seltected = data.getBooleanExtra("intent_is_selected",false);
                    Photo path = (Photo) data.getSerializableExtra("intent_img_path");
                    if(is_seltected)
                    {
                        Log.w("选择发送视频a",path.getPath());
                        returnselectedvideo(path);
                    }
                    else
                    {
                        Log.w("取消选择发送视频a",path.getPath());
                    }
                }
            }
            else if(requestCode == 99)
            {
                // Request code 99 is the one editSelectedImage passes to EditImageActivity.start;
                // handling matches the editor branch of 30563.
                if (data != null) {

                    boolean ifsend = data.getBooleanExtra("intent_if_send", false);
                    // 返回已编辑图片地址
                    String newFilePath = data.getStringExtra("extra_output");
                    // 是否编辑过
                    boolean isImageEdit = data.getBooleanExtra("image_is_edit", false);
                    String oldFilePath = data.getStringExtra("file_path");
                    if (isImageEdit) {
                        Log.w("编辑过的图片路径b", newFilePath);
                    } else {
                        Log.w("未编辑过的图片路径b", oldFilePath);
                    }

                    if(ifsend) {
                        Log.w("发送编辑过的图片路径b","b");
                        returneditimage(newFilePath, isImageEdit, oldFilePath);
                    }
                    else
                    {
                        Log.w("不发送编辑过的图片路径b","b");
                        if(newFilePath != null)
                        {
                            File file = new File(newFilePath);

                            if(file.delete())
                            {
                                Log.w("文件删除成功", newFilePath);
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Does nothing without an adapter or with an empty selection; otherwise it returns pick type 1
     * with the fullImage flag and the selected list.
     */
    public void select() {//选择照片发送
        if (pickGridAdapter != null) {
            if (!pickGridAdapter.getSelectPath().isEmpty()) {
                //返回图片列表
                Intent intent = new Intent();
                intent.putExtra("intent_pick_type",1);
                intent.putExtra("intent_full_Image", fullImage);
                intent.putExtra("intent_img_list_select", (Serializable) pickGridAdapter.getSelectPath());
                setResult(21793, intent);
                finish();
            }
        }
    }

    /**
     * Pick type 2 carries both the output and source paths plus the edit flag, so the caller can
     * tell which file holds the result.
     */
    public void returneditimage(String newFilePath,boolean isImageEdit,String oldFilePath)
    {
        Intent intent = new Intent();
        intent.putExtra("intent_pick_type",2);
        intent.putExtra("extra_output", newFilePath);
        intent.putExtra("file_path",oldFilePath);
        intent.putExtra("image_is_edit",isImageEdit);
        setResult(21793, intent);
        finish();
    }

    /**
     * Pick type 3 returns the one video confirmed in the video preview.
     */
    public void returnselectedvideo(Photo filePath)
    {
        Intent intent = new Intent();
        intent.putExtra("intent_pick_type",3);
        intent.putExtra("intent_img_path", filePath);
        setResult(21793, intent);
        finish();
    }


    /**
     * Edit is enabled only when exactly one item is selected, so the first element taken by the
     * loop is that item.
     */
    private void editSelectedImage(){
        Photo imgPath = null;
        for(Photo mimgPath:pickGridAdapter.getSelectPath()){
            imgPath = mimgPath;
            break;
        }
        // The editor writes to a new file from PickUtils.generateEditImageFile and replies under
        // request code 99.
        EditImageActivity.start(this, imgPath.getPath(), PickUtils.generateEditImageFile(this), 99);
    }

    /**
     * Repaints the toggle for the current fullImage value, then recomputes the size label.
     */
    public void updateoriginal_button() {
        if (fullImage) {
            tv_pick_original.setTextColor(getResources().getColor(R.color.pick_white));
            tv_original_def.setBackgroundResource(R.mipmap.photo_original_sel);
        }
        else
        {
            tv_pick_original.setTextColor(getResources().getColor(R.color.pick_gray));
            tv_original_def.setBackgroundResource(R.mipmap.photo_original_def);
        }

        // The adapter is read from the RecyclerView, not from the field; it is null before media
        // loads, and the size update is then skipped.
        PickVideoGridAdapter pickGridAdapter = (PickVideoGridAdapter) photoList.getAdapter();
        if (pickGridAdapter != null) {
            List<Photo> selectPath = pickGridAdapter.getSelectPath();
            updateoriginal_size(selectPath);
        }
    }

}
