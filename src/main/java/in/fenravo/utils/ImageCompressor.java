/*
 * Wraps a Luban compression of one image file in an RxJava Observable. Setup runs on the io
 * scheduler and results arrive on the Android main thread. A subscriber first gets a null item
 * when compression starts, then either the output file and completion, or an error.
 */
package in.fenravo.utils;

import android.content.Context;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import java.io.File;

public class ImageCompressor {

    public static Observable<File> compressImage(Context context, String sourceFile, String targetDir) {
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(final Subscriber<? super File> subscriber) {
                // Nothing runs until something subscribes, and each subscription starts a separate
                // compression.
                Luban.Builder builder = Luban.with(context);
                builder.load(sourceFile);
                builder.setTargetDir(targetDir);
                builder.setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // Null is emitted as a start signal, so subscribers must accept a null
                        // item before the file arrives.
                        subscriber.onNext(null);
                    }

                    @Override
                    public void onSuccess(File file) {
                        if (file != null && file.exists()) {
                            subscriber.onNext(file);
                            subscriber.onCompleted();
                        } else {
                            // A null or missing result goes through this listener's own onError,
                            // so it is logged and delivered like a compression failure.
                            onError(new Throwable("file is null or not exists"));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        com.orhanobut.logger.Logger.d("compressImage Error:" + e.getMessage());
                        subscriber.onError(e);
                    }
                });
                builder.launch();
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
