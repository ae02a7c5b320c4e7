/*
 * Binds a GiftSortMenuDialog's three Button fields to value_sort, count_sort and cancelBtn under a
 * root view. Binding fails if any of them is missing or is not a Button. unbind clears the fields
 * and throws on a second call.
 */
package com.almefen.pipiyuewan.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.almefen.pipiyuewan.R;

public class GiftSortMenuDialog_ViewBinding implements Unbinder {
  private GiftSortMenuDialog target;

  @UiThread
  public GiftSortMenuDialog_ViewBinding(GiftSortMenuDialog target) {
    // Searches from the window's decor view, so the content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GiftSortMenuDialog_ViewBinding(GiftSortMenuDialog target, View source) {
    this.target = target;

    target.valueSort = Utils.findRequiredViewAsType(source, R.id.value_sort, "field 'valueSort'", Button.class);
    target.countSort = Utils.findRequiredViewAsType(source, R.id.count_sort, "field 'countSort'", Button.class);
    target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.cancelBtn, "field 'cancelBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GiftSortMenuDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.valueSort = null;
    target.countSort = null;
    target.cancelBtn = null;
  }
}
