/*
 * Shows a follow list that can mix two kinds of rows: AddFriendReq entries become a friend-request
 * row and all other entries become a person row. getItemViewType returns CUSTOM_ITEM for request
 * entries, and onCreateViewHolder uses that value to build a ReqViewHolder, passing other types to
 * the base adapter. bindCustomViewHolder hands the entry at a position to the holder's bind. The
 * request holder publishes its badge view in redPoint, so showRedPoint and hideRedPoint do nothing
 * until such a row has been built.
 */
package com.almefen.pipiyuewan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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
import com.almefen.pipiyuewan.bean.FollowItemBean;
import com.almefen.pipiyuewan.fragment.message.FriendsListFragment;
import com.almefen.pipiyuewan.util.ActivityUtil;

import java.util.List;

public class FollowAdapter extends AbstractListAdapter<FollowItemBean> {

    public FollowAdapter(Context context, List<FollowItemBean> list) {
        super(context, list);
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind follows the entry's runtime class: an AddFriendReq at position 0 yields 2,
        // and any other entry gets whatever the base adapter returns.
        if (list.get(position) instanceof FriendsListFragment.AddFriendReq) {
            return CUSTOM_ITEM;
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * Set by the most recently built ReqViewHolder and null until one exists; both methods below
     * check for null first.
     */
    public TextView redPoint;

    public void showRedPoint() {
        if (redPoint != null) {
            redPoint.setVisibility(View.VISIBLE);
            // Clearing the text leaves the badge as a plain dot, unlike ReqViewHolder.bind, which
            // writes the count.
            redPoint.setText("");
        }
    }

    public void hideRedPoint() {
        if (redPoint != null) {
            redPoint.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindCustomViewHolder(ItemViewHolder holder, int position) {
        // For person rows this is RoomViewHolder.bind, which also stores the entry for the click
        // handlers.
        holder.bind(list.get(position));
    }

    @Override
    public ItemViewHolder createCustomViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend, null);
        return new RoomViewHolder(view);
    }

    public class RoomViewHolder extends ItemViewHolder<FollowItemBean> {
        @BindView(R.id.room_img)
        public ImageView roomImg;

        @BindView(R.id.title)
        public TextView title;

        @BindView(R.id.anchor_nick)
        public TextView anchorNick;

        @BindView(R.id.room_status_icon)
        public ImageView roomStatus;

        public int position;

        /**
         * Holds the entry last passed to bind; both click handlers read it when clicked, so a
         * recycled row acts on its current entry.
         */
        public FollowItemBean mRoomBean;

        public RoomViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the profile screen for the bound entry, passing its uid under the
                    // extra key uid_key.
                    Intent intent = new Intent(context, NewProfileActivity.class);
                    intent.putExtra("uid_key", mRoomBean.getUid());
                    context.startActivity(intent);
                }
            });

            roomStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The room id is passed as a string, and the icon is visible only when bind
                    // found a room id above zero.
                    ActivityUtil.gotoNewVoiceRoomActivity(context, String.valueOf(mRoomBean.getRoomId()), "");
                }
            });
        }

        public void bind(FollowItemBean bean) {
            mRoomBean = bean;
            Glide.with(VactorApplication.getInstance())
                    .load(bean.getAvatar())
                    .placeholder(R.drawable.default_img)
                    .into(roomImg);

            title.setText(bean.getNick());
            anchorNick.setText(bean.getIntro());

            // A room id of 0 or less hides the room icon. Both branches set visibility so that a
            // recycled row never keeps the previous entry's state.
            if (bean.getRoomId() > 0) {
                roomStatus.setVisibility(View.VISIBLE);
            } else {
                roomStatus.setVisibility(View.GONE);
            }
        }
    }


    /**
     * View type for request rows; it has to differ from the types the base adapter returns, or
     * onCreateViewHolder would send those rows here too.
     */
    public final static int CUSTOM_ITEM = 2;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == CUSTOM_ITEM) {
            return createAddReqItemViewHolder(parent);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }


    /**
     * Called from onCreateViewHolder for CUSTOM_ITEM; builds the request row from item_add_msg.
     */
    public ItemViewHolder createAddReqItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_msg, null);
        return new ReqViewHolder(view);
    }

    public class ReqViewHolder extends ItemViewHolder<FriendsListFragment.AddFriendReq> {
        @BindView(R.id.red_point)
        public TextView count;

        public ReqViewHolder(View itemView) {
            super(itemView);
            // Binding has to happen before the badge is published below, or redPoint would receive
            // a null count.
            butterknife.ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the friend-request screen with no extras, because this click does not
                    // depend on the bound entry.
                    Intent intent = new Intent(context, RequestAddFriendActivity.class);
                    context.startActivity(intent);
                }
            });

            // the adapter toggles this badge through showRedPoint/hideRedPoint
            FollowAdapter.this.redPoint = count;
        }

        @Override
        public void bind(FriendsListFragment.AddFriendReq bean) {

            // A missing or non-positive count hides the badge. A positive count makes it visible
            // again and shows the number, even on a recycled holder that was hidden before.
            if (bean == null || bean.count <= 0) {
                count.setVisibility(View.GONE);
            } else {
                count.setVisibility(View.VISIBLE);
                count.setText(bean.count + "");
            }

        }
    }
}
