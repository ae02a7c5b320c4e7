/*
 * Feeds a rank list into a RecyclerView through AbstractListAdapter, using two kinds of row.
 * getItemViewType marks any element that is a RankListFragment.TopRankUser with CUSTOM_ITEM, and
 * onCreateViewHolder turns that type into a TopViewHolder that shows three podium users. Other
 * types go to the parent's onCreateViewHolder, and createCustomViewHolder, the hook overridden
 * here, builds the plain RoomViewHolder rows. bindCustomViewHolder hands each element and its
 * position to the holder's bind, and both holders open a user's profile on tap through
 * ActivityUtil.
 */
package com.almefen.pipiyuewan.adapter;

import android.content.Context;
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
import com.almefen.pipiyuewan.app.VactorApplication;
import com.almefen.pipiyuewan.bean.room.RankUserBean;
import com.almefen.pipiyuewan.fragment.message.RankListFragment;
import com.almefen.pipiyuewan.util.ActivityUtil;

import java.util.List;

public class RankAdapter extends AbstractListAdapter<RankUserBean> {

    /**
     * View type returned for TopRankUser elements; onCreateViewHolder checks for this same value
     * to build a TopViewHolder.
     */
    public static final int CUSTOM_ITEM = 2;

    public RankAdapter(Context context, List<RankUserBean> list) {
        super(context, list);
    }

    @Override
    public int getItemViewType(int position) {
        // The choice rests on the element's runtime class, not its position, so a TopRankUser
        // anywhere in list gets the podium layout.
        if (list.get(position) instanceof RankListFragment.TopRankUser) {
            return CUSTOM_ITEM;
        }
        return super.getItemViewType(position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == CUSTOM_ITEM) {
          return   createAddReqItemViewHolder(parent);
        }

      return super.onCreateViewHolder(parent,viewType);

    }



    public ItemViewHolder createAddReqItemViewHolder(ViewGroup parent) {
        // Inflating against parent with attachToRoot false gives the row layout params from the
        // RecyclerView and leaves the attaching to the RecyclerView itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top_rank, parent, false);
        return new TopViewHolder(view);
    }


    @Override
    public ItemViewHolder createCustomViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_normal_rank, null);
        return new RoomViewHolder(view);
    }

    /**
     * The call goes through the raw holder type, so it depends on the view type having paired each
     * TopRankUser with a TopViewHolder; a plain RankUserBean that reached a TopViewHolder would
     * throw ClassCastException.
     */
    @Override
    public void bindCustomViewHolder(ItemViewHolder holder, int position) {
        holder.bind(list.get(position), position);
    }

    public class TopViewHolder extends ItemViewHolder<RankListFragment.TopRankUser> {

        /**
         * Set by bind and read by the three avatar listeners, so a tap acts on the element bound
         * most recently.
         */
        public RankListFragment.TopRankUser mRoomBean;
        @BindView(R.id.no2_nick)
        public TextView no2Nick;
        @BindView(R.id.no1_nick)
        public TextView no1Nick;
        @BindView(R.id.no3_nick)
        public TextView no3Nick;
        @BindView(R.id.no1_avatar)
        public ImageView no1Img;
        @BindView(R.id.no3_avatar)
        public ImageView no3Img;
        @BindView(R.id.no2_avatar)
        public ImageView no2Img;

        public TopViewHolder(View view) {
            super(view);
            // The fields must be bound before the listeners below are attached to no1Img, no2Img
            // and no3Img, or those calls would reach null views.
            ButterKnife.bind(TopViewHolder.this, view);
            // Avatar slot 1 opens the profile of topUsers.get(0). Each listener checks the list
            // size again, so a podium of fewer than three users ignores taps on the empty slots;
            // with two users, for example, the third avatar does nothing.
            no1Img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRoomBean.topUsers!=null&&mRoomBean.topUsers.size()>0&&mRoomBean.topUsers.get(0)!=null){
                        ActivityUtil.gotoUserProfileActivity(context, mRoomBean.topUsers.get(0).getUid());
                    }
                }
            });
            no2Img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRoomBean.topUsers!=null&&mRoomBean.topUsers.size()>1&&mRoomBean.topUsers.get(1)!=null){
                        ActivityUtil.gotoUserProfileActivity(context, mRoomBean.topUsers.get(1).getUid());
                    }
                }
            });
            no3Img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRoomBean.topUsers!=null&&mRoomBean.topUsers.size()>2&&mRoomBean.topUsers.get(2)!=null){
                        ActivityUtil.gotoUserProfileActivity(context, mRoomBean.topUsers.get(2).getUid());
                    }
                }
            });
        }

        @Override
        public void bind(RankListFragment.TopRankUser bean, int position) {
            mRoomBean = bean;
            // Each podium slot is filled only when the list has a non-null user at that index, so
            // a list of one or two clears the later slots.
            if (mRoomBean.topUsers!=null&&mRoomBean.topUsers.size()>0&&mRoomBean.topUsers.get(0)!=null&&mRoomBean.topUsers.get(0).getUser()!=null){
                // getUser() is checked for null here, as in RoomViewHolder.
                no1Nick.setText(mRoomBean.topUsers.get(0).getUser().getNick());
                // Loading through the application instance ties the request to the app's lifecycle
                // rather than to an activity's.
                Glide.with(VactorApplication.getInstance()).load(mRoomBean.topUsers.get(0).getUser().getAvatar()).placeholder(R.drawable.default_img).into(no1Img);
            } else {
                no1Nick.setText("");
                // Loading a null model into the view replaces any request left over from the
                // holder's earlier element, so a recycled podium shows the placeholder instead of
                // an earlier avatar.
                Glide.with(VactorApplication.getInstance()).load((String) null).placeholder(R.drawable.default_img).into(no1Img);
            }

            if (mRoomBean.topUsers!=null&&mRoomBean.topUsers.size()>1&&mRoomBean.topUsers.get(1)!=null&&mRoomBean.topUsers.get(1).getUser()!=null){
                no2Nick.setText(mRoomBean.topUsers.get(1).getUser().getNick());
                Glide.with(VactorApplication.getInstance()).load(mRoomBean.topUsers.get(1).getUser().getAvatar()).placeholder(R.drawable.default_img).into(no2Img);
            } else {
                no2Nick.setText("");
                Glide.with(VactorApplication.getInstance()).load((String) null).placeholder(R.drawable.default_img).into(no2Img);
            }

            if (mRoomBean.topUsers!=null&&mRoomBean.topUsers.size()>2&&mRoomBean.topUsers.get(2)!=null&&mRoomBean.topUsers.get(2).getUser()!=null){
                no3Nick.setText(mRoomBean.topUsers.get(2).getUser().getNick());
                Glide.with(VactorApplication.getInstance()).load(mRoomBean.topUsers.get(2).getUser().getAvatar()).placeholder(R.drawable.default_img).into(no3Img);
            } else {
                no3Nick.setText("");
                Glide.with(VactorApplication.getInstance()).load((String) null).placeholder(R.drawable.default_img).into(no3Img);
            }
        }
    }

    /**
     * Plain rank row for a RankUserBean, in which the whole item view is the tap target.
     */
    public class RoomViewHolder extends ItemViewHolder<RankUserBean> {

        public RankUserBean mRoomBean;
        @BindView(R.id.room_img)
        public ImageView roomImg;
        @BindView(R.id.title)
        public TextView title;
        @BindView(R.id.anchor_nick)
        public TextView anchorNick;
        @BindView(R.id.rank_tv)
        public TextView positionTv;

        public RoomViewHolder(View view) {
            super(view);
            ButterKnife.bind(RoomViewHolder.this, view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mRoomBean is null while the bound bean has no user, so taps on such
                    // rows do nothing.
                    if (mRoomBean == null) {
                        return;
                    }
                    // Uses the bean's own getUid(), not the nested user's, to pick the profile.
                    ActivityUtil.gotoUserProfileActivity(context, mRoomBean.getUid());
                }
            });
        }

        @Override
        public void bind(RankUserBean bean, int position) {
            // Rank numbers continue after the top three shown in the header item.
            if (bean.getUser()==null){
                // A bean without a user still gets its rank number, and the row's earlier user
                // data is cleared.
                mRoomBean = null;
                // Clearing every view matters because the holder is reused; without it, the row
                // would keep the text and avatar of the element bound before.
                title.setText("");
                anchorNick.setText("");
                Glide.with(VactorApplication.getInstance()).load((String) null).placeholder(R.drawable.default_img).into(roomImg);
                // For example, position 1 prints "4" and position 5 prints "8".
                positionTv.setText((position+3)+"");
                return;
            }
            // mRoomBean is set only once a user is known, which is what lets the click listener
            // treat null as a row to ignore.
            mRoomBean = bean;
            Glide.with(VactorApplication.getInstance()).load(bean.getUser().getAvatar()).placeholder(R.drawable.default_img).into(roomImg);
            title.setText(bean.getUser().getNick());
            // The intro string fills the anchorNick view, while the nickname fills title.
            anchorNick.setText(bean.getUser().getIntro());
            positionTv.setText((position+3)+"");
        }
    }
}
