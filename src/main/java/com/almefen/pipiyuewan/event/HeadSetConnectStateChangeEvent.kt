/*
 * Carries a single mutable Boolean, isConnect, as its whole payload.
 */
package com.almefen.pipiyuewan.event

class HeadSetConnectStateChangeEvent(var isConnect: Boolean)
