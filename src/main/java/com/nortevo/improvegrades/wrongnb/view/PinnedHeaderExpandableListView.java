/*
 * Expandable list that draws a copy of the current group's header pinned over the top of the list
 * while it scrolls. The adapter given to setAdapter must also implement PinnedHeaderAdapter, which
 * reports a header state for the top position, fills in the header view and stores one expand
 * state per group. onScroll and onLayout turn the first visible flat position into a group and
 * child and call updatePinnedHeader. That method positions the header and sets headerShown, and
 * dispatchDraw then paints the header above the rows. The header is sized in onMeasure but never
 * added as a child, and taps inside its bounds toggle the top group just as a group click does.
 */
package com.nortevo.improvegrades.wrongnb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class PinnedHeaderExpandableListView extends ExpandableListView
    implements AbsListView.OnScrollListener, ExpandableListView.OnGroupClickListener {

  public interface PinnedHeaderAdapter {

    public static final int STATE_HIDDEN = 0; //什么都不执行
    public static final int STATE_PINNED = 1; //那个Header被固定
    public static final int STATE_PUSHED_UP = 2; //那个Header被推上去了

    /**
     * Returns one of the three STATE_ constants for the row at the top; updatePinnedHeader has no
     * default case, so any other value leaves headerShown unchanged.
     */
    public int getHeaderState(int groupPosition, int childPosition);
    /**
     * alpha runs from 0 to 255 and is computed in updatePinnedHeader.
     */
    public void configureHeader(View header, int groupPosition, int childPosition, int alpha);
    /**
     * This class only stores STATE_HIDDEN for a collapsed group and STATE_PINNED for an expanded
     * one.
     */
    public void setGroupState(int groupPosition, int state);
    public int getGroupState(int groupPosition);

  }

  private static final int OPAQUE_ALPHA = 255; //完全不透明

  private View headerView; //Header
  private int headerWidth; //Header宽度
  private int headerHeight; //Header高度

  private boolean headerShown; //显示Header
  /**
   * -1 matches no state, so the first layout after an adapter is set always lays out the header.
   */
  private int lastHeaderState = -1;

  private PinnedHeaderAdapter pinnedAdapter;

  /**
   * Position of the last touch-down, compared on touch-up to tell a tap from a drag.
   */
  private float downX;
  private float downY;

  public PinnedHeaderExpandableListView(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
    initListeners();
  }

  public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initListeners();
  }

  public PinnedHeaderExpandableListView(Context context) {
    super(context);
    initListeners();
  }

  /**
   * The header is drawn with drawChild and measured with measureChild; requestLayout triggers
   * onMeasure so headerWidth and headerHeight get filled in.
   */
  public void setPinnedHeaderView(View view) {
    headerView = view;
    //指定View大小
    headerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT));

    if (headerView != null) {
      setFadingEdgeLength(0);
    }
    requestLayout();
  }

  private void initListeners() {
    setOnScrollListener(this);
    setOnGroupClickListener(this);
  }

  /**
   * Toggles the group of the first visible row the same way onGroupClick does, then
   * setSelectedGroup scrolls that group to the top.
   */
  private void toggleHeaderGroup() {
    long headGroupPosition = getExpandableListPosition(getFirstVisiblePosition());
    int groupPosition = ExpandableListView.getPackedPositionGroup(headGroupPosition);

    if(pinnedAdapter.getGroupState(groupPosition) == PinnedHeaderAdapter.STATE_PINNED){
      collapseGroup(groupPosition);
      pinnedAdapter.setGroupState(groupPosition, PinnedHeaderAdapter.STATE_HIDDEN);
    } else {
      expandGroup(groupPosition);
      pinnedAdapter.setGroupState(groupPosition, PinnedHeaderAdapter.STATE_PINNED);
    }
    setSelectedGroup(groupPosition);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (headerShown) {
      int action = ev.getAction();
      switch (action) {
      case MotionEvent.ACTION_DOWN:
        downX = ev.getX();
        downY = ev.getY();

        // Consuming the down inside the header keeps the list from starting its own press or
        // scroll for that touch.
        if(downX <= headerWidth && downY <= headerHeight){
          return true;
        }
        break;

      case MotionEvent.ACTION_UP:
        float x = ev.getX();
        float y = ev.getY();
        float offsetX = Math.abs(x - downX);
        float offsetY = Math.abs(y - downY);
        
        // The up must land inside the header and move no more than its size on each axis; with a
        // 480x60 header, a down at y=10 and an up at y=50 move 40, so the group toggles.
        if (x <= headerWidth && y <= headerHeight && offsetX <= headerWidth && offsetY <= headerHeight) {
          if (headerView != null) {
            toggleHeaderGroup();
          }
          return true;
        }
        break;
      }
    }
    return super.onTouchEvent(ev);
  }

  @Override
  public void setAdapter(ExpandableListAdapter adapter) {
    super.setAdapter(adapter);
    // The cast throws ClassCastException if the adapter does not implement PinnedHeaderAdapter.
    pinnedAdapter = (PinnedHeaderAdapter) adapter;
  }

  /**
   * Replaces the default toggle: HIDDEN becomes PINNED and expands, PINNED becomes HIDDEN and
   * collapses, and a group in STATE_PUSHED_UP is left as it is; returning true stops the list's
   * own expand and collapse.
   */
  @Override
  public boolean onGroupClick(ExpandableListView parent, View v,
      int groupPosition, long id) {

    if (pinnedAdapter.getGroupState(groupPosition) == PinnedHeaderAdapter.STATE_HIDDEN) {
      pinnedAdapter.setGroupState(groupPosition, PinnedHeaderAdapter.STATE_PINNED);
      parent.expandGroup(groupPosition);
    } else if (pinnedAdapter.getGroupState(groupPosition) == PinnedHeaderAdapter.STATE_PINNED) {
      pinnedAdapter.setGroupState(groupPosition, PinnedHeaderAdapter.STATE_HIDDEN);
      parent.collapseGroup(groupPosition);
    }
    return true;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // 测量Header的大小
    if (headerView != null) {
      // Uses the list's own specs, so with MATCH_PARENT the header takes the list's width.
      measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
      headerWidth = headerView.getMeasuredWidth();
      headerHeight = headerView.getMeasuredHeight();
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    long pos = getExpandableListPosition(getFirstVisiblePosition());  //int类型的pos转化为long类型
    int groupPosition = ExpandableListView.getPackedPositionGroup(pos);//获得groupPosition
    int childPosition = ExpandableListView.getPackedPositionChild(pos);//获得childPosition
    // With no adapter, state equals lastHeaderState, so the header layout below is skipped.
    int state = pinnedAdapter != null ? pinnedAdapter.getHeaderState(groupPosition, childPosition) : lastHeaderState;

    if (headerView != null && pinnedAdapter != null && state != lastHeaderState) {
      lastHeaderState = state;
      headerView.layout(0, 0, headerWidth, headerHeight);
    }
    updatePinnedHeader(groupPosition, childPosition);
  }

  public void updatePinnedHeader(int groupPosition, int childPosition) {
    if (headerView == null || pinnedAdapter == null) {
      return;
    }
    // With no groups there is nothing to pin, and headerShown keeps its previous value.
    if (((ExpandableListAdapter) pinnedAdapter).getGroupCount() == 0) {
      return;
    }
    int state = pinnedAdapter.getHeaderState(groupPosition, childPosition);
    switch (state) {
    case PinnedHeaderAdapter.STATE_HIDDEN:
      headerShown = false;
      break;

    case PinnedHeaderAdapter.STATE_PINNED:
      pinnedAdapter.configureHeader(headerView, groupPosition, childPosition,
          OPAQUE_ALPHA); //顶部固定位置配置
      // Snaps the header back to the top after a pushed-up offset.
      if (headerView.getTop() != 0)
        headerView.layout(0, 0, headerWidth, headerHeight);
      headerShown = true;
      break;

    case PinnedHeaderAdapter.STATE_PUSHED_UP:
      // 获得第一个可见的child
      View firstView = getChildAt(0);

      int bottom = firstView.getBottom();
      // This local shadows the field: it holds the header's laid-out height, while the layout call
      // below uses the measured field.
      int headerHeight = headerView.getHeight();
      int y;
      int alpha;

      // When the first row's bottom rises above the header height, the header slides up and fades;
      // with a 60 header and a bottom of 45, y is -15 and alpha is 255*45/60=191.
      if (bottom < headerHeight) { //在最后两个child间，滑动效果
        y = (bottom - headerHeight);
        alpha = OPAQUE_ALPHA * (headerHeight + y) / headerHeight;
      } else {
        y = 0;
        alpha = OPAQUE_ALPHA;
      }
      pinnedAdapter.configureHeader(headerView, groupPosition, childPosition,
          alpha);
      if (headerView.getTop() != y) {
        headerView.layout(0, y, headerWidth, this.headerHeight + y);
      }
      headerShown = true;
      break;
    }
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    if (headerShown) {
      // Drawn after the rows so the header sits on top of them.
      drawChild(canvas, headerView, getDrawingTime()); //同组下的只有一个Header
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem,
      int visibleItemCount, int totalItemCount) {
    // Keeps the header in step while scrolling; onLayout covers layout passes that happen without
    // a scroll.
    long flatPos = getExpandableListPosition(firstVisibleItem);//一个int类型的位置转化为一个long类型。
    int groupPosition = ExpandableListView.getPackedPositionGroup(flatPos);
    int childPosition = ExpandableListView.getPackedPositionChild(flatPos);
    updatePinnedHeader(groupPosition, childPosition);
  }
}
