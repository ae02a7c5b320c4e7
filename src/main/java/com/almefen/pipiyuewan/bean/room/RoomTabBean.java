/*
 * Response wrapper whose RoomData payload starts null and is marked @Nullable, so callers must
 * check getData before use.
 */
package com.almefen.pipiyuewan.bean.room;

import android.support.annotation.Nullable;

public class RoomTabBean extends AbsBean {
    @Nullable
    private RoomData data;

    @Nullable
    public RoomData getData() {
        return data;
    }

    public void setData(@Nullable RoomData data) {
        this.data = data;
    }
}
