/*
 * Holds a label and an integer; toString returns only the label.
 */
package com.almefen.pipiyuewan.voiceroom.widget

class PkTimeBean(
    var text: String = "", var value: Int = 0
) {

    override fun toString(): String {
        return text
    }

}
