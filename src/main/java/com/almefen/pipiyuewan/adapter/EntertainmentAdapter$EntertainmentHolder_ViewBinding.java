/*
 * Looks up the three views of an EntertainmentHolder item inside its source view and writes them
 * into the holder's fields. ButterKnife.bind finds this class by name and calls its constructor,
 * and unbind later clears the same fields.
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

public class EntertainmentAdapter$EntertainmentHolder_ViewBinding implements Unbinder {
  private EntertainmentAdapter.EntertainmentHolder target;

  @UiThread
  public EntertainmentAdapter$EntertainmentHolder_ViewBinding(
      EntertainmentAdapter.EntertainmentHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, naming the field in
    // the message.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
    target.renCountView = Utils.findRequiredViewAsType(source, R.id.ren_count, "field 'renCountView'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EntertainmentAdapter.EntertainmentHolder target = this.target;
    // A second unbind throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.renCountView = null;
    target.title = null;
  }
}
