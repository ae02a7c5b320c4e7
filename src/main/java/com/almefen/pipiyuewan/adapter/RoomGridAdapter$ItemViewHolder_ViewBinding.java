/*
 * Attaches the header view, icon, name label and room container of a
 * RoomGridAdapter.ItemViewHolder to the inflated item layout, and detaches them in unbind(). The
 * constructor looks up each id under source. unbind() drops its target before clearing the four
 * fields, and it throws if called a second time.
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
import com.almefen.pipiyuewan.fragment.room.SelfAdapterRelateLayout;

public class RoomGridAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private RoomGridAdapter.ItemViewHolder target;

  @UiThread
  public RoomGridAdapter$ItemViewHolder_ViewBinding(RoomGridAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // typeTitle is fetched as a plain View, so only its presence is checked; the other three
    // lookups also require the view's class to match.
    target.typeTitle = Utils.findRequiredView(source, R.id.type_title, "field 'typeTitle'");
    target.typeIcon = Utils.findRequiredViewAsType(source, R.id.type_icon, "field 'typeIcon'", ImageView.class);
    target.typeName = Utils.findRequiredViewAsType(source, R.id.type_name, "field 'typeName'", TextView.class);
    target.itemContainer = Utils.findRequiredViewAsType(source, R.id.other_item, "field 'itemContainer'", SelfAdapterRelateLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RoomGridAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.typeTitle = null;
    target.typeIcon = null;
    target.typeName = null;
    target.itemContainer = null;
  }
}
