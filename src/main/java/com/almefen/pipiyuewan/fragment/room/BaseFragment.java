/*
 * Gives room fragments a shared shell. The framework onCreateView inflates a base layout with a
 * content container and an error view, binds both, then takes the subclass view from the
 * two-argument onCreateView and adds it to the container. Showing or hiding the empty state also
 * moves the error view down by onGetActionBarHeight.
 */
package com.almefen.pipiyuewan.fragment.room;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.fragment.UmengBaseFragment;

import org.jetbrains.annotations.NotNull;

public abstract class BaseFragment extends UmengBaseFragment {

  @Nullable @BindView(R.id.content_layout) ViewGroup contentLayout;
  @Nullable @BindView(R.id.error_layout) ErrorView errorView;

  /**
   * Subclasses return their content view here, and the base method adds it to parent itself, so
   * the returned view must not already be attached there.
   */
  public abstract View onCreateView(LayoutInflater inflater, ViewGroup parent);

  @Override public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View baseView = inflater.inflate(R.layout.base_room_fragment, container, false);
    ButterKnife.bind(this, baseView);

    View contentView = onCreateView(inflater, contentLayout);
    contentLayout.addView(contentView);
    return baseView;
  }

  public void showEmptyView() {
    errorView.show(R.drawable.empty_icn, "");
    setPadding();
  }

  public void showEmptyView(int iconRes) {
    errorView.show(iconRes, "");
    setPadding();
  }

  public void showEmptyView(int iconRes, String text) {
    errorView.show(iconRes, text);
    setPadding();
  }

  public void hideEmptyView() {
    errorView.hide();
    setPadding();
  }

  private void setPadding() {
    // Only the top margin changes, and the cast requires the error view to sit inside a
    // RelativeLayout.
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) errorView.getLayoutParams();
    params.topMargin = onGetActionBarHeight();  //处理actionbar和errorview的遮挡
    errorView.requestLayout();
  }

  public int onGetActionBarHeight() {
    return 0;
  }

  @Nullable @OnClick(R.id.error_layout) public void onClickError() {

  }


}
