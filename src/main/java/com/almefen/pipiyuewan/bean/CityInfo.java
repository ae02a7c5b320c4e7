/*
 * Holds one city record as public fields that @Keep protects from code shrinking. Its provinceid
 * and pid match ProvinceInfo fields in name and type, and toString prints all five fields.
 */
package com.almefen.pipiyuewan.bean;

import android.support.annotation.Keep;

import com.almefen.pipiyuewan.bean.room.AbsBean;

@Keep
public class CityInfo extends AbsBean
{
    public int cid;
    public String cityid;
    public String city;
    public String provinceid;
    public int pid;

    @Override
    public String toString()
    {
        return "CityInfo{" +
            "cid=" + cid +
            ", cityid='" + cityid + '\'' +
            ", city='" + city + '\'' +
            ", provinceid='" + provinceid + '\'' +
            ", pid=" + pid +
            '}';
    }
}
