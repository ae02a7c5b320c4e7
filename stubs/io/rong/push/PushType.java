/*
 * Stand-in for the RongCloud IM SDK (io.rong.push): the channel a push notification came by.
 */
package io.rong.push;

public enum PushType { RONG, HUAWEI, XIAOMI }
