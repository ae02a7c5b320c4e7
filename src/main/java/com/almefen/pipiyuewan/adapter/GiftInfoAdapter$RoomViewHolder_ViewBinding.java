/*
 * Connects the seven view fields of GiftInfoAdapter.RoomViewHolder to their ids in a gift record
 * row, and unbind releases them.
 */
package com.almefen.pipiyuewan.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.almefen.pipiyuewan.R;

public class GiftInfoAdapter$RoomViewHolder_ViewBinding implements Unbinder {
  private GiftInfoAdapter.RoomViewHolder target;

  @UiThread
  public GiftInfoAdapter$RoomViewHolder_ViewBinding(GiftInfoAdapter.RoomViewHolder target, View source) {
    this.target = target;

    // Every field is looked up as required, so gift_info_item must hold all seven ids with
    // matching view types, or construction throws with the field name in the message.
    target.roomImg = Utils.findRequiredViewAsType(source, R.id.room_img, "field 'roomImg'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.giftIcon = Utils.findRequiredViewAsType(source, R.id.gift_icon, "field 'giftIcon'", ImageView.class);
    target.giftName = Utils.findRequiredViewAsType(source, R.id.gift_name, "field 'giftName'", TextView.class);
    target.giftPiece = Utils.findRequiredViewAsType(source, R.id.gift_piece, "field 'giftPiece'", TextView.class);
    target.giftTime = Utils.findRequiredViewAsType(source, R.id.gift_time, "field 'giftTime'", TextView.class);
    target.tipTv = Utils.findRequiredViewAsType(source, R.id.tip_tv, "field 'tipTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GiftInfoAdapter.RoomViewHolder target = this.target;
    // The holder is copied to a local and the field is nulled first, so a repeated unbind throws,
    // while the local still points at the holder whose fields are cleared below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.roomImg = null;
    target.title = null;
    target.giftIcon = null;
    target.giftName = null;
    target.giftPiece = null;
    target.giftTime = null;
    target.tipTv = null;
  }
}
