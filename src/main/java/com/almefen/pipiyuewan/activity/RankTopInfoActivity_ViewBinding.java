/*
 * Looks up the toolbar, view pager and slide tab views of RankTopInfoActivity and stores them in
 * its fields, then nulls them again on unbind. The one-argument constructor searches the
 * activity's decor view, so it must run after the layout has been set. Each lookup throws if its
 * view is missing, and unbind may run only once per binding.
 */
package com.almefen.pipiyuewan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.luck.picture.lib.R;
import com.almefen.pipiyuewan.fragment.room.SlidetabRelateLayout;

public class RankTopInfoActivity_ViewBinding implements Unbinder {
  private RankTopInfoActivity target;

  @UiThread
  public RankTopInfoActivity_ViewBinding(RankTopInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RankTopInfoActivity_ViewBinding(RankTopInfoActivity target, View source) {
    this.target = target;

    // The toolbar id comes from the imported com.luck.picture.lib.R class, while the other two ids
    // come from the app's own R class.
    target.bar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'bar'", Toolbar.class);
    target.viewPager = Utils.findRequiredViewAsType(source, com.almefen.pipiyuewan.R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.slideTab = Utils.findRequiredViewAsType(source, com.almefen.pipiyuewan.R.id.slide_tab, "field 'slideTab'", SlidetabRelateLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RankTopInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bar = null;
    target.viewPager = null;
    target.slideTab = null;
  }
}
