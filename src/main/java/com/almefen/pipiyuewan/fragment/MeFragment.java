/*
 * Builds the personal mine screen and keeps it filled with the logged-in user. onCreateView stacks
 * a profile header, a divider and a wrapper of menu rows into mine_root, and the gift, account and
 * invite rows appear only when VoiceRoomCore.INSTANCE.isOpenGift() is true. Each onVisible reloads
 * the user from UserInfoManager and fills the avatar, ID and nickname, and the main-thread
 * EventBus handler refreshes the same views when a query result for the same uid comes in.
 * showPhotoDialog lets the user take a photo after a camera permission check, or pick one; results
 * go through onActivityResult to PhotoUtils, whose listener stores the chosen Uri in selectUri.
 */
package com.almefen.pipiyuewan.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.activity.AppShareActivity;
import com.almefen.pipiyuewan.activity.GiftInfoActivity;
import com.almefen.pipiyuewan.activity.MyBalanceActivity;
import com.almefen.pipiyuewan.activity.NewProfileActivity;
import com.almefen.pipiyuewan.activity.NewSettingActivity;
import com.almefen.pipiyuewan.activity.SecurityCenterActivity;
import com.almefen.pipiyuewan.app.UserInfoManager;
import com.almefen.pipiyuewan.app.VactorApplication;
import com.almefen.pipiyuewan.bean.User;
import com.almefen.pipiyuewan.component.BottomMenuDialog;
import com.almefen.pipiyuewan.component.MineMenuFactory;
import com.almefen.pipiyuewan.core.room.VoiceRoomCore;
import com.almefen.pipiyuewan.event.Event;
import com.almefen.pipiyuewan.fragment.young.YoungModePopActivity;
import com.almefen.pipiyuewan.util.PhotoUtils;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeFragment extends UmengBaseFragment {
    /**
     * Request code used for both camera permission requests in showPhotoDialog.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 101;
    private View contentView;
    private ImageView avatarView;
    private BottomMenuDialog dialog;

    private PhotoUtils photoUtils;

    /**
     * Last picture Uri reported by PhotoUtils; it stays null until a photo result arrives and is
     * not cleared on cancel.
     */
    private Uri selectUri;

    /**
     * Set by onVisible when a user is logged in. onQueryUserInfoResult reads its uid without a
     * null check, so it relies on onVisible having stored a user first.
     */
    private User user;

    ViewGroup rootView;

    ViewGroup basicMenuWrapper;

    public static MeFragment newInstance() {
        MeFragment fragment = new MeFragment();
        Bundle args = new Bundle();
        // An empty argument bundle; nothing in this class reads it back.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_mine, container, false);
        // The camera and gallery results come back here; the picked picture is kept in selectUri.
        photoUtils = new PhotoUtils(new PhotoUtils.OnPhotoResultListener() {
            @Override
            public void onPhotoResult(Uri uri) {
                selectUri = uri;
            }

            @Override
            public void onPhotoCancel() {
            }
        });
        rootView = contentView.findViewById(R.id.mine_root);
        // Inflated against rootView so it gets rootView's layout params, but not attached, so the
        // rows can be added explicitly in order: header, divider, then the menu wrapper.
        View userInfoView = inflater.inflate(R.layout.view_mine_menu_info, rootView, false);
        userInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getContext(), NewProfileActivity.class);
                // Opens the profile page for the logged-in user, passing the id under uid_key.
                intent.putExtra("uid_key",UserInfoManager.getInstance().getLoginUserId());
                startActivity(intent);
            }
        });
        avatarView = userInfoView.findViewById(R.id.mine_avatar);
        rootView.addView(userInfoView);
        View dividerView = inflater.inflate(R.layout.view_mine_menu_divider, rootView, false);
        rootView.addView(dividerView);

        // Rows are added to this wrapper first, and the wrapper joins rootView once the gated rows
        // and the settings row are in.
        basicMenuWrapper = (ViewGroup) inflater.inflate(R.layout.view_mine_menu_wrapper, rootView, false);

        //我的礼物
        if (VoiceRoomCore.INSTANCE.isOpenGift()) {
            View giftMenu = MineMenuFactory.newInstance(getContext(), inflater, R.drawable.icon_gift, "我的礼物", GiftInfoActivity.class);
            basicMenuWrapper.addView(giftMenu);
        }

        //我的账户
        if (VoiceRoomCore.INSTANCE.isOpenGift()) {
            View accountMenu = MineMenuFactory.newInstance(getContext(), inflater, R.drawable.icon_account, "我的账户", MyBalanceActivity.class);
            basicMenuWrapper.addView(accountMenu);
        }
        //安全中心
        View securityView = MineMenuFactory.newInstance(getContext(), inflater, R.drawable.icon_security, "安全中心", SecurityCenterActivity.class);
        basicMenuWrapper.addView(securityView);

        View settingView = MineMenuFactory.newInstance(getContext(), inflater, R.drawable.icon_setting, "设置", NewSettingActivity.class);
        basicMenuWrapper.addView(settingView);
        if (VoiceRoomCore.INSTANCE.isOpenGift()) {
            // The invite row uses the overload with an explicit text color and, like the gift and
            // account rows, appears only while gifts are open.
            View helpView = MineMenuFactory.newInstance(getContext(), inflater, R.drawable.icon_share_activity, "邀请好友送大礼~", Color.parseColor("#923AFF"), AppShareActivity.class);
            basicMenuWrapper.addView(helpView);
        }
        rootView.addView(basicMenuWrapper);

        // Added after the wrapper is already in rootView, so it still appears inside the wrapper
        // as its last row; it uses getLayoutInflater() rather than the inflater argument.
        View youngModelView = MineMenuFactory.newInstance(getContext(), getLayoutInflater(), R.drawable.setting_young, "青少年模式", YoungModePopActivity.class);
        basicMenuWrapper.addView(youngModelView);


        return contentView;
    }

    /**
     * The body is empty and does not call super, so Fragment's own handling of the visible hint is
     * skipped; the user data on this screen is loaded in onVisible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Re-read on every showing; with no logged-in user, the method returns early and the views
        // keep whatever they last showed.
        user = UserInfoManager.getInstance().getUser();
        if (user == null) {
            return;
        }
        if (avatarView != null) {
            Glide.with(VactorApplication.getInstance())
                    .load(user.getAvatar())
                    .placeholder(R.drawable.default_img)
                    .into(avatarView);
        }
        TextView userInfoTV = contentView.findViewById(R.id.mine_intro);
        // Locale.ENGLISH keeps the number in ASCII digits whatever the device locale, so user
        // number 12345 gives "ID：12345".
        userInfoTV.setText(String.format(Locale.ENGLISH, "ID：%d", user.getUserNum()));

        TextView nameTV = contentView.findViewById(R.id.mine_name);
        nameTV.setText(user.getNick());

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueryUserInfoResult(Event.QueryUserInfoResultEvent event) {
        // Results with no user are ignored, and only a result whose uid matches the user on screen
        // replaces it.
        if (event.mUser == null) {
            return;
        }
        if (user.getUid() == event.mUser.getUid()) {
            this.user = event.mUser;
            if (avatarView != null) {
                Glide.with(VactorApplication.getInstance())
                        .load(user.getAvatar())
                        .placeholder(R.drawable.default_img)
                        .into(avatarView);
            }
            TextView userInfoTV = contentView.findViewById(R.id.mine_intro);
            // Here mine_intro gets the user's intro text, while onVisible puts the ID line in the
            // same view, so which one shows depends on which ran last.
            userInfoTV.setText(user.getIntro());
            TextView nameTV = contentView.findViewById(R.id.mine_name);
            nameTV.setText(user.getNick());
        }

    }

    /**
     * TargetApi only silences lint for the API 23 permission calls; the SDK_INT check below still
     * guards them at run time.
     */
    @TargetApi(23)
    private void showPhotoDialog() {
        // A dialog that is already showing is dismissed before a new one replaces the reference.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new BottomMenuDialog(getContext());
        dialog.setMiddleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Below API 23 there is no runtime camera check, so the picture is taken straight
                // away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        // When the system says a rationale should be shown, the permission is
                        // requested at once. Otherwise an alert asks the user to turn on camera
                        // access in settings and requests it again on confirm. Either way this tap
                        // ends at the return, so once the permission is granted, another tap is
                        // needed to take the picture.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_PERMISSIONS);
                        } else {
                            new AlertDialog.Builder(getContext()).setMessage("您需要在設置里打開相機權限。").setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_PERMISSIONS);
                                }
                            }).setNegativeButton("取消", null).create().show();
                        }
                        return;
                    }
                }
                // Passing the fragment lets the camera result come back to this fragment's
                // onActivityResult.
                photoUtils.takePicture(MeFragment.this);
            }
        });

        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The gallery picker is started with the host activity rather than the fragment.
                photoUtils.selectPicture(getActivity());
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The same value 200 is passed to PhotoUtils for every request code.
        int result = 200;
        // 交给 PhotoUtils 处理的请求码
        switch (requestCode) {
            // All three handled request codes go to PhotoUtils the same way; any other code is
            // ignored here.
            case PhotoUtils.REQUEST_TAKE_PICTURE:
                photoUtils.onActivityResult(getActivity(), requestCode, resultCode, intent, result);
                break;
            case 3:
                photoUtils.onActivityResult(getActivity(), requestCode, resultCode, intent, result);
                break;
            case PhotoUtils.REQUEST_SELECT_PICTURE:
                photoUtils.onActivityResult(getActivity(), requestCode, resultCode, intent, result);
                break;
            default:
                break;
        }
    }

}
