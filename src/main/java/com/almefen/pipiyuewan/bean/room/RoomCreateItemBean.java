package com.almefen.pipiyuewan.bean.room;

//我的房间
public class RoomCreateItemBean extends RoomBean {

}
