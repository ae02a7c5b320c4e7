/*
 * Shows one room section per ThirdTabBean through AbstractListAdapter's custom-holder hooks.
 * createCustomViewHolder inflates the section layout into the nested ItemViewHolder.
 * bindCustomViewHolder casts the holder back to that type and passes it the element at position,
 * and its bind fills the header and hands the bean's rooms to a SelfAdapterRelateLayout.
 */
package com.almefen.pipiyuewan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.bean.room.ThirdTabBean;
import com.almefen.pipiyuewan.fragment.room.SelfAdapterRelateLayout;

import java.util.List;

public class RoomGridAdapter extends AbstractListAdapter<ThirdTabBean> {

  public RoomGridAdapter(Context context, List<ThirdTabBean> list) {
    super(context, list);
  }

  @Override
  public ItemViewHolder createCustomViewHolder(ViewGroup parent) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_has_big_item, null);
    return new ItemViewHolder(view);
  }

  /**
   * The cast needs every holder arriving here to have come from createCustomViewHolder; any other
   * AbstractListAdapter.ItemViewHolder would throw ClassCastException.
   */
  @Override
  public void bindCustomViewHolder(AbstractListAdapter.ItemViewHolder holder, int position) {
    ((ItemViewHolder) holder).bind(list.get(position));
  }

  public static class ItemViewHolder extends AbstractListAdapter.ItemViewHolder {

    @BindView(R.id.type_title) public View typeTitle;
    @BindView(R.id.type_icon) public ImageView typeIcon;
    @BindView(R.id.type_name) public TextView typeName;
    @BindView(R.id.other_item) public SelfAdapterRelateLayout itemContainer;

    public ItemViewHolder(View view) {
      super(view);
      ButterKnife.bind(ItemViewHolder.this, view);
    }

    /**
     * Every section gets a visible header and the same hot icon; only the title text and the room
     * list change with the bean.
     */
    public void bind(ThirdTabBean bean) {
      typeTitle.setVisibility(View.VISIBLE);
      typeIcon.setImageResource(R.drawable.icon_hot);
      typeName.setText(bean.getTitle());
      itemContainer.bind(bean.getRooms());
    }
  }

}
