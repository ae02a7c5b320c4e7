package com.almefen.pipiyuewan.bean;

import com.almefen.pipiyuewan.bean.room.AbsBean;

/**
 * A user as the server sends it (fastjson maps the JSON keys to these getters and setters):
 * uid, the public user number, nick, avatar, sex, birthday (epoch milliseconds), the comma-separated
 * tag values of label, and so on. Two users are equal when they have the same non-zero uid or the
 * same non-zero userNum, so a User holding only one of the two finds the full entry in a list.
 */
public class User extends AbsBean {
    public static final int USER_SEX_FEMALE = 1;
    public static final int USER_SEX_MALE = 2;
    public static final int USER_TYPE_VACTOR = 1;

    private long uid;
    private long userNum;
    private String nick;
    private String avatar;
    private int sex;
    private long birthday;
    private String label;
    private String city;
    private String intro;
    private int height;
    private int userType;
    private String roomId;
    private boolean newUser;

    public User() {
    }

    public User(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getUserNum() {
        return userNum;
    }

    public void setUserNum(long userNum) {
        this.userNum = userNum;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof User)) {
            return false;
        }
        User other = (User) o;
        return (uid != 0 && uid == other.uid) || (userNum != 0 && userNum == other.userNum);
    }

    /**
     * Equality can hold on either of two keys, so no field can feed the hash.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
