/*
 * Looks up the five views of a friend-request row by id and stores them in the RoomViewHolder's
 * fields, and unbind releases them again. Every lookup uses the required form, so a layout lacking
 * any of these ids fails while the holder is being built instead of leaving a field null.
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

public class AddApplayAdapter$RoomViewHolder_ViewBinding implements Unbinder {
  private AddApplayAdapter.RoomViewHolder target;

  @UiThread
  public AddApplayAdapter$RoomViewHolder_ViewBinding(AddApplayAdapter.RoomViewHolder target,
      View source) {
    this.target = target;

    target.roomImg = Utils.findRequiredViewAsType(source, R.id.room_img, "field 'roomImg'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.anchorNick = Utils.findRequiredViewAsType(source, R.id.anchor_nick, "field 'anchorNick'", TextView.class);
    target.receive = Utils.findRequiredViewAsType(source, R.id.receive, "field 'receive'", TextView.class);
    target.ignore = Utils.findRequiredViewAsType(source, R.id.ignore, "field 'ignore'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddApplayAdapter.RoomViewHolder target = this.target;
    // Clearing this.target before the fields means a repeat call throws here instead of touching
    // the holder twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.roomImg = null;
    target.title = null;
    target.anchorNick = null;
    target.receive = null;
    target.ignore = null;
  }
}
