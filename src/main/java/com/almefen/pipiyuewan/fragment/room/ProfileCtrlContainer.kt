/*
 * A LinearLayout with the two standard view constructors and no behaviour of its own.
 */
package com.almefen.pipiyuewan.fragment.room

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class ProfileCtrlContainer : LinearLayout {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

}
