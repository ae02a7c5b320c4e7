/*
 * Connects ReportActivity's nine view fields and its two click handlers to a view tree, and undoes
 * both on unbind. The constructor looks up each required view and throws if any is missing. The
 * add-album and commit views are kept in fields so that unbind can detach their listeners. unbind
 * clears the activity's fields, removes both listeners and may run only once.
 */
package com.almefen.pipiyuewan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.almefen.pipiyuewan.R;

public class ReportActivity_ViewBinding implements Unbinder {
  private ReportActivity target;

  private View view2131296306;

  private View view2131296429;

  @UiThread
  public ReportActivity_ViewBinding(ReportActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportActivity_ViewBinding(final ReportActivity target, View source) {
    this.target = target;

    View view;
    target.type1 = Utils.findRequiredViewAsType(source, R.id.type1, "field 'type1'", TextView.class);
    target.type2 = Utils.findRequiredViewAsType(source, R.id.type2, "field 'type2'", TextView.class);
    target.type3 = Utils.findRequiredViewAsType(source, R.id.type3, "field 'type3'", TextView.class);
    target.type4 = Utils.findRequiredViewAsType(source, R.id.type4, "field 'type4'", TextView.class);
    target.type5 = Utils.findRequiredViewAsType(source, R.id.type5, "field 'type5'", TextView.class);
    target.type6 = Utils.findRequiredViewAsType(source, R.id.type6, "field 'type6'", TextView.class);
    target.bezhu = Utils.findRequiredViewAsType(source, R.id.bezhu, "field 'bezhu'", TextView.class);
    target.phoneTv = Utils.findRequiredViewAsType(source, R.id.phone_tv, "field 'phoneTv'", TextView.class);
    target.gridLayout = Utils.findRequiredViewAsType(source, R.id.gridLayout, "field 'gridLayout'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.addAlbumClick, "method 'addAlbumClick'");
    view2131296306 = view;
    // DebouncingOnClickListener ignores clicks that follow too soon after the first, so a quick
    // double tap calls addAlbumClick or report only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addAlbumClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.commit, "method 'report'");
    view2131296429 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.report();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportActivity target = this.target;
    // A second unbind finds target already null and throws, so a binding cannot be cleared twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.type1 = null;
    target.type2 = null;
    target.type3 = null;
    target.type4 = null;
    target.type5 = null;
    target.type6 = null;
    target.bezhu = null;
    target.phoneTv = null;
    target.gridLayout = null;

    // Removing the listeners drops their captured reference to the activity once bindings are
    // cleared.
    view2131296306.setOnClickListener(null);
    view2131296306 = null;
    view2131296429.setOnClickListener(null);
    view2131296429 = null;
  }
}
