/*
 * Fills a RecyclerView grid with image and video thumbnails from a list of Photo items, optionally
 * preceded by a camera tile at position 0 that shifts every list index by one. Each cell's view
 * type is chosen from the item's mimetype. Image cells toggle membership in the shared selectPath
 * list and report the count and sizes back to the PickVideoActivity. Video cells show duration and
 * size and are masked once anything is selected. Every cell is a square whose side scaleSize is
 * computed once from the screen width and span count, and thumbnails load through the Glide
 * RequestManager on the main-thread handler.
 */
package com.mellarix.pickphotoview.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.mellarix.pickphotoview.PickVideoActivity;
import com.mellarix.pickphotoview.R;
import com.mellarix.pickphotoview.model.Photo;
import com.mellarix.pickphotoview.util.PickUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * RecyclerView Adapter
 */
public class PickVideoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Typed as the concrete activity because holders call its select, updateSelectText and
     * updateoriginal_size methods.
     */
    private PickVideoActivity context;
    private RequestManager manager;
    /**
     * Backing list for the grid; when the camera tile is shown, item i sits at adapter position i
     * + 1.
     */
    private List<Photo> imagePaths;
    /**
     * Items the user has picked, shared by every holder; membership is tested with contains, so it
     * depends on how Photo defines equality.
     */
    private List<Photo> selectPath;
    private boolean isShowCamera;
    private int spanCount;
    private int scaleSize;
    /**
     * View type codes returned by getItemViewType; the camera tile uses -1.
     */
    private int MEDIA_TYPE_VIDEO = 2;
    private int MEDIA_TYPE_IMAGE = 1;
    /**
     * Bound to the main looper so posted Glide loads run on the UI thread.
     */
    private Handler handler;
    /**
     * A value of 1 switches image cells to single-pick mode, in which one tap both selects and
     * calls back to the activity.
     */
    private int maxSelectSize;
    /**
     * Set on every thumbnail; the clicked Photo is reachable from the view's R.id.pick_image_path
     * tag.
     */
    private View.OnClickListener imgClick;

    public PickVideoGridAdapter(Context c, RequestManager manager, List<Photo> imagePaths,
                                boolean isShowCamera, int spanCount, int maxSelectSize, View.OnClickListener imgClick) {
        handler = new Handler(Looper.getMainLooper());
        // Throws ClassCastException if the given Context is not a PickVideoActivity.
        this.context = (PickVideoActivity) c;
        this.manager = manager;
        this.imagePaths = imagePaths;
        this.isShowCamera = isShowCamera;
        this.spanCount = spanCount;
        this.maxSelectSize = maxSelectSize;
        this.imgClick = imgClick;
        selectPath = new ArrayList<>();
        // Must run after spanCount and context are assigned, since buildScaleSize reads both.
        buildScaleSize();
        // Stable ids come from getItemId, which returns the position itself.
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Maps -1 to the camera tile, 1 to an image cell and 2 to a video cell; any other type
        // yields null.
        return viewType == -1 ? new CameraViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.pick_item_camera_layout, parent, false)) :
                viewType == MEDIA_TYPE_IMAGE ? new GridImageViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.pick_item_grid_layout, parent, false)) :
                        viewType == MEDIA_TYPE_VIDEO ? new GridVideoViewHolder(LayoutInflater.from(context)
                                .inflate(R.layout.gallery_live_video_item, parent, false)) : null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GridImageViewHolder) {
            Photo path;
            // The camera tile occupies position 0, so list items are read one index lower.
            if (isShowCamera)
                path = imagePaths.get(position - 1);
            else
                path = imagePaths.get(position);
            GridImageViewHolder gridImageViewHolder = (GridImageViewHolder) holder;
            gridImageViewHolder.bindItem(path);
        }
        if (holder instanceof GridVideoViewHolder) {
            Photo path;
            if (isShowCamera)
                path = imagePaths.get(position - 1);
            else
                path = imagePaths.get(position);
            GridVideoViewHolder gridVideViewHolder = (GridVideoViewHolder) holder;
            gridVideViewHolder.bindItem(path);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With the camera shown, position 0 gives -1 and position 3 reads imagePaths.get(2); a
        // mimetype such as "video/mp4" gives MEDIA_TYPE_VIDEO, anything without "video" gives
        // MEDIA_TYPE_IMAGE.
        return isShowCamera ? position == 0 ? -1 : imagePaths.get(position - 1).getMimetype().
                contains("video") ? MEDIA_TYPE_VIDEO : MEDIA_TYPE_IMAGE :
                imagePaths.get(position).getMimetype().
                contains("video") ? MEDIA_TYPE_VIDEO : MEDIA_TYPE_IMAGE;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the camera tile when it is shown.
        return isShowCamera ? imagePaths.size() + 1 : imagePaths.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so after updateData the same id can refer to a different item.
        return position;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Cancels any pending Glide load for the reused image cell so an old thumbnail does not
        // land in a rebound view.
        if (holder instanceof GridImageViewHolder) {
            GridImageViewHolder gridImageViewHolder = (GridImageViewHolder) holder;
            Glide.clear(gridImageViewHolder.weekImage);
        }
        super.onViewRecycled(holder);
    }

    /**
     * Replaces the list, drops the whole selection, pushes a count of "0" to the activity, then
     * redraws every cell.
     */
    public void updateData(List<Photo> paths) {
        imagePaths = paths;
        selectPath.clear();
        context.updateSelectText("" + selectPath.size());
        context.updateoriginal_button();
        notifyDataSetChanged();
    }

    private class CameraViewHolder extends RecyclerView.ViewHolder {

        View.OnClickListener cameraClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletes any existing capture file and creates it fresh; the camera intent is
                // launched only if createNewFile returns true, and an IOException is just printed.
                try {
                    File photoFile = PickUtils.getInstance(context).getPhotoFile();
                    if (photoFile.exists())
                        photoFile.delete();
                    if (photoFile.createNewFile()) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, PickUtils.getInstance(context).getUri(photoFile));
                        // The captured result returns to the activity's onActivityResult under
                        // this request code.
                        context.startActivityForResult(intent, 39241);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        CameraViewHolder(View itemView) {
            super(itemView);
            // Works because the item was inflated with its parent, so layout params exist; the
            // whole tile becomes a scaleSize square.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = scaleSize;
            params.height = scaleSize;
            itemView.setOnClickListener(cameraClick);
        }
    }

    private class GridImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView weekImage;
        private ImageView selectImage;
        private FrameLayout selectLayout;

        View.OnClickListener moreClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State comes from the pick_is_select tag that select and unSelect set. Adding
                // needs room under maxSelectSize and the item not already present; at the limit a
                // toast shows the maximum. For example, with maxSelectSize 3 and 3 picked, tapping
                // an unselected cell adds nothing.
                Photo path = (Photo) v.getTag(R.id.pick_image_path);
                boolean isSelect = (boolean) selectImage.getTag(R.id.pick_is_select);
                if (isSelect) {
                    if (selectPath.contains(path)) {
                        unSelect();
                        removePath(path);
                    }
                } else {
                    if (selectPath.size() < maxSelectSize) {
                        if (!selectPath.contains(path)) {
                            select();
                            addPath(path);
                        }
                    } else {
                        Toast.makeText(context, String.format(context.getString(R.string.pick_photo_size_limit), String.valueOf(maxSelectSize)), Toast.LENGTH_SHORT).show();
                    }
                }
                // Rebinds every cell so video masks and selection icons reflect the new selection
                // size.
                PickVideoGridAdapter.this.notifyDataSetChanged();
            }
        };

        View.OnClickListener singleClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-pick mode: there is no toggle; the item is added and the activity is
                // notified at once.
                Photo path = (Photo) v.getTag(R.id.pick_image_path);
                select();
                addPath(path);
                context.select();
            }
        };

        GridImageViewHolder(View itemView) {
            super(itemView);
            ImageView gridImage = (ImageView) itemView.findViewById(R.id.iv_grid);
            selectImage = (ImageView) itemView.findViewById(R.id.iv_select);
            selectLayout = (FrameLayout) itemView.findViewById(R.id.frame_select_layout);
            // The cast requires iv_grid's parent in pick_item_grid_layout to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridImage.getLayoutParams();
            params.width = scaleSize;
            params.height = scaleSize;
            WeakReference<ImageView> imageViewWeakReference = new WeakReference<>(gridImage);
            weekImage = imageViewWeakReference.get();
        }

        void bindItem(final Photo path) {
            // Holders are reused, so the selection icon is restored from selectPath on every bind.
            if (selectPath.contains(path))
                select();
            else
                unSelect();
            if (weekImage != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        manager.load(Uri.parse("file://" + path.getPath()))
                                .dontAnimate()
                                .crossFade()
                                .into(weekImage);
                    }
                });
                // Both click targets carry the Photo as a tag, since the listeners are shared and
                // read the item from the clicked view.
                selectLayout.setTag(R.id.pick_image_path, path);
                if (maxSelectSize == 1)
                    selectLayout.setOnClickListener(singleClick);
                else
                    selectLayout.setOnClickListener(moreClick);
                weekImage.setTag(R.id.pick_image_path, path);
                weekImage.setOnClickListener(imgClick);
            }
        }

        void select() {
            selectImage.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.pick_ic_select));
            // This tag is what moreClick reads to decide between select and unselect.
            selectImage.setTag(R.id.pick_is_select, true);
        }

        void unSelect() {
            selectImage.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.pick_ic_un_select));
            selectImage.setTag(R.id.pick_is_select, false);
        }

        void addPath(Photo path) {
            // Each change pushes the new count and the full selected list to the activity.
            selectPath.add(path);
            context.updateSelectText("" + selectPath.size());
            context.updateoriginal_size(selectPath);
        }

        void removePath(Photo path) {
            selectPath.remove(path);
            context.updateSelectText("" + selectPath.size());
            context.updateoriginal_size(selectPath);
        }

    }

    private class GridVideoViewHolder extends RecyclerView.ViewHolder {

        private ImageView weekImage;
        private ImageView gridImage_mask;
        private TextView tvVideoDuration;
        private TextView video_size_txt;

        View.OnClickListener moreClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };

        View.OnClickListener singleClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Photo path = (Photo) v.getTag(R.id.pick_image_path);
                select();
                addPath(path);
                context.select();
            }
        };
        /**
         * 1048576 bytes, the threshold between K and M in getSizeByUnit.
         */
        private static final long MB = 1024 * 1024;

        GridVideoViewHolder(View itemView) {
            super(itemView);
            ImageView gridImage = (ImageView) itemView.findViewById(R.id.iv_grid);
            gridImage_mask = (ImageView) itemView.findViewById(R.id.iv_grid_mask);
            tvVideoDuration = (TextView) itemView.findViewById(R.id.tv_video_duration);
            video_size_txt = (TextView) itemView.findViewById(R.id.video_size_txt);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) gridImage.getLayoutParams();
            params.width = scaleSize;
            params.height = scaleSize;
            // The mask reuses the thumbnail's params object, so both are the same scaleSize
            // square.
            gridImage_mask.setLayoutParams(params);
            WeakReference<ImageView> imageViewWeakReference = new WeakReference<>(gridImage);
            weekImage = imageViewWeakReference.get();
        }

        void bindItem(final Photo path) {
            if (selectPath.contains(path))
                select();
            else
                unSelect();
            if (weekImage != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        manager.load(Uri.parse("file://" + path.getPath()))
                                .dontAnimate()
                                .crossFade()
                                .into(weekImage);
                    }
                });
                weekImage.setTag(R.id.pick_image_path, path);
                weekImage.setOnClickListener(imgClick);
                // Any selection masks and disables every video thumbnail; this relies on
                // notifyDataSetChanged after each selection change to refresh cells.
                if (selectPath.size() == 0) {
                    gridImage_mask.setVisibility(View.GONE);
                    weekImage.setEnabled(true);
                } else {
                    gridImage_mask.setVisibility(View.VISIBLE);
                    weekImage.setEnabled(false);
                }

            }
            // Duration is taken as milliseconds, as converDuration divides by 1000.
            tvVideoDuration.setText(converDuration(path.getDuration()));
            video_size_txt.setText(getSizeByUnit(path.getSize()));
        }

        /**
         * Builds h:m:ss or m:ss. For 3725000 ms: second 3725, min 62, hour 1, giving "1:02:05".
         * For 95000 ms: second 95, min 1, hour 0, giving "1:35". Only seconds are zero-padded in
         * the m:ss form.
         */
        String converDuration(long duration) {
            StringBuilder durationString = new StringBuilder();
            int second = (int) (duration / 1000);
            int min = second / 60;
            int hour = min / 60;
            if (hour > 0) {
                durationString.append(hour + ":");
            }
            durationString.append((hour > 0 ? min % 60 : min) + ":");
            durationString.append(new DecimalFormat("00").format(second % 60));
            return durationString.toString();
        }

        /**
         * Size is read as bytes. 1572864 gives "1.5M", 512 gives "0.5K" and 0 gives "0K". The
         * default locale may print a comma as the decimal separator.
         */
        public String getSizeByUnit(double size) {
            String s = "";
            if (size == 0) {
                s = "0K";
            } else {
                if (size >= MB) {
                    double sizeInM = size / MB;
                    s = String.format(Locale.getDefault(), "%.1f", sizeInM) + "M";
                } else {
                    double sizeInK = size / 1024;
                    s = String.format(Locale.getDefault(), "%.1f", sizeInK) + "K";
                }
            }
            return s;
        }

        void select() {
        }

        void unSelect() {
        }

        void addPath(Photo path) {
            selectPath.add(path);
            context.updateSelectText("" + selectPath.size());
            context.updateoriginal_size(selectPath);
        }

        void removePath(Photo path) {
            selectPath.remove(path);
            context.updateSelectText("" + selectPath.size());
            context.updateoriginal_size(selectPath);
        }

    }

    /**
     * Removes spanCount + 1 gaps of 2 dp from the screen width and splits the rest evenly. For
     * example, with a 1080 px screen, 4 spans and a 6 px gap: (1080 - 5 * 6) / 4 = 262 after
     * integer division.
     */
    private void buildScaleSize() {
        int screenWidth = PickUtils.getInstance(context).getWidthPixels();
        int space = PickUtils.getInstance(context).dp2px(2);
        scaleSize = (screenWidth - ((spanCount + 1) * space)) / spanCount;
    }

    public List<Photo> getSelectPath() {
        // Returns the live list, so callers see and can alter the adapter's selection.
        return selectPath;
    }

    public void setSelectPath(List<Photo> selectPath) {
        // Replaces the list reference without notifying; click handlers read the field when
        // clicked, so they use the new list, but visible cells keep their old icons until rebound.
        this.selectPath = selectPath;
    }

}
