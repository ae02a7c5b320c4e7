/*
 * Routes a banner's jump URI by its authority, compared case-insensitively. "Web" opens
 * WebViewActivity with a URL taken from the first path segment. "Action" either posts a
 * tab-selection event or opens a voice room, depending on the path. "WebActBar" forwards the whole
 * URI as a RoomActionEvent on the default EventBus. Any other authority, and any unmatched path,
 * is ignored.
 */
package com.almefen.pipiyuewan.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.almefen.pipiyuewan.activity.WebViewActivity;
import com.almefen.pipiyuewan.event.Event;
import com.almefen.pipiyuewan.voiceroom.VoiceRoomConstant;
import com.almefen.pipiyuewan.voiceroom.event.RoomActionEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;

public class BannerUtil {
    static final String AUTHORITY_WEB = "Web";
    static final String AUTHORITY_ACTION = "Action";
    static final String COMMUNITY_TAB = "/Community";
    static final String MESSAGE_TAB = "/Message";
    static final String ROOM_TAB = "/Room";
    static final String SUB_TAB_MSG = "Msg";
    static final String SUB_TAB_FOLLOW = "Follow";
    static final String SUB_TAB_FRIEND = "Friend";
    static final String SUB_TAB_REQUEST = "Request";

    public static void click(Context context, String bannerJumpUri) {
        Uri uri = Uri.parse(bannerJumpUri);
        String authority = uri.getAuthority();
        if (AUTHORITY_WEB.equalsIgnoreCase(authority)) {
            // A Web URI with no path segments does nothing, and only segment 0 is read, so the
            // target URL has to be percent-encoded into one segment or its own slashes would split
            // it.
            if (uri.getPathSegments().size() > 0) {
                String url = uri.getPathSegments().get(0);
                try {
                    // If decoding throws, the undecoded segment is still opened.
                    url = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", url);
                context.startActivity(intent);
            }
        } else if (AUTHORITY_ACTION.equalsIgnoreCase(authority)) {
            // Paths are compared whole, leading slash included, so "/Community/" or "/Room/1"
            // match nothing.
            String path = uri.getPath();
            if (COMMUNITY_TAB.equalsIgnoreCase(path)) {
                EventBus.getDefault().post(
                        new Event.TabSelectEvent(0, 0));
            } else if (ROOM_TAB.equalsIgnoreCase(path)) {
                String roomid = uri.getQueryParameter("roomId");
                boolean isValidRoomId = true;
                // Long.valueOf only validates here. A missing roomId (null) or text such as "12a"
                // throws, and the room is not opened. "123" passes and is handed on as the
                // original string.
                try{
                    Long.valueOf(roomid);
                }catch (Exception e){
                    isValidRoomId = false;
                }
                if (isValidRoomId) {
                    ActivityUtil.gotoNewVoiceRoomActivity(context,roomid,"");
                }
            } else if (MESSAGE_TAB.equalsIgnoreCase(path)) {
                int subTab = 0;
                try {
                    String childTab = uri.getQueryParameter("childTab");
                    // Matching is case-insensitive: childTab=friend gives 2, and a missing or
                    // unknown value leaves 0.
                    if (SUB_TAB_MSG.equalsIgnoreCase(childTab)) {
                        subTab = 0;
                    } else if (SUB_TAB_FOLLOW.equalsIgnoreCase(childTab)) {
                        subTab = 1;
                    } else if (SUB_TAB_FRIEND.equalsIgnoreCase(childTab)) {
                        subTab = 2;
                    } else if (SUB_TAB_REQUEST.equalsIgnoreCase(childTab)) {
                        subTab = 3;
                    }
                } catch (Exception e) {

                }
                EventBus.getDefault().post(
                        new Event.TabSelectEvent(2, subTab));
            }
        } else {
            VoiceRoomConstant act = VoiceRoomConstant.INSTANCE;
            // The full original URI string is forwarded, not just a part of it.
            if ("WebActBar".equalsIgnoreCase(authority)) {
                EventBus.getDefault().post(new RoomActionEvent(bannerJumpUri));
            }
        }
	}
}
