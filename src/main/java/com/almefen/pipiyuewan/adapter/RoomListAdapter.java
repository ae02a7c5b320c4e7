/*
 * Feeds a RecyclerView list of rooms: a RoomCreateItemBean gives a create-room tile, a
 * RoomBannerItemBean a rotating banner, and any other RoomBean a room card. getItemViewType picks
 * the type from the bean's class, onCreateViewHolder inflates the matching holder, and
 * bindCustomViewHolder passes the bean to that holder's bind. Room cards store the bound bean and
 * read it on click to open the room, asking for a password when it is locked and owned by someone
 * else, or to open the owner's profile. The create tile asks the server for the user's own room
 * and enters it or opens room creation.
 */
package com.almefen.pipiyuewan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bumptech.glide.Glide;
import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.activity.UmengBaseActivity;
import com.almefen.pipiyuewan.app.UserInfoManager;
import com.almefen.pipiyuewan.app.VactorApplication;
import com.almefen.pipiyuewan.bean.room.Banner;
import com.almefen.pipiyuewan.bean.room.RoomBannerItemBean;
import com.almefen.pipiyuewan.bean.room.RoomBean;
import com.almefen.pipiyuewan.bean.room.RoomCreateItemBean;
import com.almefen.pipiyuewan.component.RoundImageView;
import com.almefen.pipiyuewan.remote.RestRequestCallback;
import com.almefen.pipiyuewan.remote.RoomService;
import com.almefen.pipiyuewan.util.ActivityUtil;
import com.almefen.pipiyuewan.util.BannerUtil;
import com.almefen.pipiyuewan.util.CommonToast;
import com.almefen.pipiyuewan.util.FP;
import com.almefen.pipiyuewan.util.ImageUtil;
import com.almefen.pipiyuewan.widgt.CommonInputDialog;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RoomListAdapter extends AbstractListAdapter<RoomBean> {

    /**
     * View type codes returned for the two marker bean classes and matched again in
     * onCreateViewHolder to choose the layout.
     */
    public static final int VIEW_CREATE_ITEM = 2;
    public static final int VIEW_BANNNER_ITEM = 3;

    public RoomListAdapter(Context context, List<RoomBean> datas) {
        super(context, datas);
    }

    @Override
    public int getItemViewType(int position) {
        // The choice rests on the bean's runtime class, so a marker subclass placed at any
        // position decides the layout there; plain rooms fall through to the inherited type.
        RoomBean type = list.get(position);
        if (type instanceof RoomCreateItemBean) {
            return VIEW_CREATE_ITEM;
        } else if (type instanceof RoomBannerItemBean) {
            return VIEW_BANNNER_ITEM;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // VIEW_TYPE_ITEM is the inherited type that getItemViewType gives plain rooms; any type
        // not matched here is left to the superclass.
        if (viewType == VIEW_TYPE_ITEM) {
            return createCustomViewHolder(parent);
        } else if (viewType == VIEW_BANNNER_ITEM) {
            return createBannerViewHolder(parent);
        } else if (viewType == VIEW_CREATE_ITEM) {
            return createHolderForCreateRoom(parent);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public AbstractListAdapter.ItemViewHolder createCustomViewHolder(ViewGroup parent) {
        // Inflated with no parent, so the root's layout attributes in item_room are not applied;
        // createHolderForCreateRoom instead passes the parent with attachToRoot false.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room, null);
        return new RoomViewHolder(view);
    }

    private AbstractListAdapter.ItemViewHolder createBannerViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_item, null);
        return new BannerViewHolder(view);
    }

    private ItemViewHolder createHolderForCreateRoom(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.create_room_item, parent, false);
        return new CreateViewHolder(view);
    }

    @Override
    public void bindCustomViewHolder(ItemViewHolder holder, int position) {
        // Dispatches to the holder's own bind; since getItemViewType chose the holder from the
        // bean's class, each holder receives the bean kind it was built for.
        holder.bind(list.get(position));
    }

    /**
     * One banner page: createView makes the image view that UpdateUI later fills, so createView
     * must have run on the same holder before UpdateUI.
     */
    static class BannerHolder implements com.bigkoo.convenientbanner.holder.Holder<Banner> {
        private RoundImageView imageView;

        @Override
        public View createView(Context context) {

            imageView = new RoundImageView(context, 10);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(final Context context, int position, final Banner banner) {
            ImageUtil.loadImage(context, banner.getImg(), R.drawable.default_pic, imageView);
            // The listener is replaced on every UpdateUI, so a click opens the link of the banner
            // shown last on this page.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BannerUtil.click(context, banner.getLink());
                }
            });
        }

    }

    public static class BannerViewHolder extends ItemViewHolder<RoomBannerItemBean> {

        @BindView(R.id.head_banner)
        public ConvenientBanner<Banner> banner;

        public BannerViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            initBannerView();
        }

        private void initBannerView() {
            // Set once per holder in the constructor, not in bind, so rebinding only swaps pages;
            // the indicator array gives the unselected drawable first and the selected one second.
            banner.setScrollDuration(1500);
            banner.startTurning(4000);
            banner.setPointViewVisible(true)
                    .setPageIndicator(new int[]{R.drawable.point_unselect, R.drawable.point_select})
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        }

        @Override
        public void bind(RoomBannerItemBean item) {

            final List<Banner> bannerInfo = item.bannerInfo;
            // Each bind replaces the page list and its creator, which makes a fresh BannerHolder
            // per page; notifyDataSetChanged then redraws with the new list.
            banner.setPages(new CBViewHolderCreator<BannerHolder>() {

                @Override
                public BannerHolder createHolder() {
                    return new BannerHolder();
                }
            }, bannerInfo);
            banner.notifyDataSetChanged();

        }

    }

    public class RoomViewHolder extends ItemViewHolder<RoomBean> {

        @BindView(R.id.room_img)
        public ImageView roomImg;

        @BindView(R.id.title)
        public TextView title;

        @BindView(R.id.anchor_nick)
        public TextView anchorNick;

        @BindView(R.id.online_count)
        public TextView onlineCount;

        /**
         * The bean last passed to bind; the click listeners, set once in the constructor, read it
         * at click time and ignore clicks that come before the first bind.
         */
        public RoomBean mRoomBean;
        public int position;

        public RoomViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mRoomBean == null) {
                        return;
                    }
                    //房间被锁和自己不是房主的情况下都要弹窗输入密码
                    if (mRoomBean.isLocked() &&
                            UserInfoManager.getInstance().getLoginUserId() != mRoomBean.getOwUid()) {
                        // Only a UmengBaseActivity context can host the password dialog here;
                        // under any other context, a click on a locked room does nothing.
                        if (view.getContext() instanceof UmengBaseActivity) {
                            UmengBaseActivity baseActivity = ((UmengBaseActivity) view.getContext());
                            CommonInputDialog.show(baseActivity,
                                    baseActivity.getSupportFragmentManager(),
                                    "請輸入房間密碼",
                                    "在此輸入密碼",
                                    "取消",
                                    "確定",
                                    2,
                                    new CommonInputDialog.OnConfirmOrCancelListener() {
                                        @Override
                                        public void onCancel() {
                                        }

                                        @Override
                                        public boolean onConfirm(@NotNull String content) {
                                            // Shows a toast and returns false for an empty
                                            // password or one longer than 10 by FP.length; for
                                            // example "1234" opens the room, with the roomId as a
                                            // string and "1234" as password, and returns true.
                                            if (FP.empty(content)) {
                                                CommonToast.show("密碼不能為空");
                                                return false;
                                            } else if (FP.length(content) > 10) {
                                                CommonToast.show("密碼最多10位");
                                                return false;
                                            } else {
                                                ActivityUtil.gotoNewVoiceRoomActivity(
                                                        itemView.getContext(),
                                                        String.valueOf(mRoomBean.getRoomId()),
                                                        content);
                                                return true;
                                            }
                                        }
                                    });
                        }
                    } else {
                        // Unlocked rooms, and locked rooms the logged-in user owns, open directly
                        // with an empty password.
                        ActivityUtil.gotoNewVoiceRoomActivity(
                                view.getContext(),
                                String.valueOf(mRoomBean.getRoomId()),
                                "");
                    }
                }
            });

            // The image has its own listener, so a tap on it opens the owner's profile and does
            // not reach the card's room-opening listener.
            roomImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mRoomBean != null) {
                        ActivityUtil.gotoUserProfileActivity(view.getContext(), mRoomBean.getOwUid());
                    }
                }
            });
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void bind(RoomBean item) {
            // The bean is stored first, so clicks always follow the room bound last.
            mRoomBean = item;

            if (item.getOwner() == null) {
                // A null model shows the placeholder and replaces any earlier room's avatar.
                Glide.with(VactorApplication.getInstance())
                        .load((String) null)
                        .placeholder(R.drawable.default_img)
                        .into(roomImg);
                // The nick is cleared too, or a recycled card would keep the previous owner's
                // name.
                anchorNick.setText("");
            } else {
                // Glide is given the application instance rather than the card's context, so the
                // load follows the app's lifecycle, not an activity's.
                Glide.with(VactorApplication.getInstance())
                        .load(item.getOwner().getAvatar())
                        .placeholder(R.drawable.default_img)
                        .into(roomImg);
                anchorNick.setText(item.getOwner().getNick());
            }
            title.setText(item.getTitle());
            // Appending to an empty string turns the count into text; passing the int alone to
            // setText would be read as a string resource id.
            onlineCount.setText(item.getCount() + "");

            // Both branches set the drawables because holders are recycled: a card that last
            // showed a locked room must lose the lock icon, which sits in the end slot.
            if (!item.isLocked()) {
                title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_room_lock_state, 0);
            }
        }
    }

    /**
     * Tile for creating a room; it binds no data, and a click chooses between entering the user's
     * existing room and opening room creation, based on a server reply.
     */
    public static class CreateViewHolder extends AbstractListAdapter.ItemViewHolder {
        public View content;

        public CreateViewHolder(View view) {
            super(view);
            this.content = view;

            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // Nothing is opened until the server answers in this callback, and each tap
                    // sends a new query.
                    RoomService.queryMyRoomInfo(new RestRequestCallback() {
                        @Override
                        public void onFailure(IOException e) {
                            Log.e(TAG, "queryMyRoomInfo onFailure", e);
                            CommonToast.show("服務器異常，請稍後在試");
                        }

                        @Override
                        public void onSuccess(JSONObject result) {
                            Log.d(TAG, "queryMyRoomInfo onSuccess result=" + result.toJSONString());
                            // Only code 200 counts as success; any other code shows the reply's
                            // desc text. On success, a room object with roomId above 0, e.g. 12,
                            // enters room "12" with no password, while a missing room or a roomId
                            // of 0 or less opens the create page.
                            if (result.getIntValue("code") == 200) {
                                JSONObject data = result.getJSONObject("data");
                                JSONObject dataRoom = data.getJSONObject("room");
                                if (dataRoom != null) {
                                    long roomId = dataRoom.getLongValue("roomId");
                                    if (roomId > 0) {
                                        ActivityUtil.gotoNewVoiceRoomActivity(
                                                v.getContext(),
                                                String.valueOf(roomId),
                                                ""
                                        );
                                    } else {
                                        ActivityUtil.gotoCreateRoomPage(v.getContext());
                                    }
                                } else {
                                    ActivityUtil.gotoCreateRoomPage(v.getContext());
                                }
                            } else {
                                CommonToast.show(result.getString("desc"));
                            }
                        }
                    });

                }
            });
        }
    }
}
