/*
 * Describes one listed user entry as private fields with getter and setter pairs, plus two string
 * constants whose names tie them to extType. setPriceInMinute is the only accessor with logic: it
 * stores the text and also tries to parse it into the numeric price. If parsing fails, price keeps
 * its old value. price and priceInMinute therefore agree only when the latest write went through
 * setPriceInMinute with a parseable number. A later setPrice call changes price alone.
 */
package com.almefen.pipiyuewan.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * Because the class implements Serializable, every instance field must be serializable too.
 * String, Date and the primitives used here all are, and any field added later must be as well.
 */
public class SquareItem implements Serializable
{

    /**
     * Neither constant is read anywhere inside this class.
     */
    public static final String DISABLE_EXT_TYPE = "disable";
    public static final String ROBOT_EXT_TYPE = "robot";
    private long uid;
    private String nick;
    private String avatar;
    private String voiceUrl;
    private int voiceLabel;
    private int voiceLen;//录音时长
    private double starLevel;
    /**
     * A mutable Date. The getter and setter hand over the same instance, so a caller who changes
     * the returned Date also changes this object.
     */
    private Date lastHbTime;
    private String voiceLabelStr;
    /**
     * Also overwritten by setPriceInMinute whenever that method's string parses as a double.
     */
    private double price;
    private int orderTimes;//订单数
    /**
     * Stored as text, unlike lastHbTime, and never parsed here.
     */
    private String lastRefreshTime;
    private String priceInMinute;//字符价格
    private String label;//个性标签
    private int sex;
    private int age;
    private String introduction;//介绍
    private String extType; // 特殊账号属性
    private int corner;

    public long getUid()
    {
        return uid;
    }

    public void setUid(long uid)
    {
        this.uid = uid;
    }

    public String getNick()
    {
        return nick;
    }

    public void setNick(String nick)
    {
        this.nick = nick;
    }

    public int getSex()
    {
        return sex;
    }

    public void setSex(int sex)
    {
        this.sex = sex;
    }

    public int getAge()
    {
        return age;
    }

    public void setAge(int age)
    {
        this.age = age;
    }

    public String getAvatar()
    {
        return avatar;
    }

    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }

    public String getVoiceUrl()
    {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl)
    {
        this.voiceUrl = voiceUrl;
    }

    public int getVoiceLabel()
    {
        return voiceLabel;
    }

    public void setVoiceLabel(int voiceLabel)
    {
        this.voiceLabel = voiceLabel;
    }

    public Date getLastHbTime()
    {
        return lastHbTime;
    }

    public double getStarLevel()
    {
        return starLevel;
    }

    public void setStarLevel(double starLevel)
    {
        this.starLevel = starLevel;
    }

    public void setLastHbTime(Date lastHbTime)
    {
        this.lastHbTime = lastHbTime;
    }

    public double getPrice()
    {
        return price;
    }

    public void setPrice(double price)
    {
        this.price = price;
    }

    public int getOrderTimes()
    {
        return orderTimes;
    }

    public void setOrderTimes(int orderTimes)
    {
        this.orderTimes = orderTimes;
    }

    public String getVoiceLabelStr()
    {
        return voiceLabelStr;
    }

    public void setVoiceLabelStr(String voiceLabelStr)
    {
        this.voiceLabelStr = voiceLabelStr;
    }

    public String getLastRefreshTime()
    {
        return lastRefreshTime;
    }

    public void setLastRefreshTime(String lastRefreshTime)
    {
        this.lastRefreshTime = lastRefreshTime;
    }

    public String getPriceInMinute()
    {
        return priceInMinute;
    }

    /**
     * Stores the string first and then parses it with Double.parseDouble. For example, "2.5" sets
     * price to 2.5 and " 3 " sets it to 3.0, because parseDouble trims whitespace. For null or
     * "abc" the parse throws, and price keeps its previous value.
     */
    public void setPriceInMinute(String priceInMinute)
    {
        this.priceInMinute = priceInMinute;

        // The empty catch absorbs every parse failure, so this setter never throws. priceInMinute
        // is already updated even when price is not.
        try
        {
            price = Double.parseDouble(priceInMinute);
        }
        catch (Exception e)
        {

        }
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }

    public int getVoiceLen()
    {
        return voiceLen;
    }

    public void setVoiceLen(int voiceLen)
    {
        this.voiceLen = voiceLen;
    }

    public String getIntroduction()
    {
        return introduction;
    }

    public void setIntroduction(String introduction)
    {
        this.introduction = introduction;
    }

    public String getExtType()
    {
        return extType;
    }

    public void setExtType(String extType)
    {
        this.extType = extType;
    }

    public int getCorner()
    {
        return corner;
    }

    public void setCorner(int corner)
    {
        this.corner = corner;
    }
}
