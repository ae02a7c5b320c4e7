/*
 * Binds and releases the banner view of a RoomListAdapter.BannerViewHolder: the constructor fills
 * target.banner from the view tree under source, and unbind clears it again.
 */
package com.almefen.pipiyuewan.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.almefen.pipiyuewan.R;

public class RoomListAdapter$BannerViewHolder_ViewBinding implements Unbinder {
  private RoomListAdapter.BannerViewHolder target;

  @UiThread
  public RoomListAdapter$BannerViewHolder_ViewBinding(RoomListAdapter.BannerViewHolder target,
      View source) {
    this.target = target;

    // Construction fails at once if head_banner is missing or is not a ConvenientBanner, and the
    // error names the field.
    target.banner = Utils.findRequiredViewAsType(source, R.id.head_banner, "field 'banner'", ConvenientBanner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RoomListAdapter.BannerViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.banner = null;
  }
}
