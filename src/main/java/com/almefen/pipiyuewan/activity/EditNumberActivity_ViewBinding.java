/*
 * Wires EditNumberActivity's annotated fields and click handlers to views under a root view, and
 * removes them again in unbind. The constructor looks up each required view and assigns it to the
 * activity's public field. Clickable views also get a debounced listener that forwards taps to the
 * matching method, and are kept in private fields so unbind can detach them. unbind may run only
 * once.
 */
package com.almefen.pipiyuewan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.almefen.pipiyuewan.R;

public class EditNumberActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; set to null by unbind, which is how a second unbind is detected.
   */
  private EditNumberActivity target;

  /**
   * These four fields keep the views that got click listeners, in declaration order getcode_btn,
   * get_code, next_step and commit, so unbind can remove those listeners.
   */
  private View view2131296544;

  private View view2131296545;

  private View view2131296904;

  private View view2131296344;

  @UiThread
  public EditNumberActivity_ViewBinding(EditNumberActivity target) {
    // Uses the window's decor view as the root, so ids are looked up across the activity's whole
    // content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditNumberActivity_ViewBinding(final EditNumberActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, naming the field, when the id is absent, so a layout missing any of
    // these views stops binding instead of leaving a null field.
    target.editLayout = Utils.findRequiredView(source, R.id.edit_layout, "field 'editLayout'");
    target.bindLayout = Utils.findRequiredView(source, R.id.bind_layout, "field 'bindLayout'");
    // The toolbar id comes from the com.luck.picture.lib resource class, not the app's own R.
    target.toolbar = Utils.findRequiredViewAsType(source, com.luck.picture.lib.R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // One lookup serves both the field and the click handler; castView then checks that the view
    // is a TextView.
    view = Utils.findRequiredView(source, R.id.getcode_btn, "field 'getCodeForEdit' and method 'doGetCodeForEdit'");
    target.getCodeForEdit = Utils.castView(view, R.id.getcode_btn, "field 'getCodeForEdit'", TextView.class);
    view2131296544 = view;
    // The debounced listener ignores extra taps arriving before the first is handled, then calls
    // doGetCodeForEdit.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doGetCodeForEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.get_code, "field 'getCodeForBind' and method 'doGetCodeForBind'");
    target.getCodeForBind = Utils.castView(view, R.id.get_code, "field 'getCodeForBind'", TextView.class);
    view2131296545 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doGetCodeForBind();
      }
    });
    target.phoneBind = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phoneBind'", TextView.class);
    target.codeBind = Utils.findRequiredViewAsType(source, R.id.code, "field 'codeBind'", TextView.class);
    target.phoneEdit = Utils.findRequiredViewAsType(source, R.id.phone_edit, "field 'phoneEdit'", TextView.class);
    target.codeEdit = Utils.findRequiredViewAsType(source, R.id.code_edit, "field 'codeEdit'", TextView.class);
    view = Utils.findRequiredView(source, R.id.next_step, "method 'nextStep'");
    view2131296904 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextStep();
      }
    });
    view = Utils.findRequiredView(source, R.id.commit, "method 'commit'");
    view2131296344 = view;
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
    EditNumberActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editLayout = null;
    target.bindLayout = null;
    target.toolbar = null;
    target.getCodeForEdit = null;
    target.getCodeForBind = null;
    target.phoneBind = null;
    target.codeBind = null;
    target.phoneEdit = null;
    target.codeEdit = null;

    // Listeners are cleared before the references are dropped, so these views no longer lead back
    // to the activity.
    view2131296544.setOnClickListener(null);
    view2131296544 = null;
    view2131296545.setOnClickListener(null);
    view2131296545 = null;
    view2131296904.setOnClickListener(null);
    view2131296904 = null;
    view2131296344.setOnClickListener(null);
    view2131296344 = null;
  }
}
