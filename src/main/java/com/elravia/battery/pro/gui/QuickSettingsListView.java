package com.elravia.battery.pro.gui;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elravia.battery.adapter.QuickSettingsAdapter;
import com.elravia.battery.item.ModeItem;
import com.elravia.battery.pro.R;

public class QuickSettingsListView extends ListView {
  private DragView dragController;
  private QuickSettingsAdapter settingsAdapter;
  private int slowScrollStep;
  private int fastScrollStep;
  private int draggedPosition;
  private ModeItem placeholderItem = null;

  public QuickSettingsListView(Context context) {
    super(context);
    initialize(context);
  }

  public QuickSettingsListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context);
  }

  public QuickSettingsListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialize(context);
  }

  private void initialize(Context context) {
    float density = context.getResources().getDisplayMetrics().density;
    fastScrollStep = (int) (density * 20F);
    slowScrollStep = (int) (density * 8F);
    placeholderItem = new ModeItem(-1, R.drawable.ic_3g_n, R.drawable.ic_3g_p, context.getString(R.string.status_unknown));
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
      boolean flag;
      switch(event.getAction())
      {
      default:
          flag = super.onInterceptTouchEvent(event);
          break;

      case 0: 
          int i = (int)event.getX();
          int j = pointToPosition(i, (int)event.getY());
          if(j != -1)
          {
              ViewGroup viewgroup = (ViewGroup)getChildAt(j - getFirstVisiblePosition());
              View view = viewgroup.findViewById(R.id.icon);
              if(view == null || i < view.getLeft() - 8)
              {
                  flag = super.onInterceptTouchEvent(event);
              } else
              {
                 // start dragging: the touched row is replaced by a placeholder
                 if(settingsAdapter == null)
                     settingsAdapter = (QuickSettingsAdapter)getAdapter();
                  QuickSettingsAdapter quicksettingsadapter = settingsAdapter;
                  ModeItem modeitem = quicksettingsadapter.getEntry(j);
                  dragController = new DragView(getContext(), modeitem, viewgroup, event);
                  quicksettingsadapter.replaceEntry(j, placeholderItem);
                  draggedPosition = j;
                  quicksettingsadapter.getView(j, viewgroup, null);
                  Vibrator vibrator = (Vibrator)getContext().getSystemService("vibrator");
                  if(vibrator != null)
                      vibrator.vibrate(30L);
                  flag = false;
              }
          } else
          {
              flag = super.onInterceptTouchEvent(event);
          }
          break;
      }

      return flag;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
      boolean flag;

      if(dragController == null) { 
          flag = super.onTouchEvent(event);
          return flag;
      }
      flag = true;
      switch(event.getAction()) {
      default:
          break;
      case 0: 
      case 2: 
          int x = (int)event.getX();
          int y1 = (int)event.getY();
          dragController.moveTo(y1);
          int dragAnchorY = dragController.centerYFor(y1);
          int position = pointToPosition(x, dragAnchorY);
          if(position == -1) 
              break;
          if(position == 0)
              position = 1;
          if(position != draggedPosition) {
              int delta = position - draggedPosition <= 0 ? -1 : 1;
              QuickSettingsAdapter quicksettingsadapter;
              // move the placeholder one row at a time towards the new position
              int tmity = draggedPosition;
              do {
                  int tmity1 = tmity + delta;
                  int tmity2 = tmity;
                  quicksettingsadapter = settingsAdapter;
                  ModeItem modeitem2 = quicksettingsadapter.getEntry(tmity1);
                  quicksettingsadapter.replaceEntry(tmity1, placeholderItem);
                  quicksettingsadapter.replaceEntry(tmity2, modeitem2);
                  int firstVisible = getFirstVisiblePosition();
                  View view3 = getChildAt(tmity1 - firstVisible);
                  quicksettingsadapter.getView(tmity1, view3, null);
                  View view4 = getChildAt(tmity2 - firstVisible);
                  quicksettingsadapter.getView(tmity2, view4, null);
                  draggedPosition = tmity1;
                  tmity = tmity1;
              } while(tmity != position);
          }
          // scroll the list when the pointer is near the top or bottom edge
          int listHeight = getHeight();
          int scrollBoundary = (int)((float)listHeight / 3.5F);
          int scrollSection = scrollBoundary / 2;
          int scrollVal = 0;
          if(y1 < scrollBoundary) {
              if(y1 < scrollSection) {
                  scrollVal = -fastScrollStep;
              } else {
                  scrollVal = -slowScrollStep;
              }
          } else if(y1 > listHeight - scrollBoundary) {
              if(y1 > listHeight - scrollSection) {
                  scrollVal = fastScrollStep;
              } else {
                  scrollVal = slowScrollStep;
              }
          }
          if(scrollVal != 0) {
              int p = pointToPosition(x, y1);
              View v = getChildAt(p - getFirstVisiblePosition());
              if(v != null) {
                  int pos = v.getTop();
                  setSelectionFromTop(p, pos - scrollVal);
              }
          }
          break;
      case 1: 
      case 3: 
          ModeItem modeitem = dragController.getItem();
          settingsAdapter.replaceEntry(draggedPosition, modeitem);
          View draggedView = getChildAt(draggedPosition - getFirstVisiblePosition());
          settingsAdapter.getView(draggedPosition, draggedView, null);
          draggedPosition = 0;
          dragController.remove();
          dragController = null;
          break;
      }
      return flag;
  }
}
