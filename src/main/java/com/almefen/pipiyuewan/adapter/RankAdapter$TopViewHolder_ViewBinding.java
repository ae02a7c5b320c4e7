/*
 * Connects the three podium nicknames and three avatars of a RankAdapter.TopViewHolder to the
 * views in the item layout, and releases them again. The constructor resolves each id under source
 * and stores the typed view in the matching holder field. unbind() clears the stored target before
 * nulling the six fields.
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

public class RankAdapter$TopViewHolder_ViewBinding implements Unbinder {
  private RankAdapter.TopViewHolder target;

  @UiThread
  public RankAdapter$TopViewHolder_ViewBinding(RankAdapter.TopViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent under source or the view is not
    // the requested class, so a layout change fails when the holder is built.
    target.no2Nick = Utils.findRequiredViewAsType(source, R.id.no2_nick, "field 'no2Nick'", TextView.class);
    target.no1Nick = Utils.findRequiredViewAsType(source, R.id.no1_nick, "field 'no1Nick'", TextView.class);
    target.no3Nick = Utils.findRequiredViewAsType(source, R.id.no3_nick, "field 'no3Nick'", TextView.class);
    target.no3Img = Utils.findRequiredViewAsType(source, R.id.no3_avatar, "field 'no3Img'", ImageView.class);
    target.no1Img = Utils.findRequiredViewAsType(source, R.id.no1_avatar, "field 'no1Img'", ImageView.class);
    target.no2Img = Utils.findRequiredViewAsType(source, R.id.no2_avatar, "field 'no2Img'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RankAdapter.TopViewHolder target = this.target;
    // Calling unbind() again after the first call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.no2Nick = null;
    target.no1Nick = null;
    target.no3Nick = null;
    target.no3Img = null;
    target.no1Img = null;
    target.no2Img = null;
  }
}
