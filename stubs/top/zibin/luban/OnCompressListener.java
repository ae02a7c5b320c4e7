/*
 * Stand-in for the callback of the Luban image compressor (top.zibin.luban), which no registry
 * serves: told on the main thread when a compression starts, ends with the compressed file, or
 * fails.
 */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
