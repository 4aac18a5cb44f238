/*
 * Shows a bitmap inside a nine-patch bubble. getRoundCornerImage sizes the bubble from
 * screen-relative bounds, draws it, then paints the image with SRC_IN so the image shows only
 * where the bubble is opaque. Images arrive through setLocalImageBitmap, or through bitmapHandler
 * on an OK_INT message using the iconBitmap and res fields. The constructors need the application
 * context to be an App, since they read WIDTH_SCREEN from it.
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

public class BubbleImageView extends ImageView {
	private Context context;
	private int res;
	public App myApp;

	private static final double MAX_MESSAGE_IMAGE_HEIGHT = DisplayUtils
			.dip2px(110);
	/**
	 * 45% of WIDTH_SCREEN sets the longer side, and MIN_MESSAGE_IMAGE_WIDTH (25%) floors the
	 * shorter side before the height cap applies.
	 */
	private double MAX_MESSAGE_IMAGE_WIDTH;

	private double MIN_MESSAGE_IMAGE_WIDTH;

	private static final int ERROR_INT = 0;
	private static final int OK_INT = 1;
	private Bitmap iconBitmap;

	public BubbleImageView(Context context) {
		super(context);
		this.context = context;
		myApp = (App)context.getApplicationContext();
		MAX_MESSAGE_IMAGE_WIDTH = myApp.WIDTH_SCREEN * 0.45;
		MIN_MESSAGE_IMAGE_WIDTH = myApp.WIDTH_SCREEN * 0.25;
	}

	public BubbleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		myApp = (App)context.getApplicationContext();
		MAX_MESSAGE_IMAGE_WIDTH = myApp.WIDTH_SCREEN * 0.45;
		MIN_MESSAGE_IMAGE_WIDTH = myApp.WIDTH_SCREEN * 0.25;
	}

	public BubbleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		myApp = (App)context.getApplicationContext();
		MAX_MESSAGE_IMAGE_WIDTH = myApp.WIDTH_SCREEN * 0.45;
		MIN_MESSAGE_IMAGE_WIDTH = myApp.WIDTH_SCREEN * 0.25;
	}

	/**
	 * The res parameter leaves the res field unchanged.
	 */
	public void setLocalImageBitmap(Bitmap bm, int res) {
		Bitmap bitmap_bg = BitmapFactory.decodeResource(getResources(), res);
		Bitmap bp = getRoundCornerImage(bitmap_bg, bm);
		setImageBitmap(bp);
	}

	/**
	 * iconBitmap and res must be set before an OK_INT message arrives; all other codes do nothing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler bitmapHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OK_INT:
				Bitmap bitmap_bg = BitmapFactory.decodeResource(getResources(),
						res);
				Bitmap bp = getRoundCornerImage(bitmap_bg, iconBitmap);
				setImageBitmap(bp);
				break;
			case ERROR_INT:

				break;

			default:
				break;
			}
		};
	};

	public Bitmap getRoundCornerImage(Bitmap bitmap_bg, Bitmap bitmap_in) {
		int width;
		int height;

		width = bitmap_in.getWidth();
		height = bitmap_in.getHeight();
		double scaleh;
		double scalew;
		if (height != 0) {
			scaleh = (height * 1.0) / width;
			// Portrait sources take the fixed ratios 4/3 and 3/4, so they always come out 3:4; a
			// square source also takes scalew 3/4.
			if (scaleh > 1) {
				scaleh = 4 / 3.0;
			}
			scalew = (width * 1.0) / height;
			if (!(scalew > 1)) {
				scalew = 3 / 4.0;
			}
			// With WIDTH_SCREEN 1000, a 1000x500 source gives 450x225, raised to the 250 floor, so
			// 450x250 when the 110dp cap exceeds 250px.
			if (width >= height) {
				width = (int) MAX_MESSAGE_IMAGE_WIDTH;
				height = (int) (MAX_MESSAGE_IMAGE_WIDTH * scaleh);
				if (height < MIN_MESSAGE_IMAGE_WIDTH) {
					height = (int) MIN_MESSAGE_IMAGE_WIDTH;
				}
				if (height > MAX_MESSAGE_IMAGE_HEIGHT) {
					height = (int) MAX_MESSAGE_IMAGE_HEIGHT;
					width = (int) (height * scalew);
				}
			} else {
				// On the same screen, a 600x800 source gives 337x450; with a 330px cap it becomes
				// 247x330.
				height = (int) MAX_MESSAGE_IMAGE_WIDTH;
				width = (int) (MAX_MESSAGE_IMAGE_WIDTH * scalew);
				if (width <MIN_MESSAGE_IMAGE_WIDTH) {
					width = (int) MIN_MESSAGE_IMAGE_WIDTH;
				}
				if (height > MAX_MESSAGE_IMAGE_HEIGHT) {
					height = (int) MAX_MESSAGE_IMAGE_HEIGHT;
					width = (int) (height * scalew);
				}
			}
		} else {
			// A zero height falls back to a 100dp square.
			width = DisplayUtils.dip2px(100);
			height = DisplayUtils.dip2px(100);
		}

		Bitmap roundConcerImage = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(roundConcerImage);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, width, height);
		// The whole source is stretched into rect.
		Rect rectF = new Rect(0, 0, bitmap_in.getWidth(), bitmap_in.getHeight());
		paint.setAntiAlias(true);
		// bitmap_bg must be decoded from a nine-patch resource so it carries a chunk. It is drawn
		// first because SRC_IN depends on the pixels already on the canvas.
		NinePatch patch = new NinePatch(bitmap_bg, bitmap_bg.getNinePatchChunk(), null);
		patch.draw(canvas, rect);
		// Draw the image only where the bubble background is opaque
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap_in, rectF, rect, paint);
		return roundConcerImage;
	}
}
