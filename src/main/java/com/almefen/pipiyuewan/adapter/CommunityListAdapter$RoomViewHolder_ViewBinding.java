/*
 * Connects the views of a community post row to CommunityListAdapter.RoomViewHolder and releases
 * them in unbind. Every lookup is required, so a layout missing any of the ten ids fails while the
 * holder is built; divider is fetched as a plain View because the holder declares it that way,
 * while the other nine are cast to their declared types.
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
import com.almefen.pipiyuewan.fragment.room.FilterTagLayout;
import com.almefen.pipiyuewan.fragment.room.SelfAdapterRelateLayout;

public class CommunityListAdapter$RoomViewHolder_ViewBinding implements Unbinder {
  private CommunityListAdapter.RoomViewHolder target;

  @UiThread
  public CommunityListAdapter$RoomViewHolder_ViewBinding(CommunityListAdapter.RoomViewHolder target,
      View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar_iv, "field 'avatar'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'time'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content_tv, "field 'content'", TextView.class);
    target.likeCount = Utils.findRequiredViewAsType(source, R.id.like_count, "field 'likeCount'", TextView.class);
    target.tagLayout = Utils.findRequiredViewAsType(source, R.id.filter_container, "field 'tagLayout'", FilterTagLayout.class);
    target.gridLayout = Utils.findRequiredViewAsType(source, R.id.image_container, "field 'gridLayout'", SelfAdapterRelateLayout.class);
    target.likeIv = Utils.findRequiredViewAsType(source, R.id.like_iv, "field 'likeIv'", ImageView.class);
    // findRequiredView skips the type check used by the others, since any View satisfies the
    // field.
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.reportImage = Utils.findRequiredViewAsType(source, R.id.report_iv, "field 'reportImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommunityListAdapter.RoomViewHolder target = this.target;
    // Nulling this.target first lets a second unbind fail fast with this exception instead of
    // clearing the holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.title = null;
    target.time = null;
    target.content = null;
    target.likeCount = null;
    target.tagLayout = null;
    target.gridLayout = null;
    target.likeIv = null;
    target.divider = null;
    target.reportImage = null;
  }
}
