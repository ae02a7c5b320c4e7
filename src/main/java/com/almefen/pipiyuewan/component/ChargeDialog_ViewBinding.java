/*
 * Connects a ChargeDialog to its views: it finds four product rows and a pay button under a root
 * view, attaches debounced click listeners that forward to the dialog's selectProduct and
 * doCharge, and fills the dialog's products and prices arrays. Each lookup is a required one, so a
 * layout missing any of these ids fails during binding rather than later. The clickable views are
 * kept in fields so that unbind can detach their listeners and clear the arrays, and unbind may
 * run only once per binding.
 */
package com.almefen.pipiyuewan.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.almefen.pipiyuewan.R;

public class ChargeDialog_ViewBinding implements Unbinder {
  /**
   * Dialog being bound; unbind sets it to null, and that is how a second unbind is detected.
   */
  private ChargeDialog target;

  /**
   * Each of these view fields keeps one clickable view so that unbind can remove the listener set
   * on it.
   */
  private View view2131297004;

  private View view2131297005;

  private View view2131297006;

  private View view2131297007;

  private View view2131296947;

  @UiThread
  public ChargeDialog_ViewBinding(ChargeDialog target) {
    // Searches from the dialog window's decor view, so the window must already hold the dialog's
    // content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChargeDialog_ViewBinding(final ChargeDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.product_1, "method 'selectProduct'");
    view2131297004 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The tapped view is passed on, which lets selectProduct tell which of the four rows was
        // chosen.
        target.selectProduct(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.product_2, "method 'selectProduct'");
    view2131297005 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectProduct(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.product_3, "method 'selectProduct'");
    view2131297006 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectProduct(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.product_4, "method 'selectProduct'");
    view2131297007 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectProduct(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pay_btn, "method 'doCharge'");
    view2131296947 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doCharge();
      }
    });
    // Array order follows the ids, so products[0] is product_1 and products[3] is product_4. These
    // are the same views that got the selectProduct listeners above.
    target.products = Utils.arrayOf(Utils.findRequiredViewAsType(source, R.id.product_1, "field 'products'", LinearLayout.class), Utils.findRequiredViewAsType(source, R.id.product_2, "field 'products'", LinearLayout.class), Utils.findRequiredViewAsType(source, R.id.product_3, "field 'products'", LinearLayout.class), Utils.findRequiredViewAsType(source, R.id.product_4, "field 'products'", LinearLayout.class));
    // Filled in the same index order as products, with price_1 at 0 and price_4 at 3.
    target.prices = Utils.arrayOf(Utils.findRequiredViewAsType(source, R.id.price_1, "field 'prices'", TextView.class), Utils.findRequiredViewAsType(source, R.id.price_2, "field 'prices'", TextView.class), Utils.findRequiredViewAsType(source, R.id.price_3, "field 'prices'", TextView.class), Utils.findRequiredViewAsType(source, R.id.price_4, "field 'prices'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    ChargeDialog target = this.target;
    // A second call to unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.products = null;
    target.prices = null;

    // Clearing the listeners drops the anonymous listeners, each of which holds the dialog.
    view2131297004.setOnClickListener(null);
    view2131297004 = null;
    view2131297005.setOnClickListener(null);
    view2131297005 = null;
    view2131297006.setOnClickListener(null);
    view2131297006 = null;
    view2131297007.setOnClickListener(null);
    view2131297007 = null;
    view2131296947.setOnClickListener(null);
    view2131296947 = null;
  }
}
