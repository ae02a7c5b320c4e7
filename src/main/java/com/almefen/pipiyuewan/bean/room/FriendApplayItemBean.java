package com.almefen.pipiyuewan.bean.room;

import com.almefen.pipiyuewan.bean.User;

/**
 * One friend application: its id, the applicant (fromUid and fromUser), the note sent with it
 * and its result (1 accepted, 2 refused, other values still open).
 */
public class FriendApplayItemBean extends AbsBean {
    private String id;
    private long fromUid;
    private User fromUser;
    private String remark;
    private int result;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public User getFromUser() {
        return fromUser;
    }

    public void setFromUser(User fromUser) {
        this.fromUser = fromUser;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
