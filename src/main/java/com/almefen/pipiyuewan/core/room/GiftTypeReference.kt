/*
 * Gives Jackson the full generic type of a map from Long keys to gift lists.
 */
package com.almefen.pipiyuewan.core.room

import com.fasterxml.jackson.core.type.TypeReference
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomGiftInfo

internal class GiftTypeReference : TypeReference<Map<Long, List<VoiceRoomGiftInfo>>>()
