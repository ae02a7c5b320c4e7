/*
 * Looks up the five views of a RoomViewHolder item in its source view and stores them in the
 * holder's fields. ButterKnife.bind reaches this constructor by class name, and unbind reverses it
 * by nulling the same fields.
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

public class EntertainmentAdapter$RoomViewHolder_ViewBinding implements Unbinder {
  private EntertainmentAdapter.RoomViewHolder target;

  @UiThread
  public EntertainmentAdapter$RoomViewHolder_ViewBinding(
      EntertainmentAdapter.RoomViewHolder target, View source) {
    this.target = target;

    target.roomImg = Utils.findRequiredViewAsType(source, R.id.room_img, "field 'roomImg'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.anchorNick = Utils.findRequiredViewAsType(source, R.id.anchor_nick, "field 'anchorNick'", TextView.class);
    target.onlineCount = Utils.findRequiredViewAsType(source, R.id.online_count, "field 'onlineCount'", TextView.class);
    // The field keeps the name timeLable while the view id is time_label; the quoted string is the
    // message used if the lookup fails.
    target.timeLable = Utils.findRequiredViewAsType(source, R.id.time_label, "field 'timeLable'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EntertainmentAdapter.RoomViewHolder target = this.target;
    // target is nulled before the fields are cleared, so a repeated unbind fails here instead of
    // running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.roomImg = null;
    target.title = null;
    target.anchorNick = null;
    target.onlineCount = null;
    target.timeLable = null;
  }
}
