/*
 * Holds one album photo record as private fields, each with a getter and setter pair. No accessor
 * checks, converts or derives anything, so every value comes back exactly as it was set.
 */
package com.almefen.pipiyuewan.bean;

import com.almefen.pipiyuewan.bean.room.AbsBean;

public class AlbumItem extends AbsBean
{
    private long createTime;//创建时间	number
    private int hasDel;//删除状态	number
    private int picId;//照片ID	number
    private long uid;//用户id	number
    private String url;//照片地址	string
    /**
     * Kept as a raw int; no accessor limits it to any range.
     */
    private int verifyStatus;// 审核状态

    public void setCreateTime(long createTime)
    {
        this.createTime = createTime;
    }

    public long getCreateTime()
    {
        return createTime;
    }

    public void setHasDel(int hasDel)
    {
        this.hasDel = hasDel;
    }

    public int getHasDel()
    {
        return hasDel;
    }

    public void setPicId(int picId)
    {
        this.picId = picId;
    }

    public int getPicId()
    {
        return picId;
    }

    public void setUid(long uid)
    {
        this.uid = uid;
    }

    public long getUid()
    {
        return uid;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getUrl()
    {
        return url;
    }

    public void setVerifyStatus(int verifyStatus)
    {
        this.verifyStatus = verifyStatus;
    }

    public int getVerifyStatus()
    {
        return verifyStatus;
    }
}
