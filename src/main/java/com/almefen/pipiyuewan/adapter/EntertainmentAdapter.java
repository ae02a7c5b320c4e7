/*
 * Feeds room entries into a refreshable list, choosing one of two item layouts from the style
 * passed at construction. createCustomViewHolder builds a grid holder or a row holder, and
 * bindCustomViewHolder hands the RoomBean at a position to that holder's bind, which caches it and
 * fills the views. Both holders open the voice room on a click. A locked room owned by another
 * user first asks for a password through an input dialog, and the row holder also opens the
 * owner's profile from its avatar.
 */
package com.almefen.pipiyuewan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.activity.UmengBaseActivity;
import com.almefen.pipiyuewan.app.UserInfoManager;
import com.almefen.pipiyuewan.app.VactorApplication;
import com.almefen.pipiyuewan.bean.room.RoomBean;
import com.almefen.pipiyuewan.util.ActivityUtil;
import com.almefen.pipiyuewan.util.CommonToast;
import com.almefen.pipiyuewan.util.FP;
import com.almefen.pipiyuewan.util.TimeUtils;
import com.almefen.pipiyuewan.widgt.CommonInputDialog;

import org.jetbrains.annotations.NotNull;

public class EntertainmentAdapter extends  AbstractRefreshListAdapter<RoomBean> {
    /**
     * Only 2 selects the grid layout; every other value, including the default 1, gives the row
     * layout.
     */
    private int style = 1;

    public EntertainmentAdapter(Context context,int style) {
        super(context);
        this.style = style;
    }

    @Override
    public ItemViewHolder createCustomViewHolder(ViewGroup viewGroup) {

        if(style ==2){
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_grid_room, null);
            return new EntertainmentHolder(v);
        }else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_new_room, null);
            return new RoomViewHolder(v);
        }
    }

    @Override
    public void bindCustomViewHolder(final ItemViewHolder<RoomBean> itemViewHolder, int i) {
        // An index of list.size() or more returns without binding, so the holder keeps what it
        // showed before.
        if (list.size() <= i) {
            return;
        }
        itemViewHolder.bind(list.get(i));
    }



    public static class RoomViewHolder extends ItemViewHolder<RoomBean> {
        /**
         * Cached by bind and read by both click listeners, so a click acts on the bean most
         * recently bound to this holder.
         */
        public  RoomBean mRoomBean;
        public int position;
        @BindView(R.id.room_img)
        public ImageView roomImg;
        @BindView(R.id.title)
        public  TextView title;
        @BindView(R.id.anchor_nick)
        public  TextView anchorNick;
        @BindView(R.id.online_count)
        public  TextView onlineCount;
        @BindView(R.id.time_label)
        public  TextView timeLable;


        public RoomViewHolder(View view) {
            super(view);
            ButterKnife.bind(this,view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Before the first bind there is no bean, so the click is ignored.
                    if ( mRoomBean == null){
                        return;
                    }
                    // Locked rooms owned by someone else ask for a password first
                    if(mRoomBean.isLocked()&& UserInfoManager.getInstance().getLoginUserId() != (mRoomBean.getOwUid())){
                        // The dialog needs a support fragment manager, so on any other context
                        // type a click on a locked room does nothing.
                        if(view.getContext() instanceof  UmengBaseActivity){
                            UmengBaseActivity activity = (UmengBaseActivity) view.getContext();
                            CommonInputDialog.show(activity, activity.getSupportFragmentManager(), "請輸入房間密碼", "在此輸入密碼", "取消", "確定", 2, new CommonInputDialog.OnConfirmOrCancelListener() {
                                @Override
                                public boolean onConfirm(@NotNull String input) {
                                    if (FP.empty(input)) {
                                        CommonToast.show("密碼不能為空");
                                        return false;
                                    }
                                    if (FP.length(input) > 10) {
                                        CommonToast.show("密碼最多10位");
                                        return false;
                                    }
                                    ActivityUtil.gotoNewVoiceRoomActivity(itemView.getContext(),String.valueOf(mRoomBean.getRoomId()),input);
                                    return true;
                                }

                                @Override
                                public void onCancel() {

                                }
                            });

                        }
                    }else{
                        // Unlocked rooms, and locked rooms the logged-in user owns, open with an
                        // empty password string.
                        ActivityUtil.gotoNewVoiceRoomActivity(view.getContext(),String.valueOf(mRoomBean.getRoomId()),"");
                    }


                }
            });
            // A separate listener on the avatar opens the owner's profile instead of the room.
            roomImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ( mRoomBean == null){
                        return;
                    }
                    ActivityUtil.gotoUserProfileActivity(view.getContext(),mRoomBean.getOwUid());
                }
            });
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void bind(RoomBean bean) {
            if (bean == null) {
                return;
            }
            this.mRoomBean = bean;
            // Without an owner the bean is still cached for clicks, but no view is updated.
            if (bean.getOwner() == null) {
                return;
            }

            // The image is the owner's avatar, not the room cover, and Glide is given the
            // application context rather than the item's context.
            Glide.with(VactorApplication.getInstance()).load(bean.getOwner().getAvatar())
                    .placeholder(R.drawable.default_img)
                    .into(roomImg);

            title.setText(bean.getTitle());
            anchorNick.setText(bean.getOwner().getNick());
            onlineCount.setText(bean.getCount()+"");
            // The started time is divided by 60000 and cast to int, treating it as milliseconds
            // and giving whole minutes, e.g. 150000 gives 2, which is then passed to
            // TimeUtils.beforeDuration.
            timeLable.setText(TimeUtils.beforeDuration((int) (bean.getStartedTime() / (1000 * 60))));
            // The lock icon sits to the right of the title; all zeros remove every compound
            // drawable, which matters because holders are reused.
            if(!bean.isLocked()){
                title.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            }else{
                title.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_room_lock_state,0);
            }

        }
    }




    /**
     * Grid cell holder for style 2: cover image, online count and title, with the same password
     * flow on click but no avatar listener.
     */
    public static class EntertainmentHolder extends ItemViewHolder<RoomBean> {
        public  RoomBean mRoomBean;
        @BindView(R.id.ren_count)
        TextView renCountView;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.image_view)
        ImageView imageView;

        public EntertainmentHolder(View view) {
            super(view);
            ButterKnife.bind(this,view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if ( mRoomBean == null){
                        return;
                    }
                    // Locked rooms owned by someone else ask for a password first
                    if(mRoomBean.isLocked()&& UserInfoManager.getInstance().getLoginUserId() !=(mRoomBean.getOwUid())){
                        if(view.getContext() instanceof  UmengBaseActivity){
                            UmengBaseActivity activity = (UmengBaseActivity) view.getContext();
                            CommonInputDialog.show(activity, activity.getSupportFragmentManager(), "請輸入房間密碼", "在此輸入密碼", "取消", "確定", 2, new CommonInputDialog.OnConfirmOrCancelListener() {
                                @Override
                                public boolean onConfirm(@NotNull String input) {
                                    if (FP.empty(input)) {
                                        CommonToast.show("密碼不能為空");
                                        return false;
                                    }
                                    if (FP.length(input) > 10) {
                                        CommonToast.show("密碼最多10位");
                                        return false;
                                    }
                                    ActivityUtil.gotoNewVoiceRoomActivity(itemView.getContext(),String.valueOf(mRoomBean.getRoomId()),input);
                                    return true;
                                }

                                @Override
                                public void onCancel() {

                                }
                            });

                        }
                    }else{
                        ActivityUtil.gotoNewVoiceRoomActivity(view.getContext(),String.valueOf(mRoomBean.getRoomId()),"");
                    }


                }
            });
        }

        @Override
        public void bind(RoomBean bean) {
            if (bean == null) {
                return;
            }
            this.mRoomBean = bean;
            // As in the row holder, a missing owner stops binding even though only the cover,
            // count and title are shown.
            if (bean.getOwner() == null) {
                return;
            }

            // Loads the room cover, unlike the row holder, which shows the owner's avatar.
            Glide.with(VactorApplication.getInstance()).load(bean.getCover())
                    .placeholder(R.drawable.default_img)
                    .into(imageView);

            renCountView.setText(bean.getCount()+"");
            title.setText(bean.getTitle());


        }
        }

}
