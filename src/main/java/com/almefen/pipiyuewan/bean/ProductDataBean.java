package com.almefen.pipiyuewan.bean;

import com.almefen.pipiyuewan.bean.room.AbsBean;
import java.util.ArrayList;
import java.util.List;

/**
 * The products on sale (diamond packs or charm exchange items), as the server lists them.
 */
public class ProductDataBean extends AbsBean {
    private List<ProductItem> list = new ArrayList<>();

    public List<ProductItem> getList() {
        return list;
    }

    public void setList(List<ProductItem> list) {
        this.list = list;
    }
}
