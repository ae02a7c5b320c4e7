package com.almefen.pipiyuewan.bean;

import android.support.annotation.Keep;

/**
 * <p>
 * { "createdTime": 1516305485000, // 创建时间 "endTime": 1516305485000, // 结束时间 "groupid": 0,
 * // 商品组id "img": "string", // 麦皮地址：546x255 "info": "string", // 麦位皮肤使用说明文本
 * "leftDays": 0, // 剩余天数 "link": "string", // 麦位皮肤使用web链接 "name": "string", // 麦位皮肤名称
 * "pid": 0, // pid "startTime": 1516305485000, // 开始时间 "type": 0, // 商品类型 "uid": 0, // 用户
 * "useStatus": true // 是否使用中 }
 */
@Keep
public class UserMicBackgroudInfo
{
    /**
     * The class comment shows sample JSON for these fields. There is no toString here, unlike the
     * other user item classes.
     */
    public long uid;
    public int pid;
    public int groupid;
    public String name;
    public int type;
    public boolean useStatus;
    public String link;
    /**
     * 546*255
     */
    public String img;
    public String info;
    public long startTime;
    public long endTime;
    public long createdTime;
    /**
     * The sample gives 0 for leftDays, and nothing here checks it against endTime.
     */
    public int leftDays;
}
