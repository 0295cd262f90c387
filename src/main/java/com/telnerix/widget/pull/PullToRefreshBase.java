/*
 * Wraps a scrollable child and turns vertical drags at its top or bottom into refresh requests.
 * onInterceptTouchEvent watches moves and takes over the gesture once checkDrag starts a drag.
 * onTouchEvent then shifts the child by half the drag and updates the prompt, and a release beyond
 * threshold calls startRefresh. While a refresh runs, headerShown or footerShown stays set and
 * blocks new drags until onRefreshComplete clears them.
 */
package com.telnerix.widget.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.utils.UnitUtils;

/**
 * 可下拉刷新 / 上拉加载的容器, T 为其中可滚动的控件.
 * 在顶部向下拖(或在底部向上拖)超过阈值后松手, 若 Mode 允许, 回调 OnRefreshListener.onRefresh();
 * 回调中用 isHeaderShown() / isFooterShown() 区分下拉与上拉, 数据处理完后调用 onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 下拉总可以刷新; BOTH 另可上拉加载 */
	public enum Mode {
		PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 下拉提示, 由子类放到合适的位置 */
	protected TextView headerTv;
	/** 上拉提示, 只在上拉和加载时显示 */
	private TextView footerTv;
	private T refreshableView;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;

	/**
	 * Set by startRefresh and cleared only by onRefreshComplete; while either is set, new drags
	 * are blocked.
	 */
	private boolean headerShown, footerShown;
	/**
	 * dragging marks a gesture this view has taken over; fromStart tells a pull down at the top
	 * from a pull up at the bottom.
	 */
	private boolean dragging, fromStart;
	private float downY;
	private final int touchSlop;
	private final int threshold;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Distance needed to trigger a refresh: 60dp, for example 120 px at density 2.
		threshold = UnitUtils.dip2px(context, 60);
		int pad = UnitUtils.dip2px(context, 6);

		headerTv = newLabel(context, pad);
		footerTv = newLabel(context, pad);
		footerTv.setVisibility(View.GONE);

		// createRefreshableView runs inside this constructor, before subclass field initialisers,
		// so it cannot rely on subclass fields.
		refreshableView = createRefreshableView(context, attrs);
		// Zero height with weight 1 lets the child fill the space above the footer; headerTv is
		// not added to this layout here.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footerTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		initSet();
	}

	private TextView newLabel(Context context, int pad) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		label.setTextColor(getResources().getColor(R.color.added_widget_hint));
		label.setPadding(0, pad, 0, pad);
		return label;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容已在顶部, 可以下拉 */
	protected abstract boolean isReadyForPullStart();

	/** 内容已到底部, 可以上拉 */
	protected abstract boolean isReadyForPullEnd();

	/**
	 * 设置刷新提示文字的初始状态
	 */
	public void initSet() {
		headerTv.setText(R.string.added_widget_pull_down);
		footerTv.setText(R.string.added_widget_pull_up);
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/** 本次刷新是下拉触发的 */
	public boolean isHeaderShown() {
		return headerShown;
	}

	/** 本次刷新是上拉触发的 */
	public boolean isFooterShown() {
		return footerShown;
	}

	public void onRefreshComplete() {
		headerShown = false;
		footerShown = false;
		footerTv.setVisibility(View.GONE);
		initSet();
	}

	private boolean isRefreshing() {
		return headerShown || footerShown;
	}

	private boolean canPullEnd() {
		return mode == Mode.BOTH && isReadyForPullEnd();
	}

	/** 按竖直拖动距离决定是否开始拖动, 返回是否已在拖动 */
	private boolean checkDrag(float dy) {
		// A drag starts only once movement passes touchSlop, and a pull down is checked first. A
		// pull up also needs Mode.BOTH and a ready bottom, and it shows the footer.
		if (!dragging && !isRefreshing()) {
			if (dy > touchSlop && isReadyForPullStart()) {
				dragging = true;
				fromStart = true;
			} else if (dy < -touchSlop && canPullEnd()) {
				dragging = true;
				fromStart = false;
				footerTv.setVisibility(View.VISIBLE);
			}
		}
		return dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// downY must be recorded here, because when a child handles the press, onTouchEvent
			// never sees the DOWN.
			downY = ev.getY();
			dragging = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the gesture away from the child, and later events go to
			// onTouchEvent.
			return checkDrag(ev.getY() - downY);
		default:
			return dragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// dy is computed before the switch; for DOWN it is discarded and downY is reset.
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			// Returning true on DOWN keeps later events coming here when no child takes the press.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (checkDrag(dy)) {
				// ready measures the drag in its own direction: pulling up 150 px gives -dy = 150,
				// past a 120 px threshold.
				boolean ready = (fromStart ? dy : -dy) > threshold;
				if (fromStart) {
					headerTv.setText(ready ? R.string.added_widget_release_down : R.string.added_widget_pull_down);
				} else {
					footerTv.setText(ready ? R.string.added_widget_release_up : R.string.added_widget_pull_up);
				}
				// The child moves by half the drag and only in the pull's direction. Pulling down
				// 150 px moves it 75 px, and moving back past the start leaves it at 0.
				refreshableView.setTranslationY((fromStart ? Math.max(dy, 0) : Math.min(dy, 0)) / 2);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				refreshableView.setTranslationY(0);
				// Only an UP past threshold refreshes; a cancel or a short drag resets the prompts
				// through onRefreshComplete.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && (fromStart ? dy : -dy) > threshold) {
					startRefresh();
				} else {
					onRefreshComplete();
				}
			}
			return true;
		default:
			return true;
		}
	}

	private void startRefresh() {
		if (fromStart) {
			headerShown = true;
			headerTv.setText(R.string.added_widget_refreshing);
		} else {
			footerShown = true;
			footerTv.setText(R.string.added_widget_loading);
		}
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else {
			onRefreshComplete();
		}
	}
}
