/*
 * Binds a GiftDetailDialog's five view fields to the views with the matching ids under a root
 * view, checking each view's type, and clears them again in unbind. It sets no listeners, because
 * the dialog attaches its own.
 */
package com.almefen.pipiyuewan.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.almefen.pipiyuewan.R;

public class GiftDetailDialog_ViewBinding implements Unbinder {
  private GiftDetailDialog target;

  @UiThread
  public GiftDetailDialog_ViewBinding(GiftDetailDialog target) {
    // Uses the window's decor view as the root, so the content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GiftDetailDialog_ViewBinding(GiftDetailDialog target, View source) {
    this.target = target;

    target.giftIcon = Utils.findRequiredViewAsType(source, R.id.gift_icon, "field 'giftIcon'", ImageView.class);
    target.giftName = Utils.findRequiredViewAsType(source, R.id.gift_name, "field 'giftName'", TextView.class);
    target.giftPiece = Utils.findRequiredViewAsType(source, R.id.gift_piece, "field 'giftPiece'", TextView.class);
    target.send = Utils.findRequiredViewAsType(source, R.id.send, "field 'send'", TextView.class);
    target.close = Utils.findRequiredViewAsType(source, R.id.close, "field 'close'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GiftDetailDialog target = this.target;
    // A second unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.giftIcon = null;
    target.giftName = null;
    target.giftPiece = null;
    target.send = null;
    target.close = null;
  }
}
