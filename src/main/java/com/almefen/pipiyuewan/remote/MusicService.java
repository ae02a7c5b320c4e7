/*
 * Music calls: a paged keyword search within one room, and a multipart upload of a local audio
 * file with its metadata. It does not implement RestService, so it reaches the base address as
 * RestService.REST_SERVER. The upload reports byte progress through a
 * ProgressRequestBody.Listener, alongside the usual result callback.
 */
package com.almefen.pipiyuewan.remote;

import com.almefen.pipiyuewan.util.FileUtil;
import com.almefen.pipiyuewan.util.OkHttpClientUtil;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MusicService {

    /**
     * 搜索热门歌曲
     * @param keyWord 关键字
     * @param roomId 房间id
     */
    public static void queryHotMusicList(String keyWord, String roomId, int page, RestRequestCallback callback) {

        // The page number is converted to decimal text for pageNo; roomId and keyWord pass through
        // unchanged.
        FormBody formBody = new FormBody.Builder()
                .add("roomId", roomId)
                .add("keyWord", keyWord)
                .add("pageNo", String.valueOf(page))
                .build();
        String url = RestService.REST_SERVER + "music/search";
        OkHttpClientUtil.doPost(url, formBody, callback);

    }

    /**
     * 上传音乐
     * @param path
     * @param title
     * @param author
     */
    public static void uploadMusic(String path, String title, String author,String groupName,String size,
                                   RestRequestCallback callback,ProgressRequestBody.Listener listener) {

        // path should name an existing readable file; OkHttp reads its bytes when the body is
        // written, not here.
        File file = new File(path);

        // A multipart form: the file goes in the fileData part, with its name as the filename,
        // followed by the text metadata parts.
        MultipartBody multipartbody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("fileData", file.getName(), RequestBody.create(FileUtil.judgeTypeByPath(file.getName()), file))
                .addFormDataPart("title", title)
                .addFormDataPart("author", author)
                .addFormDataPart("groupName", groupName)
                .addFormDataPart("size", size)
                .build();

        // Posted through the progress-aware helper so the listener sees upload progress, while the
        // callback gets the final reply.
        OkHttpClientUtil.doPostWithProgress(RestService.REST_SERVER + "music/uploadMusic", multipartbody, null, callback,listener);

    }

}
