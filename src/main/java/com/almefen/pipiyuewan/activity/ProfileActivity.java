/*
 * Shows and edits the signed-in user's profile: avatar, photo album, nickname, signature, sex,
 * birthday with its derived constellation, and tags. onCreate reads the cached User from
 * UserInfoManager and builds each row through ProfileItemFactory. Each row's click handler opens a
 * dialog, updates the shared User object and the row's value text, then sends the field through
 * UserService.updateUserInfo. Image picks go through two PhotoUtils instances, and the imgType
 * field records which one started the pick so onActivityResult can hand the result back to it. Tag
 * names and album pictures arrive from asynchronous requests and fill tagList, the tag row and the
 * album grid.
 */
package com.almefen.pipiyuewan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.adapter.AlbumGridViewAdapter;
import com.almefen.pipiyuewan.app.UserInfoManager;
import com.almefen.pipiyuewan.bean.AlbumItem;
import com.almefen.pipiyuewan.bean.User;
import com.almefen.pipiyuewan.bean.UserTag;
import com.almefen.pipiyuewan.component.NoScrollGridView;
import com.almefen.pipiyuewan.component.ProfileItemFactory;
import com.almefen.pipiyuewan.event.Event;
import com.almefen.pipiyuewan.remote.RestRequestCallback;
import com.almefen.pipiyuewan.remote.RestRequestCallbackWrapper;
import com.almefen.pipiyuewan.remote.UserService;
import com.almefen.pipiyuewan.util.ImageUtil;
import com.almefen.pipiyuewan.util.InputUtil;
import com.almefen.pipiyuewan.util.PhotoUtils;
import com.almefen.pipiyuewan.util.UserUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ProfileActivity extends UmengBaseActivity {

    private static final String TAG = "com.almefen.pipiyuewan.activity.ProfileActivity";
    /**
     * Handles avatar picks and is created in initPhotoUtils, which onCreate calls before any click
     * can reach it.
     */
    private PhotoUtils avatarUploader;
    private PhotoUtils albumUploader;
    /**
     * Last URI returned by either uploader; the avatar and album listeners both overwrite it
     * before uploading.
     */
    private Uri selectUri;
    private ImageView avatarView;
    private User user;
    /**
     * Set to 1 by the avatar click and 2 by the album click just before a pick starts;
     * onActivityResult sends any value other than 1 to the album uploader.
     */
    private int imgType;
    private AlbumGridViewAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so it must be changed in place and followed
     * by notifyDataSetChanged, never reassigned.
     */
    private List<AlbumItem> imgUrls = new ArrayList<>();
    /**
     * Replaced wholesale by the getTags callback; the tag dialog relies on its order, because
     * checkbox i is matched to tagList.get(i).
     */
    private List<UserTag> tagList = new ArrayList<>();
    /**
     * Created near the end of onCreate with an empty value; the getTags callback writes the
     * resolved tag names into it, so that callback needs this field to be assigned already.
     */
    private View tagView;
    private NoScrollGridView gridView;
    public Toolbar mToolbarTb;
    private CollapsingToolbarLayout collapsingToolbarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // From API 23 the light-status-bar flag gives dark icons over the transparent bar; on API
        // 21–22 that flag does not exist, so only the full-screen layout and the transparent
        // colour are applied.
        if (Build.VERSION.SDK_INT >= 23){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor (Color.TRANSPARENT);
        }else if (Build.VERSION.SDK_INT >= 21){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor (Color.TRANSPARENT);
        }
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);


        // Without a cached user, onCreate stops after setContentView, so no rows, handlers,
        // adapter or uploaders are created.
        user = UserInfoManager.getInstance().getUser();
        if (user == null) {
            return;
        }

        avatarView = (ImageView) findViewById(R.id.mine_avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // imgType has to be set before the pick starts, because onActivityResult reads it
                // to choose the uploader.
                imgType = 1;
                avatarUploader.selectPicture(ProfileActivity.this);
            }
        });

        gridView = (NoScrollGridView) findViewById(R.id.gv_profile_album);
        // The adapter shares imgUrls and gets a click listener that starts an album pick with
        // imgType set to 2.
        adapter = new AlbumGridViewAdapter(this, getWindowManager(), imgUrls, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgType = 2;
                albumUploader.selectPicture(ProfileActivity.this);
            }
        });
        gridView.setAdapter(adapter);

        ImageUtil.loadImageWithRoundedCorners(this,
                user.getAvatar(),
                R.drawable.image_place_hoder_round,
                avatarView, false);

        // This toolbar id comes from the picture library's R class, while the other views use the
        // app's own R.
        mToolbarTb = (Toolbar) findViewById(com.luck.picture.lib.R.id.toolbar);
        setSupportActionBar(mToolbarTb);

        getSupportActionBar().setTitle(user.getNick());
        getSupportActionBar().setHomeButtonEnabled(true); //设置返回键可用
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // 设置阴影大小
        getSupportActionBar().setElevation(0);

        ImageView headerView = (ImageView) findViewById(R.id.top_header);
        // Only users of type USER_TYPE_VACTOR get a header image, loaded from the cover of
        // UserInfoManager's vactor record.
        if (user.getUserType() == User.USER_TYPE_VACTOR) {
            ImageUtil.loadImage(this, UserInfoManager.getInstance().getVactor().getCover(),
                    R.drawable.image_place_hoder_round, headerView);

        }

        initPhotoUtils();

        // The tags request runs in parallel with the user-card request; a failure is silently
        // ignored, which leaves tagList empty and the tag dialog with no boxes.
        UserService.getTags(new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {

            }

            @Override
            public void onSuccess(JSONObject data) {

                int code = data.getIntValue("code");

                if (code == 200) {

                    // Only a code of 200 with a non-empty tags array replaces tagList; any other
                    // reply keeps the previous list.
                    JSONArray tags = data.getJSONObject("data").getJSONArray("tags");
                    if (tags.size() > 0) {

                        tagList = JSONObject.parseArray(tags.toJSONString(), UserTag.class);

                        // The label is a comma-separated list of tag values, and each matching
                        // tag's text is appended in tagList order. For example, label "3,7" with
                        // tags 3 "A", 5 "B" and 7 "C" gives " A C", with a leading space. If
                        // nothing matches, the row keeps its empty value.
                        if (user.getLabel() != null && user.getLabel().length() > 0) {
                            TextView tv = (TextView) tagView.findViewById(R.id.info_value);
                            List<String> labelList = Arrays.asList(user.getLabel().split(","));
                            String labelText = "";
                            for (UserTag tag : tagList) {
                                if (labelList.indexOf(Integer.toString(tag.getValue())) >= 0) {
                                    labelText += " " + tag.getText();
                                }
                            }
                            if (labelText.length() > 0) {
                                tv.setText(labelText);
                            }
                        }

                    }
                }

            }
        });

        // Album pictures from the user card are appended to imgUrls rather than replacing it, and
        // the grid is refreshed only when at least one picture came back.
        UserService.getUserCard(true, new RestRequestCallbackWrapper(this) {
            @Override
            public void succeedProcess(JSONObject data) {
                JSONArray tmpAlbum = data.getJSONObject("data").getJSONArray("album");
                if (tmpAlbum.size() > 0) {
                    List<AlbumItem> albums = JSONObject.parseArray(tmpAlbum.toJSONString(), AlbumItem.class);
                    for (AlbumItem picture : albums) {
                        imgUrls.add(picture);
                    }
                    adapter.notifyDataSetChanged();
                }

            }
        });

        ViewGroup baseInfoView = (ViewGroup) findViewById(R.id.info_base);

        // Unlike the other rows, the nickname is changed locally only after the server replies
        // with code 200. On success the row, the collapsing toolbar title and a
        // UserInfoChangeEvent are updated together; otherwise the server's desc text is shown.
        baseInfoView.addView(ProfileItemFactory.newInstance(getLayoutInflater(), "昵稱", user.getNick(), false, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_text_edit, null);
                final EditText et = (EditText) dialogView.findViewById(R.id.text_edit);
                et.setText(user.getNick());
                et.setSelectAllOnFocus(true);

                new AlertDialog.Builder(ProfileActivity.this)
                        .setView(dialogView)
                        .setTitle("編輯昵稱")
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final String text = et.getText().toString();
                                dialog.dismiss();

                                UserService.updateUserInfo("nick", text, new RestRequestCallback() {
                                    @Override
                                    public void onFailure(IOException e) {
                                        Toast.makeText(ProfileActivity.this,
                                                getString(R.string.common_submit_data_error), Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onSuccess(JSONObject data) {
                                        int code = data.getIntValue("code");

                                        if (code == 200) {
                                            user.setNick(text);
                                            // The view passed to onClick is the row itself, so its
                                            // info_value child is the text to refresh.
                                            TextView valueView = (TextView) view.findViewById(R.id.info_value);
                                            valueView.setText(text);
                                            collapsingToolbarLayout.setTitle(text);
                                            EventBus.getDefault().post(new Event.UserInfoChangeEvent(user));
                                        } else {
                                            Toast.makeText(ProfileActivity.this, data.getString("desc"), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }
                        }).show();
                // Raises the soft keyboard after the dialog is shown so the selected text can be
                // typed over right away.
                InputUtil.showInput(ProfileActivity.this);
            }
        }));

        baseInfoView.addView(ProfileItemFactory.newInstance(getLayoutInflater(), "簽名", user.getIntro(), false, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_text_edit, null);
                final EditText et = (EditText) dialogView.findViewById(R.id.text_edit);
                et.setText(user.getIntro());
                et.setSelectAllOnFocus(true);

                new AlertDialog.Builder(ProfileActivity.this)
                        .setView(dialogView)
                        .setTitle("編輯簽名")
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final String text = et.getText().toString();
                                // The signature is applied to the User and the row before the
                                // request, and the request has no callback, so the local value
                                // stays changed whatever the server replies.
                                user.setIntro(text);
                                TextView valueView = (TextView) view.findViewById(R.id.info_value);
                                valueView.setText(user.getIntro());
                                dialog.dismiss();

                                UserService.updateUserInfo("intro", text, null);
                            }
                        }).show();
                InputUtil.showInput(ProfileActivity.this);
            }
        }));

        baseInfoView.addView(ProfileItemFactory.newInstance(getLayoutInflater(), "性別", getSex(), false, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_select_sex, null);
                final RadioButton rbMale = (RadioButton) dialogView.findViewById(R.id.rb_male);
                final RadioButton rbFemale = (RadioButton) dialogView.findViewById(R.id.rb_female);
                // Sex value 2 maps to the male radio button and any other value checks female; on
                // confirm, male is stored as 2 and female as 1.
                if (user.getSex() == User.USER_SEX_MALE) {
                    rbMale.setChecked(true);
                } else {
                    rbFemale.setChecked(true);
                }

                new AlertDialog.Builder(ProfileActivity.this)
                        .setView(dialogView)
                        .setTitle("編輯性別")
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int sex;
                                if (rbMale.isChecked()) {
                                    sex = User.USER_SEX_MALE;
                                } else {
                                    sex = User.USER_SEX_FEMALE;
                                }
                                // The row text is recomputed through getSex from the updated User
                                // rather than from the radio choice directly.
                                user.setSex(sex);
                                TextView valueView = (TextView) view.findViewById(R.id.info_value);
                                valueView.setText(getSex());
                                UserService.updateUserInfo("sex", Integer.toString(sex), null);
                            }
                        }).show();
            }
        }));

        // The constellation row is derived from the birthday and cannot be edited itself. It is
        // built here so the birthday handler can capture its value view, but it is added after the
        // birthday row so it appears below it.
        View constellationView = ProfileItemFactory.newInstance(getLayoutInflater(), "星座", UserUtil.getConstellation(new Date(user.getBirthday())), true, null);

        final TextView constellation = (TextView) constellationView.findViewById(R.id.info_value);

        // One formatter serves both the row text and the string sent to the server, so both use
        // the yyyy-MM-dd shape.
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = df.format(new Date(user.getBirthday()));
        baseInfoView.addView(ProfileItemFactory.newInstance(getLayoutInflater(), "生日", dateStr, false, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_date_picker, null);
                final DatePicker dp = (DatePicker) dialogView.findViewById(R.id.date_picker);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(user.getBirthday()));

                // Calendar.MONTH and DatePicker months are both zero-based, so the month is passed
                // on without adjustment.
                dp.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

                new AlertDialog.Builder(ProfileActivity.this)
                        .setView(dialogView)
                        .setTitle("編輯生日")
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Starting from the current instant means only year, month and day
                                // are replaced; the stored birthday millis carry the current time
                                // of day.
                                Calendar c = Calendar.getInstance();
                                c.set(Calendar.YEAR, dp.getYear());
                                c.set(Calendar.MONTH, dp.getMonth());
                                c.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());

                                TextView valueView = (TextView) view.findViewById(R.id.info_value);

                                String dateStr = df.format(c.getTime());
                                valueView.setText(dateStr);

                                // The constellation row is refreshed from the same date, keeping
                                // the two rows consistent without a server round trip.
                                constellation.setText(UserUtil.getConstellation(c.getTime()));

                                // The User stores the birthday as epoch milliseconds, while the
                                // server receives the formatted date string.
                                user.setBirthday(c.getTime().getTime());
                                UserService.updateUserInfo("birthday", dateStr, null);
                            }
                        }).show();
            }
        }));

        baseInfoView.addView(constellationView);

        ViewGroup infoMoreView = (ViewGroup) findViewById(R.id.info_more);

        tagView = ProfileItemFactory.newInstance(getLayoutInflater(), "標簽", "", false, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                View dialogView = getLayoutInflater().inflate(R.layout.dialog_select_tag, null);
                final ViewGroup viewGroup = (ViewGroup) dialogView.findViewById(R.id.view_wordwrap);

                List<String> labelList;

                // An empty or missing label gives an empty list, so every box starts unchecked.
                if (user.getLabel() != null && user.getLabel().length() > 0) {
                    labelList = Arrays.asList(user.getLabel().split(","));
                } else {
                    labelList = new ArrayList<>();
                }

                // One checkbox is added per tag in tagList order. The confirm handler depends on
                // this one-to-one ordering to map child i back to tagList.get(i).
                for (final UserTag tag : tagList) {
                    final CheckBox cb = (CheckBox) getLayoutInflater().inflate(R.layout.item_tag, null);
                    cb.setText(tag.getText());

                    if (labelList.indexOf(Integer.toString(tag.getValue())) >= 0) {
                        cb.setChecked(true);
                    }
                    viewGroup.addView(cb);
                }

                new AlertDialog.Builder(ProfileActivity.this)
                        .setView(dialogView)
                        .setTitle("編輯標簽")
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int childCount = viewGroup.getChildCount();
                                String tagIds = "";
                                String tagTexts = "";
                                for (int i = 0; i < childCount; i++) {
                                    CheckBox cb = (CheckBox) viewGroup.getChildAt(i);
                                    if (cb.isChecked()) {
                                        // The loop collects checked values and texts; for example,
                                        // checking tags 3 and 7 gives "3,7," and "A C ".
                                        tagIds += tagList.get(i).getValue() + ",";
                                        tagTexts += tagList.get(i).getText() + " ";
                                    }
                                }
                                // This trims the trailing comma, so "3,7," becomes "3,7"; an empty
                                // string is left as it is.
                                if (tagIds.length() > 1) {
                                    tagIds = tagIds.substring(0, tagIds.length() - 1);
                                }
                                // When no box is checked, the empty id string clears the label
                                // here and on the server.
                                user.setLabel(tagIds);
                                TextView valueView = (TextView) view.findViewById(R.id.info_value);
                                valueView.setText(tagTexts);

                                UserService.updateUserInfo("label", tagIds, null);
                            }
                        }).show();
            }
        });

        infoMoreView.addView(tagView);
    }


    /**
     * Only User.USER_SEX_FEMALE gives the female string; every other value, including unset, shows
     * male.
     */
    private String getSex() {
        return user.getSex() == User.USER_SEX_FEMALE ? getString(R.string.female) : getString(R.string.male);
    }

    /**
     * Builds both uploaders. Each listener ignores a null URI or one with an empty path, and
     * cancellation does nothing.
     */
    private void initPhotoUtils() {
        albumUploader = new PhotoUtils(new PhotoUtils.OnPhotoResultListener() {
            @Override
            public void onPhotoResult(Uri uri) {
                if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                    selectUri = uri;

                    UserService.uploadPicture(selectUri, new RestRequestCallback() {
                        @Override
                        public void onFailure(IOException e) {
                            Toast.makeText(ProfileActivity.this, getString(R.string.upload_photo)
                                    + getString(R.string.failure), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(JSONObject data) {
                            int code = data.getIntValue("code");

                            // On code 200 the server's picId and url become a new AlbumItem
                            // appended to the grid; any other code shows the server's desc text.
                            if (code == 200) {
                                String url = data.getJSONObject("data").getString("url");
                                int picId = data.getJSONObject("data").getIntValue("picId");
                                AlbumItem picture = new AlbumItem();
                                picture.setPicId(picId);
                                picture.setUrl(url);
                                imgUrls.add(picture);
                                adapter.notifyDataSetChanged();
                                Toast.makeText(ProfileActivity.this, getString(R.string.upload_photo)
                                        + getString(R.string.success), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ProfileActivity.this, data.getString("desc"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onPhotoCancel() {

            }
        });


        avatarUploader = new PhotoUtils(new PhotoUtils.OnPhotoResultListener() {
            @Override
            public void onPhotoResult(Uri uri) {
                if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                    selectUri = uri;
                    UserService.uploadAvatar(selectUri, new RestRequestCallback() {
                        @Override
                        public void onFailure(IOException e) {
                            Toast.makeText(ProfileActivity.this, getString(R.string.upload_photo)
                                    + getString(R.string.failure), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(JSONObject data) {
                            int code = data.getIntValue("code");
                            // A successful avatar upload updates the User, reloads the avatar view
                            // through the no-cache loader, and tells the rest of the app through
                            // RongIM and EventBus.
                            if (code == 200) {
                                String url = data.getJSONObject("data").getString("url");
                                user.setAvatar(url);
                                ImageUtil.loadImageWithRoundedCornersAndNoCahce(ProfileActivity.this,
                                        user.getAvatar(),
                                        R.drawable.image_place_hoder_round,
                                        avatarView);
                                Toast.makeText(ProfileActivity.this, getString(R.string.upload_photo)
                                        + getString(R.string.success), Toast.LENGTH_SHORT).show();
                                //刷新App userInfo cache
                                RongIM.getInstance().refreshUserInfoCache(new UserInfo(user.getUid() + "", user.getNick(), Uri.parse(url)));
                                EventBus.getDefault().post(new Event.UserInfoChangeEvent(user));
                            } else {
                                Toast.makeText(ProfileActivity.this, data.getString("desc"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onPhotoCancel() {

            }
        });
    }

    /**
     * Request codes 2, 3 and 4 are passed to whichever PhotoUtils started the pick, chosen by
     * imgType. The avatar path passes 150 and the album path 600 as the last argument. Other
     * request codes are ignored here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PhotoUtils.REQUEST_TAKE_PICTURE:
            case 3:
            case PhotoUtils.REQUEST_SELECT_PICTURE:
                if (imgType == 1) {
                    avatarUploader.onActivityResult(this, requestCode, resultCode, data, 150);
                } else {
                    albumUploader.onActivityResult(this, requestCode, resultCode, data, 600);
                }
                break;
        }
    }
}
