/*
 * Stand-in for the com.zxj.imagelibrary image module (no registry serves it here): attached to
 * an ImageView, it shows the picture fitted to the view and lets it be pinch-zoomed, dragged and
 * double-tap zoomed; a single tap on the picture calls OnPhotoTapListener (with the tap's
 * fraction of the picture's width/height), a tap beside it OnViewTapListener (view coordinates),
 * and a long press the OnLongClickListener. cleanup() detaches it.
 */
package com.zxj.imagelibrary.image;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnPreDrawListener {

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private static final float MIN_SCALE = 1f;
	private static final float MID_SCALE = 1.75f;
	private static final float MAX_SCALE = 3f;

	private ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private OnPhotoTapListener photoTapListener;
	private OnViewTapListener viewTapListener;
	private View.OnLongClickListener longClickListener;
	private int lastDrawableW = -1, lastDrawableH = -1, lastViewW = -1, lastViewH = -1;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.getViewTreeObserver().addOnPreDrawListener(this);
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				handleTap(e.getX(), e.getY());
				return true;
			}

			// Double tap cycles the zoom 1 → 1.75 → 3 → 1 and jumps to the new scale at once,
			// while the library's attacher animates the same change of scale.
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				float target = scale < MID_SCALE ? MID_SCALE : (scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE);
				zoomBy(target / scale, e.getX(), e.getY());
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (longClickListener != null && PhotoViewAttacher.this.imageView != null) {
					longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
				}
			}

			// Dragging pans the picture only while the finger moves. This stub has no onFling, so
			// a flick stops when the finger lifts, whereas the library's attacher keeps the
			// picture sliding after a fling.
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (scaleDetector.isInProgress()) {
					return false;
				}
				suppMatrix.postTranslate(-dx, -dy);
				apply();
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float scale = getScale();
				if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
					float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
					zoomBy(target / scale, detector.getFocusX(), detector.getFocusY());
				}
				return true;
			}
		});
		update();
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		viewTapListener = listener;
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		longClickListener = listener;
	}

	/** The current zoom over the fitted picture (1 = fitted). */
	public float getScale() {
		float[] v = new float[9];
		suppMatrix.getValues(v);
		return (float) Math.sqrt(v[Matrix.MSCALE_X] * v[Matrix.MSCALE_X] + v[Matrix.MSKEW_Y] * v[Matrix.MSKEW_Y]);
	}

	/** The rectangle the picture takes on the view now, or null without a picture. */
	public RectF getDisplayRect() {
		if (imageView == null) {
			return null;
		}
		Drawable d = imageView.getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return null;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(r);
		return r;
	}

	/** Fits the picture to the view again (after the picture or the view size changed). */
	public void update() {
		if (imageView == null) {
			return;
		}
		Drawable d = imageView.getDrawable();
		int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		lastViewW = imageView.getWidth();
		lastViewH = imageView.getHeight();
		lastDrawableW = d == null ? -1 : d.getIntrinsicWidth();
		lastDrawableH = d == null ? -1 : d.getIntrinsicHeight();
		baseMatrix.reset();
		suppMatrix.reset();
		if (d != null && lastDrawableW > 0 && lastDrawableH > 0 && vw > 0 && vh > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, lastDrawableW, lastDrawableH), new RectF(0, 0, vw, vh),
					Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	@Override
	public boolean onPreDraw() {
		if (imageView != null) {
			Drawable d = imageView.getDrawable();
			int dw = d == null ? -1 : d.getIntrinsicWidth();
			int dh = d == null ? -1 : d.getIntrinsicHeight();
			if (dw != lastDrawableW || dh != lastDrawableH
					|| imageView.getWidth() != lastViewW || imageView.getHeight() != lastViewH) {
				update();
			}
		}
		return true;
	}

	private void zoomBy(float factor, float fx, float fy) {
		suppMatrix.postScale(factor, factor, fx, fy);
		apply();
	}

	/** Keeps the zoomed picture over the view (no empty border while it is larger) and shows it. */
	private void apply() {
		if (imageView == null) {
			return;
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		RectF r = getDisplayRect();
		if (r != null) {
			float vw = imageView.getWidth(), vh = imageView.getHeight();
			float dx = 0, dy = 0;
			if (r.width() <= vw) {
				dx = (vw - r.width()) / 2 - r.left;
			} else if (r.left > 0) {
				dx = -r.left;
			} else if (r.right < vw) {
				dx = vw - r.right;
			}
			if (r.height() <= vh) {
				dy = (vh - r.height()) / 2 - r.top;
			} else if (r.top > 0) {
				dy = -r.top;
			} else if (r.bottom < vh) {
				dy = vh - r.bottom;
			}
			if (dx != 0 || dy != 0) {
				suppMatrix.postTranslate(dx, dy);
				drawMatrix.set(baseMatrix);
				drawMatrix.postConcat(suppMatrix);
			}
		}
		imageView.setImageMatrix(drawMatrix);
	}

	private void handleTap(float x, float y) {
		if (imageView == null) {
			return;
		}
		RectF r = getDisplayRect();
		if (photoTapListener != null && r != null && r.contains(x, y)) {
			photoTapListener.onPhotoTap(imageView, (x - r.left) / r.width(), (y - r.top) / r.height());
			return;
		}
		if (viewTapListener != null) {
			viewTapListener.onViewTap(imageView, x, y);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (imageView == null) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
			v.getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
		}
		boolean handled = scaleDetector.onTouchEvent(event);
		handled = gestureDetector.onTouchEvent(event) || handled;
		return handled;
	}

	/** Detaches from the ImageView. */
	public void cleanup() {
		if (imageView == null) {
			return;
		}
		ViewTreeObserver observer = imageView.getViewTreeObserver();
		if (observer != null && observer.isAlive()) {
			observer.removeOnPreDrawListener(this);
		}
		imageView.setOnTouchListener(null);
		photoTapListener = null;
		viewTapListener = null;
		longClickListener = null;
		imageView = null;
	}
}
