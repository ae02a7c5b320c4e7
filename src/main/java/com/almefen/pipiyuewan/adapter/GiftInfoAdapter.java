/*
 * Lists voice-room gift records, one row per record, in one of two directions set when the adapter
 * is built. In send mode each row shows the receiving user and a label for gifts you sent.
 * Otherwise it shows the sending user and a label for gifts sent to you. bindCustomViewHolder
 * passes the record at a position to RoomViewHolder.bind, which fills in the avatar, nickname,
 * gift icon, gift name with amount and unit, total price and formatted creation time.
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
import com.almefen.pipiyuewan.app.VactorApplication;
import com.almefen.pipiyuewan.bean.User;
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomGiftRecordInfo;
import com.almefen.pipiyuewan.util.CommonUtils;

import java.util.List;

public class GiftInfoAdapter extends AbstractListAdapter<VoiceRoomGiftRecordInfo> {

    /**
     * Read on every bind, so it decides which user of each record the row shows.
     */
    boolean isSendMode;

    public GiftInfoAdapter(Context context,Boolean isSendMode, List<VoiceRoomGiftRecordInfo> list) {
        super(context, list);
        this.isSendMode = isSendMode;
    }


    @Override
    public void bindCustomViewHolder(ItemViewHolder holder, int position) {
        holder.bind(list.get(position));
    }

    @Override
    public ItemViewHolder createCustomViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gift_info_item, null);
        return new RoomViewHolder(view);
    }


    public class RoomViewHolder extends ItemViewHolder<VoiceRoomGiftRecordInfo> {
        @BindView(R.id.room_img)
        public ImageView roomImg;

        @BindView(R.id.title)
        public TextView title;

        @BindView(R.id.tip_tv)
        public TextView tipTv;

        @BindView(R.id.gift_icon)
        public ImageView giftIcon;

        @BindView(R.id.gift_name)
        public TextView giftName;

        @BindView(R.id.gift_piece)
        public TextView giftPiece;

        @BindView(R.id.gift_time)
        public TextView giftTime;



        public int position;

        public RoomViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @SuppressLint("SetTextI18n")
        public void bind(final VoiceRoomGiftRecordInfo voiceRoomGiftRecordInfo) {
            final User user;
            final String tip;
            // The user picked here supplies both the avatar and the nickname below: with
            // isSendMode true, a record from A to B shows B.
            if (isSendMode) {
                tip="收到您送出的禮物";
                user=voiceRoomGiftRecordInfo.getToUser();
            } else {
                user=voiceRoomGiftRecordInfo.getFromUser();
                tip="送給您的禮物";
            }
           // A null user skips getAvatar and getNick, so the row still binds, with the placeholder
           // image and no nickname.
           Glide.with(VactorApplication.getInstance())
                    .load(user != null ? user.getAvatar() : "")
                    .placeholder(R.drawable.default_img)
                    .into(roomImg);

            title.setText(user != null ? user.getNick() : "");
            Glide.with(VactorApplication.getInstance())
                    .load(voiceRoomGiftRecordInfo.getGift() != null ? voiceRoomGiftRecordInfo.getGift().getImage() : "")
                    .placeholder(R.drawable.default_img)
                    .into(giftIcon);
            tipTv.setText(tip);
            // Like the icon load above, this line checks getGift() for null, so a record with
            // no gift shows only the label. The amount and unit are joined with no separator,
            // as in "x3" followed directly by the unit.
            giftName.setText("禮物：" + (voiceRoomGiftRecordInfo.getGift() != null ? voiceRoomGiftRecordInfo.getGift().getName() + " x" + voiceRoomGiftRecordInfo.getAmount()+voiceRoomGiftRecordInfo.getGift().getUnit() : ""));
            // The price line reads getTotal directly and adds a fixed unit suffix, so it is filled
            // even when the record has no gift.
            giftPiece.setText("價格：" + voiceRoomGiftRecordInfo.getTotal()+"鑽");
            // The creation time is formatted by CommonUtils.formatDate, which sets the shown
            // format.
            giftTime.setText(CommonUtils.formatDate(voiceRoomGiftRecordInfo.getCreateTime()));


        }


    }
}
