/*
 * Marker with no fields; AppStoreFragment refreshes rewards and coin balance when it receives it.
 */
package com.almefen.pipiyuewan.event

class ExchangePrivilegesSuccessEvent {
}
