package in.fenravo.utils;

import android.content.Context;

import f.c_2;
import f.i;
import f.k.b.a_2;

import top.zibin.luban.e_2;
import top.zibin.luban.f_2;

import java.io.File;

public class ImageCompressor {

    /**
     * Emits null once compression starts, then the compressed file, then completion. Subscribers
     * must expect that leading null.
     */
    public static c_2<File> compressImage(Context context, String sourceFile, String targetDir) {
        return c_2.a(new c_2.a_2<File>() {
            @Override
            public void call(final i<? super File> subscriber) {
                e_2.b_2 builder = e_2.c(context);
                builder.a(sourceFile);
                builder.b(targetDir);
                builder.a(new f_2() {
                    @Override
                    public void onStart() {
                        subscriber.onNext(null);
                    }

                    @Override
                    public void a(File file) {
                        // A null or nonexistent result becomes an error, so subscribers never get
                        // a file that is absent.
                        if (file != null && file.exists()) {
                            subscriber.onNext(file);
                            subscriber.onCompleted();
                        } else {
                            onError(new Throwable("file is null or not exists"));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        c.g.a.a_2.b("compressImage Error:" + e.getMessage());
                        subscriber.onError(e);
                    }
                });
                builder.a();
            }
        })
                .b(f.q.a_2.b())
                .a(a_2.a());
    }
}
