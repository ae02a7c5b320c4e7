/*
 * Shows friend requests in a RecyclerView: a count badge row and request rows, each request row
 * having accept and ignore buttons. View type CUSTOM_ITEM builds the badge holder, and other types
 * go to the base adapter. Both holders receive their data through bind, called from
 * bindCustomViewHolder with the list item at that position. Button taps are passed to the owning
 * RequestAddFriendActivity with the request id, and a tap on the row itself opens the sender's
 * profile.
 */
package com.almefen.pipiyuewan.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.activity.NewProfileActivity;
import com.almefen.pipiyuewan.activity.RequestAddFriendActivity;
import com.almefen.pipiyuewan.app.VactorApplication;
import com.almefen.pipiyuewan.bean.room.FriendApplayItemBean;
import com.almefen.pipiyuewan.fragment.message.FriendsListFragment;

import java.util.List;

public class AddApplayAdapter extends AbstractListAdapter<FriendApplayItemBean>{
    /**
     * View type that onCreateViewHolder maps to the badge row; any other value is handled by the
     * base adapter.
     */
    public static final int CUSTOM_ITEM = 2;
    /**
     * Kept as the concrete activity so accept and ignore taps can call dealwithApplay on it.
     */
    RequestAddFriendActivity activity;

    public AddApplayAdapter(RequestAddFriendActivity context, List<FriendApplayItemBean> datas) {
        super(context, datas);
        this.activity=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == CUSTOM_ITEM) {
            return createAddReqItemViewHolder(parent);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    public ItemViewHolder createAddReqItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_msg, null);
        return new ReqViewHolder(view);
    }

    @Override
    public ItemViewHolder createCustomViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_request, null);
    return new RoomViewHolder(view);
    }

    @Override
    public void bindCustomViewHolder(ItemViewHolder holder, int position) {
        // Delegates to the holder's bind with the item at this position, so one call serves both
        // holder kinds.
        holder.bind(list.get(position));
    }
    public class ReqViewHolder extends ItemViewHolder<FriendsListFragment.AddFriendReq>
    {

        @BindView(R.id.red_point)
        public TextView count;
        public ReqViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }

        @Override
        public void bind(FriendsListFragment.AddFriendReq data) {

            // A null entry or a count of zero or less hides the badge; a count of 3 shows the text
            // "3".
            if (data != null && data.count > 0){
                count.setText(""+data.count);
                count.setVisibility(View.VISIBLE);
            } else {
                // Visibility is set to GONE here and back to VISIBLE above, so a recycled
                // holder shows the badge again after a later positive count.
                count.setVisibility(View.GONE);
            }
        }
    }

    public class RoomViewHolder extends ItemViewHolder<FriendApplayItemBean> {

        @BindView(R.id.room_img)
        public ImageView roomImg;
        @BindView(R.id.title)
        public TextView title;
        @BindView(R.id.anchor_nick)
        public TextView anchorNick;

        @BindView(R.id.receive)
        public TextView receive;
        @BindView(R.id.ignore)
        public TextView ignore;

        public int position;
        /**
         * The item from the last bind; the click listeners below read it at tap time, so they act
         * on whatever request the holder currently shows.
         */
        public FriendApplayItemBean mRoomBean;

        public RoomViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
            // Listeners are attached once per holder, not per bind, which is why they go through
            // mRoomBean instead of capturing an item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(context, NewProfileActivity.class);
                    intent.putExtra("uid_key",mRoomBean.getFromUid());
                    context.startActivity(intent);
                }
            });
            receive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // true accepts the request with this id; the ignore button below passes false.
                    activity.dealwithApplay(true,mRoomBean.getId());
                }
            });
            ignore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.dealwithApplay(false,mRoomBean.getId());
                }
            });
        }

        @Override
        public void bind(FriendApplayItemBean item) {
            this.mRoomBean=item;
            // Resets the buttons to their pending look first, because a reused holder may still
            // show the disabled state of an earlier accepted or rejected request.
            receive.setEnabled(true);
            ignore.setEnabled(true);
            receive.setText("接受");
            receive.setBackgroundResource(R.drawable.red_circle);
            ignore.setVisibility(View.VISIBLE);
            Glide
                    .with(VactorApplication.getInstance())
                    .load(item.getFromUser().getAvatar())
                    .placeholder(R.drawable.default_img)
                    .into(roomImg);
            title.setText(item.getFromUser().getNick());
            // A null or empty remark falls back to a fixed prompt text.
            if (TextUtils.isEmpty(item.getRemark())){
                anchorNick.setText("請求添加你為好友");
            }else {
                anchorNick.setText(item.getRemark());
            }
            // Result 1 and result 2 each disable both buttons, gray the receive button with its
            // own label and hide ignore; any other result keeps the pending look set above.
            if (item.getResult()==1){
                ignore.setEnabled(false);
                receive.setEnabled(false);
                receive.setText("已接受");
                receive.setBackgroundResource(R.drawable.gray_circle);
                ignore.setVisibility(View.GONE);
            }else if (item.getResult()==2){
                ignore.setEnabled(false);
                receive.setEnabled(false);
                receive.setText("已拒絕");
                receive.setBackgroundResource(R.drawable.gray_circle);
                ignore.setVisibility(View.GONE);
            }

        }
    }

}
