/*
 * Wires the red_point TextView from a row view into ReqViewHolder.count and later clears it again;
 * the constructor must run first, and unbind may be called only once.
 */
package com.almefen.pipiyuewan.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.almefen.pipiyuewan.R;

public class AddApplayAdapter$ReqViewHolder_ViewBinding implements Unbinder {
  private AddApplayAdapter.ReqViewHolder target;

  @UiThread
  public AddApplayAdapter$ReqViewHolder_ViewBinding(AddApplayAdapter.ReqViewHolder target,
      View source) {
    this.target = target;

    target.count = Utils.findRequiredViewAsType(source, R.id.red_point, "field 'count'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddApplayAdapter.ReqViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding is released exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.count = null;
  }
}
