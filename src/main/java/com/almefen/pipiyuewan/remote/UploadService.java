/*
 * Uploads one local file as a multipart form to upload/uploadFile, tagged with a type string such
 * as TYPE_IMAGE or TYPE_AUDIO. A Uri with an empty path is rejected through callback.onFailure
 * before any request is built.
 */
package com.almefen.pipiyuewan.remote;

import android.net.Uri;

import com.almefen.pipiyuewan.util.FP;
import com.almefen.pipiyuewan.util.FileUtil;
import com.almefen.pipiyuewan.util.OkHttpClientUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadService implements RestService {

    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_AUDIO = "audio";

    public static void upload(Uri uri, String type, RestRequestCallback callback) {

        // Returns right after reporting an IOException to callback, so no request is sent for an
        // empty path.
        if (FP.empty(uri.getPath())) {
            callback.onFailure(new IOException("上傳文件路徑為空"));
            return;
        }

        File file = new File(uri.getPath());
        // The file part is named fileData, and its media type comes from FileUtil.judgeTypeByPath
        // applied to the file name.
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", type)
                .addFormDataPart("fileData", file.getName()
                        , RequestBody.create(FileUtil.judgeTypeByPath(file.getName()), file))
                .build();

        OkHttpClientUtil.doPost(REST_SERVER + "upload/uploadFile", requestBody, callback);
    }

}
