/*
 * Response wrapper holding a CommunityData1 payload, which starts as an empty instance rather than
 * null.
 */
package com.almefen.pipiyuewan.bean.room;

public class CommunityBean1 extends AbsBean {
    private CommunityData1 data=new CommunityData1();

    public CommunityData1 getData() {
        return data;
    }

    public void setData(CommunityData1 data) {
        this.data = data;
    }

    @Override
    public String toString() {
        String str;
        // A code of 200 prints only the payload; any other code prints the code and the
        // description.
        if (getErrorCode() == 200) {
            str="data:"+data;
        } else {
            str="code:" + getErrorCode()+"  msg:"+getDesc();
        }

        return str;
    }
}
