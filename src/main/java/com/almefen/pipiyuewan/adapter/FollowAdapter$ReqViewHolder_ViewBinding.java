/*
 * Binds the request row's badge for FollowAdapter.ReqViewHolder: the constructor finds the
 * red_point TextView in the row and stores it in the holder's count field, and unbind clears that
 * field again.
 */
package com.almefen.pipiyuewan.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.almefen.pipiyuewan.R;

public class FollowAdapter$ReqViewHolder_ViewBinding implements Unbinder {
  private FollowAdapter.ReqViewHolder target;

  @UiThread
  public FollowAdapter$ReqViewHolder_ViewBinding(FollowAdapter.ReqViewHolder target, View source) {
    this.target = target;

    target.count = Utils.findRequiredViewAsType(source, R.id.red_point, "field 'count'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FollowAdapter.ReqViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.count = null;
  }
}
