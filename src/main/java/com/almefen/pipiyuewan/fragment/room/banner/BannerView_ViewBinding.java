/*
 * Connects BannerView's banner field to the head_banner view inside a source view, and clears that
 * field on unbind. unbind nulls its own target first, so a second call throws instead of quietly
 * clearing again.
 */
package com.almefen.pipiyuewan.fragment.room.banner;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.almefen.pipiyuewan.R;

public class BannerView_ViewBinding implements Unbinder {
  private BannerView target;

  @UiThread
  public BannerView_ViewBinding(BannerView target) {
    // The target view is also the source its children are searched in.
    this(target, target);
  }

  @UiThread
  public BannerView_ViewBinding(BannerView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when head_banner is missing or is not a ConvenientBanner, and
    // the field description goes into that error.
    target.banner = Utils.findRequiredViewAsType(source, R.id.head_banner, "field 'banner'", ConvenientBanner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BannerView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.banner = null;
  }
}
