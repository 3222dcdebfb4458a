/*
 * Records one decoded image file as a FileItem with its pixel width, height and absolute path, and
 * appends it to a list shared by every target created for one SavedStatusFragment thumbnail batch.
 * The append that makes the list as long as the source file list sorts it newest-modified first
 * and emits it with onNext and then onCompleted. A null bitmap or a failed load reports onError to
 * the same subscriber.
 */
package in.fenravo.ui.whatsappstatus;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import rx.Subscriber;

import in.fenravo.bean.FileItem;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One target per file, all adding to a shared list.
 */
class SavedPhotoTarget extends SimpleTarget<Bitmap> {
    final File file;
    final List statusList;
    final List sourceFiles;
    final Subscriber callback;

    SavedPhotoTarget(SavedStatusFragment fragment, File file, List statusList, List sourceFiles, Subscriber callback) {
        super();
        this.file = file;
        this.statusList = statusList;
        this.sourceFiles = sourceFiles;
        this.callback = callback;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        FileItem statusInfo = new FileItem();
        if (resource != null) {
            statusInfo.setWidth(resource.getWidth());
            statusInfo.setHeight(resource.getHeight());
            statusInfo.setPath(file.getAbsolutePath());
            statusList.add(statusInfo);
            // This fires only on the append that matches the source file count. With four files,
            // the fourth ready bitmap triggers the single sort and emit.
            if (statusList.size() == sourceFiles.size()) {
                Collections.sort(statusList, new Comparator<FileItem>() {
                    @Override
                    public int compare(FileItem item1, FileItem item2) {
                        File file1 = new File(item1.getPath());
                        File file2 = new File(item2.getPath());
                        // The long difference is clamped to -1, 0 or 1 before the int cast, so
                        // large gaps cannot overflow into the wrong sign. For example, modified
                        // times 5000 and 3000 give 2000, then -1, which puts the newer item1
                        // first.
                        long ret = file1.lastModified() - file2.lastModified();
                        if (ret > 0) {
                            ret = -1;
                        } else if (ret == 0) {
                            ret = 0;
                        } else {
                            ret = 1;
                        }
                        return (int) ret;
                    }
                });
                callback.onNext(statusList);
                callback.onCompleted();
            }
        } else {
            callback.onError(new Throwable("getPhoto size error"));
        }
    }

    /**
     * A file Glide cannot decode adds no entry, so the count test never passes. The batch ends
     * through onError instead.
     */
    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        callback.onError(new Throwable("getPhoto load error"));
    }
}
