/*
 * Class whose constructor takes an optional Boolean that defaults to true.
 */
package com.almefen.pipiyuewan.event

class UserSendGiftResult constructor(isSuccess: Boolean = true) {


}
