/*
 * Binds four views of a RoomListAdapter.RoomViewHolder from the tree under source: its image,
 * title, owner nickname and online count. unbind clears the same four fields, and it nulls the
 * stored target first, so a second call throws instead of clearing twice.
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

public class RoomListAdapter$RoomViewHolder_ViewBinding implements Unbinder {
  private RoomListAdapter.RoomViewHolder target;

  @UiThread
  public RoomListAdapter$RoomViewHolder_ViewBinding(RoomListAdapter.RoomViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails at once if its id is absent or the view has another type, and the message
    // names the field being filled.
    target.roomImg = Utils.findRequiredViewAsType(source, R.id.room_img, "field 'roomImg'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.anchorNick = Utils.findRequiredViewAsType(source, R.id.anchor_nick, "field 'anchorNick'", TextView.class);
    target.onlineCount = Utils.findRequiredViewAsType(source, R.id.online_count, "field 'onlineCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RoomListAdapter.RoomViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.roomImg = null;
    target.title = null;
    target.anchorNick = null;
    target.onlineCount = null;
  }
}
