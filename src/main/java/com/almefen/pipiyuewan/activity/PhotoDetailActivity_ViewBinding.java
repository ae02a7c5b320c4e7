/*
 * Binds PhotoDetailActivity's banner, counter and content views by id. findRequired looks each one
 * up and fails if it is missing or the wrong type. unbind clears the fields and the stored target,
 * so a second call throws.
 */
package com.almefen.pipiyuewan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.almefen.pipiyuewan.R;

public class PhotoDetailActivity_ViewBinding implements Unbinder {
  private PhotoDetailActivity target;

  @UiThread
  public PhotoDetailActivity_ViewBinding(PhotoDetailActivity target) {
    // With no source view given, views are looked up from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhotoDetailActivity_ViewBinding(PhotoDetailActivity target, View source) {
    this.target = target;

    target.banner = Utils.findRequiredViewAsType(source, R.id.head_banner, "field 'banner'", ConvenientBanner.class);
    target.positionIndex = Utils.findRequiredViewAsType(source, R.id.index_tv, "field 'positionIndex'", TextView.class);
    target.content = Utils.findRequiredView(source, R.id.content_layout, "field 'content'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoDetailActivity target = this.target;
    // A null target means unbind already ran; the exception stops it from clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.banner = null;
    target.positionIndex = null;
    target.content = null;
  }
}
