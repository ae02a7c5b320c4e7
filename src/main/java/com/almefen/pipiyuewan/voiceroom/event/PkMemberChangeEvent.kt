/*
 * Empty class with no properties, so only its type carries meaning.
 */
package com.almefen.pipiyuewan.voiceroom.event

class PkMemberChangeEvent
