/*
 * Adapts community posts to list rows showing the poster's avatar and gender icon, title, time,
 * text, tags, images and a report button. bindCustomViewHolder passes both the post and its
 * position to the holder's bind, which fills every view and uses the position to hide the divider
 * on the first row. The holder keeps the last bound post, so the report button, wired once in the
 * constructor, reports that post's uid.
 */
package com.almefen.pipiyuewan.adapter;

import android.app.Activity;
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
import com.almefen.pipiyuewan.activity.ReportActivity;
import com.almefen.pipiyuewan.app.VactorApplication;
import com.almefen.pipiyuewan.bean.User;
import com.almefen.pipiyuewan.bean.room.CommunityItemBean1;
import com.almefen.pipiyuewan.fragment.room.FilterTagLayout;
import com.almefen.pipiyuewan.fragment.room.SelfAdapterRelateLayout;
import com.almefen.pipiyuewan.util.PixelUtil;

import java.util.List;

public class CommunityListAdapter extends AbstractListAdapter<CommunityItemBean1>{

    public CommunityListAdapter(Context context, List<CommunityItemBean1> datas) {
        super(context, datas);
    }

    @Override
    public ItemViewHolder createCustomViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_community, null);
    return new RoomViewHolder(view);
    }

    @Override
    public void bindCustomViewHolder(ItemViewHolder holder, int position) {
        // Position is passed along because the holder's divider depends on it.
        holder.bind(list.get(position),position);
    }

    public class RoomViewHolder extends ItemViewHolder<CommunityItemBean1> {

        @BindView(R.id.avatar_iv)
        public ImageView avatar;
        @BindView(R.id.title)
        public TextView title;
        @BindView(R.id.time_tv)
        public TextView time;
        @BindView(R.id.content_tv)
        public TextView content;
        @BindView(R.id.like_count)
        public TextView likeCount;
        @BindView(R.id.filter_container)
        public FilterTagLayout tagLayout;
        @BindView(R.id.image_container)
        public SelfAdapterRelateLayout gridLayout;
        @BindView(R.id.like_iv)
        public ImageView likeIv;
        @BindView(R.id.report_iv)
        public ImageView reportImage;



        @BindView(R.id.divider)
        public View divider;

        public int position;
        /**
         * Null until the first bind, which the report click guards against.
         */
        CommunityItemBean1 data;

        public RoomViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
            reportImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data!=null) {
                        // The adapter's context is cast to Activity here, so the adapter must be
                        // built with an Activity for reporting to work.
                        ReportActivity.reportUser((Activity) context, data.getUid());
                    }
                }
            });
        }

        @Override
        public void bind(CommunityItemBean1 data,int position) {
            // The avatar is loaded only when a user is present; otherwise the row's avatar is cleared.
            if (data.getUser()!=null) {
                Glide.with(VactorApplication.getInstance()).load(data.getUser().getAvatar()).into(avatar);
            } else {
                Glide.with(VactorApplication.getInstance()).load((String) null).into(avatar);
            }
            this.data=data;
            title.setText(data.getTitle());
            time.setText(data.getFormatTime());
            content.setText(data.getContent());
            likeCount.setText("99");
            tagLayout.addTag(data.getTags());
            gridLayout.bind(data.getImgs());
            // Leaves 5dp between the title text and the gender icon set below.
            title.setCompoundDrawablePadding(PixelUtil.dp2Px(context,5));
            int id;
            // A missing user gets the male icon, the same as any sex value other than
            // USER_SEX_FEMALE.
            if (data.getUser() != null && data.getUser().getSex()==User.USER_SEX_FEMALE){
                id = R.drawable.icon_community_sex_female;
            }else {
                id = R.drawable.icon_community_sex_male;
            }
            // Relative placement puts the icon at the end of the title, which is the right side in
            // left-to-right layouts.
            title.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0, id,0);
            // Set on every bind, not only at position 0, because a reused holder may carry a
            // hidden divider from the first row.
            if (position==0){
                divider.setVisibility(View.GONE);
            }else {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

}
