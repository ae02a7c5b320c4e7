package com.almefen.pipiyuewan.presenter

import android.net.Uri

/**
 * 描述: 包含uri和远程url的对象
 */
class UploadInfo(var uri: Uri, var url: String, var picId: Int)
