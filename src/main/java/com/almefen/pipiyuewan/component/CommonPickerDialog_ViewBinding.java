/*
 * Binds a CommonPickerDialog by assigning the required num_picker view to numberPicker and routing
 * debounced clicks on cancel_btn and ok_btn to cancelClick and ok. unbind clears the picker field
 * and both listeners, and it throws if called a second time.
 */
package com.almefen.pipiyuewan.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aigestudio.wheelpicker.WheelPicker;
import com.almefen.pipiyuewan.R;

public class CommonPickerDialog_ViewBinding implements Unbinder {
  private CommonPickerDialog target;

  /**
   * Both view fields keep the clicked buttons so that unbind can detach their listeners.
   */
  private View view2131296373;

  private View view2131296930;

  @UiThread
  public CommonPickerDialog_ViewBinding(CommonPickerDialog target) {
    // Looks up views from the dialog window's decor view, which needs setContentView to have run
    // already.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommonPickerDialog_ViewBinding(final CommonPickerDialog target, View source) {
    this.target = target;

    View view;
    // A missing num_picker, or a view of the wrong type, fails here at bind time.
    target.numberPicker = Utils.findRequiredViewAsType(source, R.id.num_picker, "field 'numberPicker'", WheelPicker.class);
    view = Utils.findRequiredView(source, R.id.cancel_btn, "method 'cancelClick'");
    view2131296373 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ok_btn, "method 'ok'");
    view2131296930 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ok();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonPickerDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.numberPicker = null;

    view2131296373.setOnClickListener(null);
    view2131296373 = null;
    view2131296930.setOnClickListener(null);
    view2131296930 = null;
  }
}
