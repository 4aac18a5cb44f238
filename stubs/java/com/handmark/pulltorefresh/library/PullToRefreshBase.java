/*
 * Stand-in for com.handmark.pulltorefresh.library (not served by any registry here): a vertical
 * container around a refreshable view (ListView, WebView). A touch drag that starts with the
 * inner view at its top (Mode PULL_FROM_START) or bottom (PULL_FROM_END) edge and goes beyond a
 * threshold, then is released, calls the refresh listeners; setRefreshing() does the same from
 * code. onRefreshComplete() ends refreshing. A plain text header/footer shows the labels.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

		boolean permitsPullToRefresh() {
			return this != DISABLED && this != MANUAL_REFRESH_ONLY;
		}

		boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
		}
	}

	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** Pull distance (after friction) needed to refresh, in dp. */
	private static final float THRESHOLD_DP = 64f;
	private static final float FRICTION = 2.0f;

	private final T refreshableView;
	private final TextView headerView;
	private final TextView footerView;
	private final LoadingLabels labels = new LoadingLabels();

	private Mode mode = Mode.PULL_FROM_START;
	private Mode currentMode = Mode.PULL_FROM_START;
	private State state = State.RESET;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private OnPullEventListener<T> onPullEventListener;

	private final int touchSlop;
	private float initialY, lastY, initialX;
	private boolean beingDragged;

	public PullToRefreshBase(Context context) {
		this(context, (AttributeSet) null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		headerView = makeLabelView(context);
		footerView = makeLabelView(context);
		refreshableView = createRefreshableView(context, attrs);

		super.addView(headerView, -1, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
		super.addView(refreshableView, -1, lp);
		super.addView(footerView, -1, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public PullToRefreshBase(Context context, Mode mode) {
		this(context, (AttributeSet) null);
		setMode(mode);
	}

	private TextView makeLabelView(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				context.getResources().getDisplayMetrics());
		tv.setPadding(pad, pad, pad, pad);
		tv.setVisibility(View.GONE);
		return tv;
	}

	/** Makes the inner view (a ListView, WebView...). */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the inner view shows its first row/top edge (a pull down may start). */
	protected abstract boolean isReadyForPullStart();

	/** True when the inner view shows its last row/bottom edge (a pull up may start). */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final Mode getMode() {
		return mode;
	}

	public final void setMode(Mode mode) {
		if (mode != null && mode != this.mode) {
			this.mode = mode;
			currentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
		}
	}

	public final Mode getCurrentMode() {
		return currentMode;
	}

	public final State getState() {
		return state;
	}

	public final boolean isRefreshing() {
		return state == State.REFRESHING || state == State.MANUAL_REFRESHING;
	}

	public final boolean isPullToRefreshEnabled() {
		return mode.permitsPullToRefresh();
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public void setOnPullEventListener(OnPullEventListener<T> listener) {
		onPullEventListener = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return labels;
	}

	/**
	 * Both flags are ignored: one label set serves header and footer alike, whereas the library
	 * returns a proxy for only the ends chosen.
	 */
	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return labels;
	}

	/** Starts a refresh from code, as a pull would (the listener is called). */
	public final void setRefreshing() {
		setRefreshing(true);
	}

	/**
	 * doScroll is ignored and nothing ever scrolls; in the library, true slides the header or
	 * footer into view before the refresh listener runs.
	 */
	public final void setRefreshing(boolean doScroll) {
		if (!isRefreshing()) {
			if (mode == Mode.PULL_FROM_END || mode == Mode.MANUAL_REFRESH_ONLY) {
				currentMode = Mode.PULL_FROM_END;
			} else {
				currentMode = Mode.PULL_FROM_START;
			}
			setState(State.MANUAL_REFRESHING);
		}
	}

	/** Ends the refresh the listener started. */
	public final void onRefreshComplete() {
		if (state != State.RESET) {
			setState(State.RESET);
		}
	}

	private void setState(State newState) {
		state = newState;
		switch (newState) {
			case RESET:
				headerView.setVisibility(View.GONE);
				footerView.setVisibility(View.GONE);
				currentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
				break;
			case PULL_TO_REFRESH:
				showLabel(labels.pullLabel);
				break;
			case RELEASE_TO_REFRESH:
				showLabel(labels.releaseLabel);
				break;
			case REFRESHING:
			case MANUAL_REFRESHING:
				showLabel(labels.refreshingLabel);
				break;
			default:
				break;
		}
		if (onPullEventListener != null) {
			onPullEventListener.onPullEvent(this, state, currentMode);
		}
		if (newState == State.REFRESHING || newState == State.MANUAL_REFRESHING) {
			// Labels may have been changed by the pull event listener.
			showLabel(labels.refreshingLabel);
			callRefreshListener();
		}
	}

	private void showLabel(CharSequence text) {
		TextView target = currentMode == Mode.PULL_FROM_END ? footerView : headerView;
		TextView other = target == headerView ? footerView : headerView;
		other.setVisibility(View.GONE);
		target.setText(text);
		target.setVisibility(View.VISIBLE);
	}

	private void refreshShownLabel() {
		if (state == State.PULL_TO_REFRESH) {
			showLabel(labels.pullLabel);
		} else if (state == State.RELEASE_TO_REFRESH) {
			showLabel(labels.releaseLabel);
		} else if (isRefreshing()) {
			showLabel(labels.refreshingLabel);
		}
	}

	private void callRefreshListener() {
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (currentMode == Mode.PULL_FROM_END) {
				onRefreshListener2.onPullUpToRefresh(this);
			} else {
				onRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}

	private float thresholdPx() {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, THRESHOLD_DP,
				getResources().getDisplayMetrics());
	}

	private boolean isReadyForPull() {
		switch (mode) {
			case PULL_FROM_START:
				return isReadyForPullStart();
			case PULL_FROM_END:
				return isReadyForPullEnd();
			case BOTH:
				return isReadyForPullStart() || isReadyForPullEnd();
			default:
				return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled() || isRefreshing()) {
			return false;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			beingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && beingDragged) {
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (isReadyForPull()) {
					lastY = initialY = event.getY();
					initialX = event.getX();
					beingDragged = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (isReadyForPull()) {
					float y = event.getY();
					float diff = y - lastY;
					float absDiff = Math.abs(diff);
					float xDiff = Math.abs(event.getX() - initialX);
					if (absDiff > touchSlop && absDiff > xDiff) {
						if (mode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
							lastY = y;
							beingDragged = true;
							currentMode = Mode.PULL_FROM_START;
						} else if (mode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
							lastY = y;
							beingDragged = true;
							currentMode = Mode.PULL_FROM_END;
						}
					}
				}
				break;
			default:
				break;
		}
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled() || isRefreshing()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (isReadyForPull()) {
					lastY = initialY = event.getY();
					initialX = event.getX();
					return true;
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				if (beingDragged) {
					lastY = event.getY();
					pullEvent();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (beingDragged) {
					beingDragged = false;
					// Goes to REFRESHING even when no refresh listener is set, so only
					// onRefreshComplete leaves that state; the library resets instead when there
					// is no listener.
					if (state == State.RELEASE_TO_REFRESH) {
						setState(State.REFRESHING);
					} else {
						setState(State.RESET);
					}
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	private void pullEvent() {
		float distance = currentMode == Mode.PULL_FROM_END
				? Math.max(0f, initialY - lastY) / FRICTION
				: Math.max(0f, lastY - initialY) / FRICTION;
		if (distance <= 0f) {
			if (state != State.RESET) {
				setState(State.RESET);
			}
			return;
		}
		// The release point is a fixed 64 dp of pull after dividing by FRICTION; the library
		// compares against the height of its header or footer instead.
		if (distance < thresholdPx()) {
			if (state != State.PULL_TO_REFRESH) {
				setState(State.PULL_TO_REFRESH);
			}
		} else if (state != State.RELEASE_TO_REFRESH) {
			setState(State.RELEASE_TO_REFRESH);
		}
	}

	private final class LoadingLabels implements ILoadingLayout {
		CharSequence pullLabel = "Pull to refresh...";
		CharSequence releaseLabel = "Release to refresh...";
		CharSequence refreshingLabel = "Loading...";
		CharSequence lastUpdatedLabel;

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			this.pullLabel = pullLabel;
			refreshShownLabel();
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			this.releaseLabel = releaseLabel;
			refreshShownLabel();
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			this.refreshingLabel = refreshingLabel;
			refreshShownLabel();
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			// Only stored and never shown; the library prints this text under the pull label.
			this.lastUpdatedLabel = label;
		}
	}
}
