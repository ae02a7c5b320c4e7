/*
 * Looks up the six views of a FindFriendAdapter search result item, two images and four text
 * views, inside the source view and assigns them to the holder's public fields. ButterKnife.bind
 * calls this constructor by class name, and unbind nulls the fields again.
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

public class FindFriendAdapter$UserViewHolder_ViewBinding implements Unbinder {
  private FindFriendAdapter.UserViewHolder target;

  @UiThread
  public FindFriendAdapter$UserViewHolder_ViewBinding(
      FindFriendAdapter.UserViewHolder target, View source) {
    this.target = target;

    target.roomImg = Utils.findRequiredViewAsType(source, R.id.room_img, "field 'roomImg'", ImageView.class);
    // room_status_icon is stored as roomStatus, the icon the holder shows or hides according to
    // the room state of the bound item.
    target.roomStatus = Utils.findRequiredViewAsType(source, R.id.room_status_icon, "field 'roomStatus'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.anchorNick = Utils.findRequiredViewAsType(source, R.id.anchor_nick, "field 'anchorNick'", TextView.class);
    target.receive = Utils.findRequiredViewAsType(source, R.id.receive, "field 'receive'", TextView.class);
    target.searchFlag = Utils.findRequiredViewAsType(source, R.id.search_flag, "field 'searchFlag'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FindFriendAdapter.UserViewHolder target = this.target;
    // Nulling target first means a second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.roomImg = null;
    target.roomStatus = null;
    target.title = null;
    target.anchorNick = null;
    target.receive = null;
    target.searchFlag = null;
  }
}
