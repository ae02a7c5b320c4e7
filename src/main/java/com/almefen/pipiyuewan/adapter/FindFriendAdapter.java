/*
 * Shows mixed search results, rooms and users, in one list using a single item layout.
 * getItemViewType marks RoomBean entries with ROOM_ITEM and onCreateViewHolder builds a
 * UserViewHolder for them, while other types go through the parent adapter. bindCustomViewHolder
 * passes the item and its position to bind, which fills the views by type and uses the position
 * and the previous item to decide which section label to show. Clicks open a user's profile or a
 * room, and the status icon opens the room a user is in.
 */
package com.almefen.pipiyuewan.adapter;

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
import com.almefen.pipiyuewan.activity.SearchActivity;
import com.almefen.pipiyuewan.app.VactorApplication;
import com.almefen.pipiyuewan.bean.User;
import com.almefen.pipiyuewan.bean.room.AbsBean;
import com.almefen.pipiyuewan.bean.room.RoomBean;
import com.almefen.pipiyuewan.util.ActivityUtil;

import java.util.List;

public class FindFriendAdapter extends AbstractListAdapter<AbsBean> {
    public static final int ROOM_ITEM = 0X02;
    AcceptClickListener mAcceptClickListener;

    public FindFriendAdapter(SearchActivity activity, List<AbsBean> list) {
        super(activity, list);
        this.activity = activity;
    }
    SearchActivity activity ;

    @Override
    public int getItemViewType(int position) {
        // Any RoomBean gets ROOM_ITEM; users fall back to the superclass's type.
        AbsBean item = list.get(position);
        if (item instanceof RoomBean) {
            return ROOM_ITEM;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ROOM_ITEM) {
            return createRoomViewHolder(parent);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * Inflates the same item_find layout and holder as createCustomViewHolder, so rooms and users
     * differ only in how bind fills the views.
     */
    public ItemViewHolder createRoomViewHolder(ViewGroup viewGroup) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_find, null);
        return new UserViewHolder(v);
    }

    @Override
    public ItemViewHolder createCustomViewHolder(ViewGroup viewGroup) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_find, null);
        return new UserViewHolder(v);
    }

    public void setAcceptClickListener(AcceptClickListener acceptClickListener) {
        this.mAcceptClickListener = acceptClickListener;
    }

    @Override
    public void bindCustomViewHolder(final ItemViewHolder itemViewHolder, final int i) {
        // The position is forwarded because bind reads the previous list item to place section
        // labels.
        itemViewHolder.bind(list.get(i), i);
    }

    public interface AcceptClickListener {
        void onAcceptClick(long roomId);
    }


    /**
     * Non-static so it can read the adapter's list and context directly; data holds the last bound
     * item and roomId the room id last decoded for a user.
     */
    public class UserViewHolder extends ItemViewHolder<AbsBean> {
        public int position;
        public long roomId;
        AbsBean data;
        @BindView(R.id.room_img)
        public ImageView roomImg;
        @BindView(R.id.room_status_icon)
        public ImageView roomStatus;
        @BindView(R.id.title)
        public TextView title;
        @BindView(R.id.anchor_nick)
        public TextView anchorNick;
        @BindView(R.id.receive)
        public TextView receive;
        @BindView(R.id.search_flag)
        public TextView searchFlag;


        public UserViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any item that is not a User is cast to RoomBean and opens that room with an
                    // empty password.
                    if (data instanceof User) {
                        User userBean = (User) data;
                        Intent intent = new Intent(context, NewProfileActivity.class);
                        intent.putExtra("uid_key", userBean.getUid());
                        context.startActivity(intent);
                    } else {
                        RoomBean roomBean = (RoomBean) data;
                        ActivityUtil.gotoNewVoiceRoomActivity(view.getContext(),String.valueOf(roomBean.getRoomId()),"");
                    }
                }
            });
            roomStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only user rows react, using the roomId decoded in the last bind.
                    if (data instanceof User) {
                        ActivityUtil.gotoNewVoiceRoomActivity(context, roomId + "","");
                    }
                }
            });

        }

        @Override
        public void bind(AbsBean bean, int position) {
            data = bean;
            // The label is hidden first because holders are reused; only the checks below turn it
            // back on.
            searchFlag.setVisibility(View.GONE);
            if (bean instanceof User) {
                User userBean = (User) bean;
                Glide.with(VactorApplication.getInstance()).load(userBean.getAvatar())
                        .placeholder(R.drawable.default_img)
                        .into(roomImg);
                title.setText(userBean.getNick());
                // The "用戶" label shows only on a user row that directly follows a room row in list
                // order.
                if (position > 0 && list.get(position - 1) instanceof RoomBean) {
                    searchFlag.setVisibility(View.VISIBLE);
                    searchFlag.setText("用戶");
                }
                try {
                    // Long.decode accepts decimal, 0x or # hex and leading-zero octal, so "0x1F"
                    // gives 31 and "012" gives 10. A null or unparsable id throws and the catch
                    // hides the icon, as does a value of 0 or less.
                    roomId = Long.decode(userBean.getRoomId());
                    if (roomId > 0) {
                        roomStatus.setVisibility(View.VISIBLE);
                    } else {
                        roomStatus.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    roomStatus.setVisibility(View.GONE);
                }


            } else {
                RoomBean roomBean = (RoomBean) bean;

                Glide.with(VactorApplication.getInstance()).load(roomBean.getCover())
                        .placeholder(R.drawable.default_img)
                        .into(roomImg);
                title.setText(roomBean.getTitle());
                // The "房間" label goes only on the first row, so it heads the list only when that
                // row is a room; e.g. for [room, room, user, user], rows 0 and 2 get 房間 and 用戶.
                if(position == 0){
                    searchFlag.setVisibility(View.VISIBLE);
                    searchFlag.setText("房間");
                }
                // The status icon shows only when isLive equals 1.
                if (roomBean.getIsLive() == 1) {
                    roomStatus.setVisibility(View.VISIBLE);
                } else {
                    roomStatus.setVisibility(View.GONE);
                }
            }
        }


    }

}
