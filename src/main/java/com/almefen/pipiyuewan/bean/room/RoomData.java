/*
 * Holds a list of SecondTabBean entries, with size, emptiness and iterator helpers that all read
 * that one list.
 */
package com.almefen.pipiyuewan.bean.room;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RoomData extends AbsBean {
    private List<SecondTabBean> list=new ArrayList<>();

    public List<SecondTabBean> getList() {
        return list;
    }

    public void setList(List<SecondTabBean> list) {
        this.list = list;
    }


    public boolean isNotEmpty(){
        return !list.isEmpty();
    }
    public int getSize(){
        return list.size();
    }

    /**
     * Returns a raw Iterator, so callers must cast each element to SecondTabBean; remove through
     * it changes the held list.
     */
    public Iterator getIterator(){

        return list.iterator();
    }
}
