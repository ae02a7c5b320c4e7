/*
 * Screen for writing the note sent with a friend request. The caller sets the static targetUid
 * before starting it. A tap on next_step posts the note as an AddFriendCommitEvent on the default
 * EventBus, or a default message when the note is empty, and then closes the screen. Input is
 * capped at 20 characters.
 */
package com.almefen.pipiyuewan.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.core.room.event.AddFriendCommitEvent;

import org.greenrobot.eventbus.EventBus;

public class EditRequestActivity extends UmengBaseActivity {
    @BindView(com.luck.picture.lib.R.id.toolbar)
    public Toolbar toolbar;

    /**
     * Static, so every instance shares it and it keeps the last value set; commit reads it at tap
     * time.
     */
    public static long targetUid;

    @BindView(R.id.remark)
    public EditText remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_request_layout);
        ButterKnife.bind(this, this);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.icon_voice_room_back);
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setTitle("申請添加好友");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged (Editable s) {
                // Over 20 characters, the text is cut to the first 20 and the cursor moved to the
                // end. setText fires this watcher again, but the new length is 20, so it stops
                // there; pasting 25 characters keeps the first 20.
                if (s.toString().length() > 20) {
                    Toast.makeText(EditRequestActivity.this, "不能超過20個字符哦~", Toast.LENGTH_LONG).show();
                    remark.setText(s.toString().substring(0, 20));
                    remark.setSelection(remark.getText().length());
                }
            }

        });
    }

    @OnClick(R.id.next_step)
    void commit() {
        String content = "請求添加你為好友";
        // An empty remark sends the default request text instead.
        if (!TextUtils.isEmpty(remark.getText())) {
            content = remark.getText().toString();
        }

        // Subscribers to AddFriendCommitEvent receive the uid and text; the screen then closes.
        EventBus.getDefault().post(new AddFriendCommitEvent(targetUid, content));
        finish();
    }
}
