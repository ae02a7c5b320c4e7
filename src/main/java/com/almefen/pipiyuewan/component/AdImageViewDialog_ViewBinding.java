/*
 * Binds AdImageViewDialog's views by ID and wires their clicks to its gotoUrl and close methods;
 * unbind reverses all of this. The one-argument constructor searches the dialog window's decor
 * view, so setContentView must run first, or findRequiredView fails on the missing IDs.
 */
package com.almefen.pipiyuewan.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.almefen.pipiyuewan.R;

public class AdImageViewDialog_ViewBinding implements Unbinder {
  private AdImageViewDialog target;

  private View imageViewView;

  private View closeButtonView;

  @UiThread
  public AdImageViewDialog_ViewBinding(AdImageViewDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AdImageViewDialog_ViewBinding(final AdImageViewDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.imageView, "field 'imageView' and method 'gotoUrl'");
    target.imageView = Utils.castView(view, R.id.imageView, "field 'imageView'", ImageView.class);
    imageViewView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap does not call gotoUrl
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoUrl();
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "field 'closeView' and method 'close'");
    target.closeView = view;
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AdImageViewDialog target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.closeView = null;

    // Clearing the listeners drops the anonymous classes that hold the dialog, so the views no
    // longer reference it.
    imageViewView.setOnClickListener(null);
    imageViewView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
