package com.almefen.pipiyuewan.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.fragment.room.RoomToolBar;

/**
 * Binds RoomFragment's tool bar and tab pager to the action_bar and viewpager views of its layout,
 * and clears them again on unbind.
 */
public class RoomFragment_ViewBinding implements Unbinder {
  private RoomFragment target;

  @UiThread
  public RoomFragment_ViewBinding(RoomFragment target, View source) {
    this.target = target;

    // Both are required: a missing id or a view of another type throws, naming the field.
    target.bar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'bar'", RoomToolBar.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RoomFragment target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bar = null;
    target.viewPager = null;
  }
}
