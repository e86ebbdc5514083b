/*
 * Adds three features to ListView, all driven by one dispatchTouchEvent. A pull-down header grows
 * to half the drag and fires onRefresh past a 60dp threshold. A footer fires onLoadMore when
 * tapped or reached while scrolling. A horizontal drag reveals a per-row menu. setAdapter wraps
 * the caller's adapter in MenuAdapter, which places each row in a MenuRow. That row's menu is
 * built once per view type by the SwipeMenuCreator, cached in menus, and sits just past the row's
 * right edge. The refreshing and loading flags block repeat callbacks until the caller calls
 * onRefreshComplete.
 */
package com.torlatec.producer.swipeMenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A ListView with a pull-to-refresh header row, a load-more footer, and a menu behind each row that
 * a horizontal swipe or toggleMenu reveals. The header is a list item, so item clicks arrive one
 * higher than the adapter index; menu clicks carry the adapter index.
 */
public class PullToRefreshSwipeMenuListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator creator;
    private OnMenuItemClickListener menuListener;
    private IXListViewListener listener;
    /**
     * Keyed by adapter view type, so rows of one type share one SwipeMenu object. MenuAdapter
     * compares menu identity to decide when a row's menu views must be rebuilt.
     */
    private final SparseArray<SwipeMenu> menus = new SparseArray<SwipeMenu>();
    private TextView headerText, footerText;
    private boolean refreshEnable, loadEnable, refreshing, loading;
    /**
     * mode is the current gesture: 0 is undecided, 1 is a row swipe, 2 is a header pull. threshold
     * is 60dp in pixels. startScroll is the touched row's scroll offset at ACTION_DOWN.
     */
    private int threshold, slop, mode, startScroll, scrollState;
    private float downX, downY;
    /**
     * The row under the finger at ACTION_DOWN, kept only if it has a menu. Null means the gesture
     * cannot become a swipe.
     */
    private MenuRow touchRow;

    public PullToRefreshSwipeMenuListView(Context context) {
        this(context, null);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        // At density 2.0 the header must pass 120px, which takes a drag of more than 240px because
        // the header grows by half the drag.
        threshold = (int) (60 * density);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        LinearLayout header = new LinearLayout(context);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setText("下拉刷新");
        // The header text starts at height 0, so it takes no space until a pull sets its height.
        header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);
        LinearLayout footer = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setText("加载更多");
        int pad = (int) (12 * density);
        footerText.setPadding(pad, pad, pad, pad);
        // Hidden until setPullLoadEnable(true). A tap runs the same guarded loadMore as scrolling
        // to the end.
        footerText.setVisibility(GONE);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        footer.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
        updateMenu();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        loadEnable = enable;
        footerText.setVisibility(enable ? VISIBLE : GONE);
    }

    /** Ends a refresh or a load-more: hides the header and resets the footer. */
    public void onRefreshComplete() {
        // Both flags reset together, so one call ends either a refresh or a load. It also
        // collapses the header even if only a load was running.
        refreshing = loading = false;
        setHeaderHeight(0);
        headerText.setText("下拉刷新");
        footerText.setText("加载更多");
    }

    /** Drops the built menus, so rows get new ones from the creator when next bound. */
    public void updateMenu() {
        menus.clear();
    }

    /** Opens the menu of the row at this adapter position (closing others), or closes it if open. */
    public void toggleMenu(int position) {
        // Acts only on rows currently on screen, and closes every other visible row, so at most
        // one visible menu is open at a time.
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof MenuRow) {
                MenuRow row = (MenuRow) v;
                // Opens the row only if it is fully closed. A partly or fully open row at this
                // position is closed instead.
                if (row.position == position && row.getScrollX() == 0) {
                    row.scrollTo(row.menuWidth, 0);
                } else {
                    row.scrollTo(0, 0);
                }
            }
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The list always gets a MenuAdapter, and its getWrappedAdapter returns the caller's
        // adapter. Null is passed through unwrapped.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    private void setHeaderHeight(int height) {
        // Negative heights clamp to 0, so dragging back above the start point just hides the
        // header.
        headerText.getLayoutParams().height = Math.max(0, height);
        headerText.requestLayout();
    }

    private void loadMore() {
        // Loading must be enabled, no load may be in flight and a listener must be set; otherwise
        // the tap or scroll does nothing.
        if (loadEnable && !loading && listener != null) {
            loading = true;
            footerText.setText("正在加载...");
            listener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        scrollState = state;
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        // Fires only during a user scroll, only when there is at least one data row, and only when
        // the last item is visible. For example, 1 header + 10 rows + 1 footer gives 12 items;
        // with first 7 and visible 5, 7 + 5 = 12, so it loads.
        if (scrollState != SCROLL_STATE_IDLE && total > getHeaderViewsCount() + getFooterViewsCount()
                && first + visible >= total) {
            loadMore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                mode = 0;
                // pointToPosition gives a list position, and subtracting the first visible
                // position turns it into a child index. Header and footer children are not
                // MenuRows, so touching them leaves touchRow null.
                int p = pointToPosition((int) x, (int) y);
                View v = p == INVALID_POSITION ? null : getChildAt(p - getFirstVisiblePosition());
                touchRow = v instanceof MenuRow && ((MenuRow) v).menuWidth > 0 ? (MenuRow) v : null;
                startScroll = touchRow == null ? 0 : touchRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - downX, dy = y - downY;
                if (mode == 0) {
                    // Whichever direction first passes the touch slop decides the gesture. A swipe
                    // needs a row with a menu. A pull needs refresh enabled, no refresh running,
                    // and the list at its very top.
                    if (touchRow != null && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy)) {
                        mode = 1;
                    } else if (refreshEnable && !refreshing && dy > slop && dy > Math.abs(dx)
                            && getFirstVisiblePosition() == 0
                            && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop())) {
                        mode = 2;
                    }
                    if (mode != 0) {
                        // Once a gesture is claimed, the list gets a cancel event so its press,
                        // long-press and scroll handling stop. After that, moves are no longer
                        // passed down.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        scrollState = SCROLL_STATE_IDLE; // a cancelled list scroll reports no idle state
                    }
                }
                if (mode == 1) {
                    // Scroll equals the start scroll minus the drag, clamped to 0..menuWidth. With
                    // a 200px menu, a closed row dragged 80px left goes to 80, and an open row
                    // dragged 80px right goes to 120.
                    touchRow.scrollTo(Math.max(0, Math.min(touchRow.menuWidth, (int) (startScroll - dx))), 0);
                    return true;
                }
                if (mode == 2) {
                    // Header height is half the drag, so a 300px drag gives 150px. The label
                    // changes once that half passes the threshold.
                    setHeaderHeight((int) (dy / 2));
                    headerText.setText(dy / 2 > threshold ? "松开刷新" : "下拉刷新");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mode == 1) {
                    mode = 0;
                    // A row more than half open snaps open, otherwise shut: with a 200px menu, 101
                    // opens and 100 closes. The reset to 0 comes first because toggleMenu only
                    // opens a fully closed row, and toggleMenu also closes every other row.
                    boolean open = touchRow.getScrollX() > touchRow.menuWidth / 2;
                    touchRow.scrollTo(0, 0);
                    if (open) {
                        toggleMenu(touchRow.position);
                    }
                    return true;
                }
                if (mode == 2) {
                    mode = 0;
                    // Compares the last set header height with the threshold, and with no listener
                    // the header always springs back. During a refresh the header holds at the
                    // threshold height until onRefreshComplete.
                    if (headerText.getLayoutParams().height > threshold && listener != null) {
                        refreshing = true;
                        setHeaderHeight(threshold);
                        headerText.setText("正在刷新...");
                        listener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** The menu for a view type, built once by the creator. */
    private SwipeMenu menuFor(int type) {
        // Without a creator every row gets a null menu, so no row can be swiped.
        if (creator == null) {
            return null;
        }
        SwipeMenu menu = menus.get(type);
        if (menu == null) {
            menu = new SwipeMenu();
            menu.setViewType(type);
            // The creator fills the menu it is given, once per view type, until updateMenu clears
            // the cache.
            creator.create(menu);
            menus.put(type, menu);
        }
        return menu;
    }

    /** A row: the caller's content view, with the menu laid out off to its right. */
    private class MenuRow extends ViewGroup {
        View content;
        LinearLayout menuView;
        SwipeMenu menu;
        int position = -1, menuWidth;

        MenuRow(Context context) {
            super(context);
        }

        void setContent(View view) {
            if (view == content) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            // A view can have only one parent, so content still attached elsewhere is detached
            // before it is added here.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            content = view;
            addView(view, 0);
        }

        void setMenu(final SwipeMenu menu) {
            this.menu = menu;
            if (menuView != null) {
                removeView(menuView);
            }
            menuView = null;
            // menuWidth is summed from the item widths below and sets both the swipe limit and the
            // menu's measured width. A null menu leaves it at 0, which turns swiping off for this
            // row.
            menuWidth = 0;
            if (menu == null) {
                return;
            }
            menuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView view = new TextView(getContext());
                view.setGravity(Gravity.CENTER);
                if (item.getBackground() != 0) {
                    view.setBackgroundResource(item.getBackground());
                }
                if (item.getTitle() != null) {
                    view.setText(item.getTitle());
                }
                if (item.getTitleColor() != 0) {
                    view.setTextColor(item.getTitleColor());
                }
                if (item.getTitleSize() > 0) {
                    view.setTextSize(item.getTitleSize());
                }
                if (item.getIcon() != 0) {
                    view.setCompoundDrawablesWithIntrinsicBounds(0, item.getIcon(), 0, 0);
                }
                final int index = i;
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row closes before the callback. position is read at click time, so
                        // it is the row's current adapter position.
                        scrollTo(0, 0);
                        if (menuListener != null) {
                            menuListener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                // getWidth is used directly as a pixel width, both for the item and in the
                // menuWidth total.
                menuView.addView(view, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
            addView(menuView);
        }

        @Override
        protected LayoutParams generateDefaultLayoutParams() {
            return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            // Content gets the row's full width and its own height rule. The row takes the
            // content's height, and the menu is then fixed to exactly that height.
            content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, content.getLayoutParams().height));
            int h = content.getMeasuredHeight();
            if (menuView != null) {
                menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = r - l;
            content.layout(0, 0, w, content.getMeasuredHeight());
            if (menuView != null) {
                // The menu is laid out just past the right edge, outside the row's bounds.
                // Scrolling the row left by up to menuWidth slides it into view.
                menuView.layout(w, 0, w + menuWidth, content.getMeasuredHeight());
            }
        }
    }

    /** Wraps each row of the caller's adapter in a MenuRow with the menu of the row's view type. */
    private class MenuAdapter implements WrapperListAdapter {
        final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and its old content view is handed to the caller's adapter
            // as the convertView.
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
            row.setContent(adapter.getView(position, row.content, parent));
            // A recycled row that now shows another position is closed, so an open menu does not
            // reappear on a different item.
            if (row.position != position) {
                row.scrollTo(0, 0);
            }
            row.position = position;
            SwipeMenu menu = menuFor(adapter.getItemViewType(position));
            // Rows of the same view type share a cached menu, so menu views are rebuilt only when
            // the type changes or after updateMenu.
            if (row.menu != menu) {
                row.setMenu(menu);
            }
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
