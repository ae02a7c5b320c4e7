/*
 * Carries one community article as the server sends it, with getters and setters only. No field is
 * checked or derived here, so formatTime, tags and imgs reach the screens as the raw strings the
 * server wrote.
 */
package com.almefen.pipiyuewan.bean.room;

import com.almefen.pipiyuewan.bean.User;

/**
 * One article of the community list: the author (uid and user), title, content, the time as
 * the server formats it, its tags and its images.
 */
public class CommunityItemBean1 extends AbsBean {
    /**
     * The author's uid is kept apart from user, so it is still there when the nested User is
     * absent; nothing here keeps the two in step.
     */
    private long uid;
    private User user;
    private String title;
    private String content;
    private String formatTime;
    private String tags;
    private String imgs;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFormatTime() {
        return formatTime;
    }

    public void setFormatTime(String formatTime) {
        this.formatTime = formatTime;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }
}
