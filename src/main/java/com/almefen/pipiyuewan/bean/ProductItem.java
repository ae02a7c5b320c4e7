/*
 * Holds one product record as private fields, each with a getter and setter pair, and @Keep
 * protects it from code shrinking. No accessor validates or derives a value, so each stored value
 * comes back exactly as set.
 */
package com.almefen.pipiyuewan.bean;

import android.support.annotation.Keep;

import com.almefen.pipiyuewan.bean.room.AbsBean;

@Keep
public class ProductItem extends AbsBean
{
    private int id;//商品id	number
    private String name;//商品名	string
    private int type;//商品类型	number
    /**
     * An int, so only whole amounts can be stored; any fractional price has to be scaled before it
     * reaches the setter.
     */
    private int chargeMoney;//价格	number
    private long createTime;//创建时间戳	number
    /**
     * config and webCfg are kept as raw strings. Nothing in this class parses them, so their
     * format belongs to whatever code reads them.
     */
    private String config;//商品配置	string
    private String webCfg;//浏览器配置	string
    /**
     * Read and written only through getFreeCoin and setFreeCoin, which sit at the end of the class
     * after the other pairs.
     */
    private int freeCoin;
    public void setId(int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getType()
    {
        return type;
    }

    public void setChargeMoney(int chargeMoney)
    {
        this.chargeMoney = chargeMoney;
    }

    public int getChargeMoney()
    {
        return chargeMoney;
    }

    public void setCreateTime(long createTime)
    {
        this.createTime = createTime;
    }

    public long getCreateTime()
    {
        return createTime;
    }

    public void setConfig(String config)
    {
        this.config = config;
    }

    public String getConfig()
    {
        return config;
    }

    public void setWebCfg(String webCfg)
    {
        this.webCfg = webCfg;
    }

    public String getWebCfg()
    {
        return webCfg;
    }

    public int getFreeCoin()
    {
        return freeCoin;
    }

    public void setFreeCoin(int freeCoin)
    {
        this.freeCoin = freeCoin;
    }
}
