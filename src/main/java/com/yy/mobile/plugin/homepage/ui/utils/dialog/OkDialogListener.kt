package com.yy.mobile.plugin.homepage.ui.utils.dialog

/**
 * Callback of a dialog's single OK button.
 */
interface OkDialogListener {

    fun onOk()
}
