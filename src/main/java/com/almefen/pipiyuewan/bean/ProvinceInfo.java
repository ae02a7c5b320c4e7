/*
 * Holds one province record as public fields that @Keep protects from code shrinking. toString
 * prints all four fields, and provinceid and pid match the CityInfo fields of the same name and
 * type.
 */
package com.almefen.pipiyuewan.bean;

import android.support.annotation.Keep;

import com.almefen.pipiyuewan.bean.room.AbsBean;

@Keep
public class ProvinceInfo extends AbsBean
{
    public int pid;
    public String province;
    public String provinceid;
    public String shortName;

    @Override
    public String toString()
    {
        return "ProvinceInfo{" +
            "pid=" + pid +
            ", province='" + province + '\'' +
            ", provinceid='" + provinceid + '\'' +
            ", shortName='" + shortName + '\'' +
            '}';
    }
}
