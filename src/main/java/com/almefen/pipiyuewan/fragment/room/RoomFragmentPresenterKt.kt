package com.almefen.pipiyuewan.fragment.room

/**
 * Cache key shared by save and load; changing it orphans any copy already stored.
 */
internal var KEY: String = "roomAll_cache"
/**
 * Request path passed as is to requestFromServer.
 */
internal var requestParam = "/room/index"
