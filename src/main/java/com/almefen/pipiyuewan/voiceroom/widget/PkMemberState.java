/*
 * States of a member entry in a PK selection list.
 */
package com.almefen.pipiyuewan.voiceroom.widget;

public enum PkMemberState {
    STATE_EMPTY,
    STATE_NOT_SELECTED,
    STATE_SELECTED,
    STATE_SELECTED_BY_OTHER_GROUP
}
