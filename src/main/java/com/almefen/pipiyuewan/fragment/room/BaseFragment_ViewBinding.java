/*
 * Connects BaseFragment's fields to views found in a source view and routes clicks on the error
 * view to onClickError through a debouncing listener. The constructor keeps the clicked view so
 * that unbind can later remove its listener and null both fields. unbind works once: a second call
 * finds the target already cleared and throws.
 */
package com.almefen.pipiyuewan.fragment.room;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.almefen.pipiyuewan.R;

public class BaseFragment_ViewBinding implements Unbinder {
  private BaseFragment target;

  private View errorLayoutView;

  @UiThread
  public BaseFragment_ViewBinding(final BaseFragment target, View source) {
    this.target = target;

    // content_layout may be absent and leave the field null, while error_layout is required and
    // must be an ErrorView.
    target.contentLayout = Utils.findOptionalViewAsType(source, R.id.content_layout, "field 'contentLayout'", ViewGroup.class);
    View view;
    view = Utils.findRequiredView(source, R.id.error_layout, "method 'onClickError'");
    target.errorView = Utils.castView(view, R.id.error_layout, "field 'errorView'", ErrorView.class);
    errorLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.onClickError();
      }
    });
  }

  @Override
  @CallSuper public void unbind() {
    BaseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentLayout = null;
    target.errorView = null;

    errorLayoutView.setOnClickListener(null);
    errorLayoutView = null;
  }
}
