/*
 * Profile details for a user (User, album, gift counts, friend and follow flags, fans count, live
 * room) plus a query-string builder. getSaveParam fills the param template with the user's fields,
 * URL-encoding the free text and joining the album's picture IDs with commas through getPicIds.
 * The template is an instance field with a setter, so replacing it changes the output, and its
 * placeholders must keep the same order and types; %d needs user.getSex() to be an integer type.
 */
package com.almefen.pipiyuewan.bean.room;

import com.almefen.pipiyuewan.bean.AlbumItem;
import com.almefen.pipiyuewan.bean.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserDetail extends AbsBean {


    private boolean isBlack;

    private List<AlbumItem> album = new ArrayList<>();
    private boolean friend;//是否是好友,true=是,false=不是
    private List<UserGiftInfoItem> giftCounts = new ArrayList<>();
    private boolean  subscrible;//是否已关注
    /**
     * user and room start as empty objects, so getUser and getRoom return non-null until set to
     * null.
     */
    private User user = new User();

    public boolean isBlack() {
        return isBlack;
    }

    public void setBlack(boolean black) {
        isBlack = black;
    }

    /**
     * Placeholder order must match the argument order in getSaveParam; height is passed already
     * turned into a String for %s.
     */
    String param = "nick=%s&sex=%d&birthday=%s&label=%s&city=%s&intro=%s&height=%s&picIds=%s";
    private RoomBean room = new RoomBean();

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public boolean isFriend() {
        return friend;
    }
    public boolean isSubscrible(){
        return subscrible;
    }



    public long getFansCount() {
        return fansCount;
    }

    public void setFansCount(long fansCount) {
        this.fansCount = fansCount;
    }

    private long fansCount;//粉丝数
    private  boolean isLiving;
    private long roomId;

    public boolean getIsLiving() {
        return isLiving;
    }

    public void setIsLiving(boolean isliving) {
        this.isLiving = isliving;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }



    public void setAlbum(List<AlbumItem> album) {
        this.album = album;
    }


    /**
     * Lazily replaces a null album with an empty list, so getAlbum never returns null.
     */
    public List<AlbumItem> getAlbum() {
        if (album == null) {
            album = new ArrayList<>();
        }
        return album;
    }


    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public boolean getFriend() {
        return friend;
    }

    public void setGiftCounts(List<UserGiftInfoItem> giftCounts) {
        this.giftCounts = giftCounts;
    }

    public List<UserGiftInfoItem> getGiftCounts() {
        return giftCounts;
    }

    public void setSubscrible(boolean subscrible) {
        this.subscrible = subscrible;
    }

    public boolean getSubscrible() {
        return subscrible;
    }

    public void setUser(User user) {
        this.user = user;
    }
    public User getUser() {
        return user;
    }


    /**
     * Builds the save query from user. Returns an empty string when user is null. A null text
     * field becomes an empty string rather than "null". Text values are URL-encoded as UTF-8.
     */
    public String getSaveParam() {
        if (user != null) {
            String picIds = getPicIds();
            // Birthday is treated as epoch milliseconds and formatted in the default time zone: 0
            // gives 1970-01-01 in UTC but 1969-12-31 in zones west of it.
            String birth = new SimpleDateFormat("yyyy-MM-dd").format(new Date(user.getBirthday()));
            // Null text fields become empty strings before encoding, since URLEncoder.encode
            // throws on null.
            String nick = user.getNick()!=null ? user.getNick(): "";
            String label = user.getLabel()!=null ? user.getLabel(): "";
            String city = user.getCity()!=null ? user.getCity(): "";
            String intro = user.getIntro()!=null ?user.getIntro(): "";
            // birth, height and picIds go in without URL-encoding, so the commas between picture
            // IDs stay literal.
            return String.format(param, encode(nick), user.getSex(), birth, encode(label), encode(city), encode(intro), ""+user.getHeight(), picIds);
        }
        return "";
    }

    /**
     * Joins picture IDs with commas and no trailing comma: IDs 3, 7 and 9 give 3,7,9, and an empty
     * or null album gives an empty string.
     */
    private String getPicIds() {
        if (album != null) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < album.size(); i++) {
                stringBuilder.append(album.get(i).getPicId());
                if (i != album.size() - 1) {
                    stringBuilder.append(",");
                }
            }
            return stringBuilder.toString();
        }
        return "";
    }

    /**
     * URLEncoder turns spaces into + and non-ASCII characters into UTF-8 percent escapes; the
     * catch falls back to the raw value, though every Java platform must support UTF-8.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public RoomBean getRoom() {
        return room;
    }

    public void setRoom(RoomBean room) {
        this.room = room;
    }
}
