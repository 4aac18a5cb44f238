/*
 * Shows a picture clipped to the shape of a nine-patch bubble background, sized relative to the
 * screen width stored on App. setLocalImageBitmap decodes the background resource and passes it
 * with the picture to getRoundCornerImage. That method stretches the nine-patch to the target
 * size, then draws the picture with SRC_IN, so only pixels where the bubble is opaque remain. The
 * longer side is set to 45% of the screen width and the shorter side is kept at no less than 25%.
 */
package org.renvomex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.renvomex.wenote.App;

public class NoReferenceImageView extends ImageView {

    /**
     * These are message codes for bitmapHandler, which acts only on OK_INT.
     */
    private static final int OK_INT = 1;
    private static final int ERROR_INT = 0;

    public  App myApp;
    /**
     * Each constructor sets both bounds from App.WIDTH_SCREEN, so the application context must be
     * an App.
     */
    private double MAX_MESSAGE_IMAGE_WIDTH;
    private double MIN_MESSAGE_IMAGE_WIDTH;
    private Bitmap iconBitmap;
    private int res;
    private Context context;

    public NoReferenceImageView(Context context) {
        super(context);
           this.context = context;
          myApp = (App)context.getApplicationContext();
          MAX_MESSAGE_IMAGE_WIDTH = 0.45 * myApp.WIDTH_SCREEN;
        MIN_MESSAGE_IMAGE_WIDTH = 0.25 * myApp.WIDTH_SCREEN;
    }

    public NoReferenceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
          myApp = (App)context.getApplicationContext();
          MAX_MESSAGE_IMAGE_WIDTH = 0.45 * myApp.WIDTH_SCREEN;
        MIN_MESSAGE_IMAGE_WIDTH = 0.25 * myApp.WIDTH_SCREEN;
    }

    public NoReferenceImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
          myApp = (App)context.getApplicationContext();
          MAX_MESSAGE_IMAGE_WIDTH = 0.45 * myApp.WIDTH_SCREEN;
        MIN_MESSAGE_IMAGE_WIDTH = 0.25 * myApp.WIDTH_SCREEN;
    }

    public void setLocalImageBitmap(final Bitmap bm, int res) {

        // res must name a nine-patch image, since its chunk is used to stretch it in
        // getRoundCornerImage.
        Bitmap bitmap_bg = BitmapFactory.decodeResource(getResources(), res);
//        将原图转换为圆角图片
        Bitmap bp = getRoundCornerImage(bitmap_bg, bm);
        setImageBitmap(bp);
    }

    /**
     * @param bitmap_bg 九宫格背景图片
     * @param bitmap_in 原始图片
     * @return bitmap 圆角处理后的图片
     * @descreption 将原始的图片改为圆角图片
     */
    public Bitmap getRoundCornerImage(Bitmap bitmap_bg, Bitmap bitmap_in) {
        int width = bitmap_in.getWidth();
        int height = bitmap_in.getHeight();
//        按比例缩放到消息图片的尺寸范围
        if (height != 0) {
            // With a 1080 px screen, max is 486 and min is 270. An 800x400 image becomes 486 wide
            // and 243 high, raised to 270. A 300x600 image becomes 486 high and 243 wide, raised
            // to 270.
            double scaleh = (1.0 * height) / width;
            double scalew = (1.0 * width) / height;
            if (width >= height) {
                width = (int) MAX_MESSAGE_IMAGE_WIDTH;
                height = (int) (MAX_MESSAGE_IMAGE_WIDTH * scaleh);
                if (height < MIN_MESSAGE_IMAGE_WIDTH)
                    height = (int) MIN_MESSAGE_IMAGE_WIDTH;
            } else {
                height = (int) MAX_MESSAGE_IMAGE_WIDTH;
                width = (int) (MAX_MESSAGE_IMAGE_WIDTH * scalew);
                if (width < MIN_MESSAGE_IMAGE_WIDTH)
                    width = (int) MIN_MESSAGE_IMAGE_WIDTH;
            }
        } else {
            // A zero-height input falls back to a fixed 100x100 target.
            width = 100;
            height = 100;
        }
        //创建背景的位图文件

        Bitmap roundConcerImage = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);

        //创建位图文件的操作画布
        Canvas canvas = new Canvas(roundConcerImage);
        Paint paint = new Paint();
        //背景区域
        Rect rect = new Rect(0, 0, width, height);
        // The source rectangle is the whole input image, so drawBitmap scales it into the target
        // rectangle.
        Rect rectF = new Rect(0, 0, bitmap_in.getWidth(), bitmap_in.getHeight());
        paint.setAntiAlias(true);
        NinePatch patch = new NinePatch(bitmap_bg,
                bitmap_bg.getNinePatchChunk(), null);
        //利用位图的尺寸、色彩来改造尺寸
        patch.draw(canvas, rect);
        //将图片取交集，剪切成相应的xy尺寸
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps the picture only where the bubble was drawn, using the bubble's alpha. This
        // only works because the patch is drawn first.
        canvas.drawBitmap(bitmap_in, rectF, rect, paint);
        return roundConcerImage;
    }

    @SuppressLint("HandlerLeak")
    private Handler bitmapHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // OK_INT redraws from the res and iconBitmap fields, so both must be set before such a
            // message is handled. Any other code is ignored.
            switch (msg.what) {
                case OK_INT:
                    Bitmap bitmap_bg = BitmapFactory.decodeResource(getResources(), res);
//        将原图转换为圆角图片
                    Bitmap bp = getRoundCornerImage(bitmap_bg, iconBitmap);
                    setImageBitmap(bp);
                    break;
            }
        }

    };

}
