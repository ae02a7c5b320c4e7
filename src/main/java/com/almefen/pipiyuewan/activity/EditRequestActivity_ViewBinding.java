/*
 * Binds EditRequestActivity's toolbar and remark fields and routes next_step taps to commit;
 * unbind reverses this and may run only once.
 */
package com.almefen.pipiyuewan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.luck.picture.lib.R;

public class EditRequestActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, marking the bindings as cleared.
   */
  private EditRequestActivity target;

  /**
   * Keeps the next_step view so unbind can remove its listener.
   */
  private View view2131296904;

  @UiThread
  public EditRequestActivity_ViewBinding(EditRequestActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditRequestActivity_ViewBinding(final EditRequestActivity target, View source) {
    this.target = target;

    View view;
    // Here R is the imported com.luck.picture.lib class, so the toolbar id is the library's; the
    // other ids are named through the app's R in full.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.remark = Utils.findRequiredViewAsType(source, com.almefen.pipiyuewan.R.id.remark, "field 'remark'", EditText.class);
    view = Utils.findRequiredView(source, com.almefen.pipiyuewan.R.id.next_step, "method 'commit'");
    view2131296904 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.commit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditRequestActivity target = this.target;
    // A second unbind throws instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.remark = null;

    view2131296904.setOnClickListener(null);
    view2131296904 = null;
  }
}
