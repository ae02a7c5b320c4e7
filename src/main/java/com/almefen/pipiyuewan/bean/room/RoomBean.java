/*
 * Plain data holder for one room: identifiers, title and intro, status flags, owner, times, cover
 * and head count, each exposed through a getter and setter with no validation. Equality and hash
 * code depend on roomId alone, so two instances with different titles or owners but the same
 * roomId are equal, and a HashSet or HashMap key keeps only one of them. startLiveTime is an int,
 * while createTime, updateTime and startedTime are long.
 */
package com.almefen.pipiyuewan.bean.room;

import android.support.annotation.Keep;

import com.almefen.pipiyuewan.bean.User;

@Keep
public class RoomBean extends AbsBean  {


    public long getStartedTime() {
        return startedTime;
    }

    public void setStartedTime(long startedTime) {
        this.startedTime = startedTime;
    }

    private long startedTime;
    private int chatStatus;// 文字聊天状态
    private long roomId; // 房间ID
    private long roomNum; // 房间号
    private String title; // 房间标题
    private int status; // 房间状态
    private int nice;
    private String intro; // 房间简介
    private long owUid; // 房主UID
    private long createTime; // 创建时间
    private long updateTime; // 更新时间
    private String key;
    private int catgory; // 房间类型
    private String cover;
    private int count;//直播间人数
    private int isLive;
    private int startLiveTime;
    private User owner;// 房主信息

    @Deprecated
    private String password;// 房间密码

    private boolean locked;// 是否加锁

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }
    public long getRoomId() {
        return roomId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public String getTitle() {
        return title;
    }

    public void setStatus(int status) {
        this.status = status;
    }
    public int getStatus() {
        return status;
    }

    public void setNice(int nice) {
        this.nice = nice;
    }
    public int getNice() {
        return nice;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
    public String getIntro() {
        return intro;
    }

    public void setOwUid(long owUid) {
        this.owUid = owUid;
    }
    public long getOwUid() {
        return owUid;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
    public long getCreateTime() {
        return createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
    public long getUpdateTime() {
        return updateTime;
    }

    public void setKey(String key) {
        this.key = key;
    }
    public String getKey() {
        return key;
    }

    public void setCatgory(int catgory) {
        this.catgory = catgory;
    }
    public int getCatgory() {
        return catgory;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
    public String getCover() {
        return cover;
    }

    public void setCount(int count) {
        this.count = count;
    }
    public int getCount() {
        return count;
    }

    public void setIsLive(int isLive) {
        this.isLive = isLive;
    }
    public int getIsLive() {
        return isLive;
    }

    public void setStartLiveTime(int startLiveTime) {
        this.startLiveTime = startLiveTime;
    }
    public int getStartLiveTime() {
        return startLiveTime;
    }

    public void setOwner(User user) {
        this.owner = user;
    }
    public User getOwner() {
        return owner;
    }

    public long getRoomNum() {
        return roomNum;
    }

    public void setRoomNum(long roomNum) {
        this.roomNum = roomNum;
    }



    public int getChatStatus() {
        return chatStatus;
    }

    public void setChatStatus(int chatStatus) {
        this.chatStatus = chatStatus;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Includes all twenty fields; string concatenation renders a null title, intro, key, cover or
     * owner as the text null, and owner through its own toString.
     */
    @Override
    public String toString() {
        return "RoomBean{" +
                "roomId=" + roomId +
                ", roomNum=" + roomNum +
                ", title='" + title + '\'' +
                ", status=" + status +
                ", nice=" + nice +
                ", intro='" + intro + '\'' +
                ", owUid=" + owUid +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", startedTime=" + startedTime +
                ", key='" + key + '\'' +
                ", catgory=" + catgory +
                ", cover='" + cover + '\'' +
                ", count=" + count +
                ", isLive=" + isLive +
                ", startLiveTime=" + startLiveTime +
                ", owner=" + owner +
                ", chatStatus=" + chatStatus +
                ", password='" + password + '\'' +
                ", locked=" + locked +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // The same reference is equal without comparing any fields.
        if (this == o) return true;
        // Using getClass rather than instanceof means a RoomBean never equals a subclass such as
        // RoomBannerItemBean or RoomCreateItemBean, even when both have the same roomId.
        if (o == null || getClass() != o.getClass()) return false;

        RoomBean roomBean = (RoomBean) o;

        // Only roomId decides equality; every other field is ignored.
        return roomId == roomBean.roomId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit roomId into 32 bits by XORing the high half into the low half, as
        // Long.hashCode does; for example roomId (1L<<32)|5 gives 1 ^ 5 = 4. It uses only roomId,
        // so it stays consistent with equals.
        return (int) (roomId ^ (roomId >>> 32));
    }
}
