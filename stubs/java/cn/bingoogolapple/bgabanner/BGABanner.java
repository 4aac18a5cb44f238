/*
 * Stand-in for cn.bingoogolapple:bga-banner (not served by any registry here): a swipeable
 * pager of local drawables (decoded within a BGALocalImageSize), used as a guide: the enter
 * view (found by id in the hosting Activity) shows on the last page, the skip view on the
 * others, and a click on either calls the GuideDelegate. Placed in XML layouts, so it has the
 * (Context, AttributeSet) constructor.
 */
package cn.bingoogolapple.bgabanner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class BGABanner extends RelativeLayout {

	public interface GuideDelegate {
		void onClickEnterOrSkip();
	}

	private final ViewPager viewPager;
	private final List<View> views = new ArrayList<View>();
	private View enterView;
	private View skipView;
	private GuideDelegate guideDelegate;

	public BGABanner(Context context) {
		this(context, null);
	}

	public BGABanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		viewPager.setId(View.generateViewId());
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateGuideViews(position);
			}
		});
	}

	/** Shows one page per drawable resource, decoded within size, scaled with scaleType. */
	public void setData(BGALocalImageSize size, ImageView.ScaleType scaleType, int... drawableResIds) {
		views.clear();
		if (drawableResIds != null) {
			for (int resId : drawableResIds) {
				ImageView iv = new ImageView(getContext());
				iv.setScaleType(scaleType == null ? ImageView.ScaleType.CENTER_CROP : scaleType);
				Bitmap bitmap = decode(resId, size);
				if (bitmap != null) {
					iv.setImageBitmap(bitmap);
				} else {
					iv.setImageResource(resId);
				}
				views.add(iv);
			}
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View v = views.get(position);
				if (v.getParent() != null) {
					((ViewGroup) v.getParent()).removeView(v);
				}
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		updateGuideViews(0);
	}

	private Bitmap decode(int resId, BGALocalImageSize size) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), resId, o);
			if (o.outWidth <= 0 || o.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			if (size != null) {
				while (o.outWidth / (sample * 2) >= size.getMaxWidth() || o.outHeight / (sample * 2) >= size.getMaxHeight()) {
					sample *= 2;
				}
			}
			o.inJustDecodeBounds = false;
			o.inSampleSize = sample;
			return BitmapFactory.decodeResource(getResources(), resId, o);
		} catch (RuntimeException e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** Finds the enter and skip views by id in the hosting Activity and wires them to delegate. */
	public void setEnterSkipViewIdAndDelegate(int enterResId, int skipResId, GuideDelegate delegate) {
		guideDelegate = delegate;
		enterView = findInHost(enterResId);
		skipView = findInHost(skipResId);
		OnClickListener click = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (guideDelegate != null) {
					guideDelegate.onClickEnterOrSkip();
				}
			}
		};
		if (enterView != null) {
			enterView.setOnClickListener(click);
		}
		if (skipView != null) {
			skipView.setOnClickListener(click);
		}
		updateGuideViews(viewPager.getCurrentItem());
	}

	private View findInHost(int id) {
		if (id == 0) {
			return null;
		}
		if (getContext() instanceof Activity) {
			View v = ((Activity) getContext()).findViewById(id);
			if (v != null) {
				return v;
			}
		}
		View root = getRootView();
		return root == null ? null : root.findViewById(id);
	}

	private void updateGuideViews(int position) {
		boolean last = views.isEmpty() || position >= views.size() - 1;
		if (enterView != null) {
			enterView.setVisibility(last ? VISIBLE : GONE);
		}
		if (skipView != null) {
			skipView.setVisibility(last ? GONE : VISIBLE);
		}
	}

	public int getItemCount() {
		return views.size();
	}

	public int getCurrentItem() {
		return viewPager.getCurrentItem();
	}

	public ViewPager getViewPager() {
		return viewPager;
	}
}
