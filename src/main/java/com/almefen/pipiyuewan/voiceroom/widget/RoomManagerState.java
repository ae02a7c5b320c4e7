/*
 * States of a user entry when choosing room managers.
 */
package com.almefen.pipiyuewan.voiceroom.widget;

public enum RoomManagerState {
    STATE_EMPTY,
    STATE_NOT_SELECTED,
    STATE_SELECTED,
    STATE_IN_MANAGER_LIST
}
