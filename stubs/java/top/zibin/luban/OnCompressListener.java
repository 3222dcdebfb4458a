// Stand-in for top.zibin.luban.OnCompressListener (callbacks of an image compression); the library is not served by any registry.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
