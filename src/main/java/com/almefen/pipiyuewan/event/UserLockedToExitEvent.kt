/*
 * Marker class with no fields; only its type carries meaning.
 */
package com.almefen.pipiyuewan.event

class UserLockedToExitEvent {
}
