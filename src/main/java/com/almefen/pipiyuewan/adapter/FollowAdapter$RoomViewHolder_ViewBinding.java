/*
 * Fills the four view fields of FollowAdapter.RoomViewHolder from its row and clears them again in
 * unbind. The constructor looks up each id as a required view of the stated type, and unbind nulls
 * target before clearing the fields, so a repeated call throws instead of running twice.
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

public class FollowAdapter$RoomViewHolder_ViewBinding implements Unbinder {
  private FollowAdapter.RoomViewHolder target;

  @UiThread
  public FollowAdapter$RoomViewHolder_ViewBinding(FollowAdapter.RoomViewHolder target, View source) {
    this.target = target;

    // Each lookup throws with the field name in the message if the row lacks that id, so
    // item_friend must define all four ids.
    target.roomImg = Utils.findRequiredViewAsType(source, R.id.room_img, "field 'roomImg'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.anchorNick = Utils.findRequiredViewAsType(source, R.id.anchor_nick, "field 'anchorNick'", TextView.class);
    target.roomStatus = Utils.findRequiredViewAsType(source, R.id.room_status_icon, "field 'roomStatus'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FollowAdapter.RoomViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.roomImg = null;
    target.title = null;
    target.anchorNick = null;
    target.roomStatus = null;
  }
}
