/*
 * Attaches the four views of a rank row to a RankAdapter.RoomViewHolder by resource id, and
 * detaches them later. The constructor looks up each id under the source view and stores it in the
 * holder's public field. unbind() drops the holder reference first and then nulls the same four
 * fields, so the holder no longer holds the views.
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

public class RankAdapter$RoomViewHolder_ViewBinding implements Unbinder {
  private RankAdapter.RoomViewHolder target;

  @UiThread
  public RankAdapter$RoomViewHolder_ViewBinding(RankAdapter.RoomViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing under source or the
    // view is not of the requested class.
    target.roomImg = Utils.findRequiredViewAsType(source, R.id.room_img, "field 'roomImg'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.anchorNick = Utils.findRequiredViewAsType(source, R.id.anchor_nick, "field 'anchorNick'", TextView.class);
    target.positionTv = Utils.findRequiredViewAsType(source, R.id.rank_tv, "field 'positionTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RankAdapter.RoomViewHolder target = this.target;
    // A second unbind() finds target null and throws, so each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.roomImg = null;
    target.title = null;
    target.anchorNick = null;
    target.positionTv = null;
  }
}
