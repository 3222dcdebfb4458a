package in.fenravo.bpg;

import c.a.a.l;
import c.a.a.m;

import java.io.File;

/**
 * The option helpers below always leave a BpgRequestOptions in f.
 */
@SuppressWarnings({"unchecked", "unused"})
public class BpgRequestBuilder<TranscodeType> extends c.a.a.k<TranscodeType> implements Cloneable {

    BpgRequestBuilder(Class<TranscodeType> transcodeClass, c.a.a.k<?> other) {
        super(transcodeClass, other);
    }

    BpgRequestBuilder(c.a.a.e_2 glide, l requestManager,
                      Class<TranscodeType> transcodeClass) {
        super(glide, requestManager, transcodeClass);
    }

    // If the current options are of another type, they are first copied into a new
    // BpgRequestOptions through a(f) and only then changed. diskCacheStrategy, priority and
    // placeholder follow the same pattern.
    public BpgRequestBuilder<TranscodeType> autoClone() {
        if (b() instanceof BpgRequestOptions) {
            f = ((BpgRequestOptions) b()).autoClone();
        } else {
            f = new BpgRequestOptions().a(f).autoClone();
        }
        return this;
    }

    @Override
    public BpgRequestBuilder<TranscodeType> clone() {
        return (BpgRequestBuilder<TranscodeType>) super.clone();
    }

    // The result type changes to File, so a new builder is made with the copying constructor
    // instead of clone().
    @Override
    protected BpgRequestBuilder<File> a() {
        return new BpgRequestBuilder<>(File.class, this)
                .a(c.a.a.k.o);
    }

    public BpgRequestBuilder<TranscodeType> diskCacheStrategy(
            c.a.a.p.o.h strategy) {
        if (b() instanceof BpgRequestOptions) {
            f = ((BpgRequestOptions) b()).a(strategy);
        } else {
            f = new BpgRequestOptions().a(f).a(strategy);
        }
        return this;
    }

    public BpgRequestBuilder<TranscodeType> priority(c.a.a.i priority) {
        if (b() instanceof BpgRequestOptions) {
            f = ((BpgRequestOptions) b()).a(priority);
        } else {
            f = new BpgRequestOptions().a(f).a(priority);
        }
        return this;
    }

    public BpgRequestBuilder<TranscodeType> placeholder(int resId) {
        if (b() instanceof BpgRequestOptions) {
            f = ((BpgRequestOptions) b()).a(resId);
        } else {
            f = new BpgRequestOptions().a(f).a(resId);
        }
        return this;
    }

    @Override
    public BpgRequestBuilder<TranscodeType>
    a(c.a.a.s.f_2 requestOptions) {
        super.a(requestOptions);
        return this;
    }

    public BpgRequestBuilder<TranscodeType>
    transitionOptions(m<?, ? super TranscodeType> transitionOptions) {
        super.a(transitionOptions);
        return this;
    }

    @Override
    public BpgRequestBuilder<TranscodeType>
    a(c.a.a.s.e_2<TranscodeType> requestListener) {
        super.a(requestListener);
        return this;
    }

    @Override
    public BpgRequestBuilder<TranscodeType> a(Object model) {
        super.a(model);
        return this;
    }

    @Override
    public BpgRequestBuilder<TranscodeType> a(String string) {
        super.a(string);
        return this;
    }

    @Override
    public BpgRequestBuilder<TranscodeType> a(File file) {
        super.a(file);
        return this;
    }

    // Unlike the other model setters, this returns the cast superclass result rather than this.
    @Override
    public BpgRequestBuilder<TranscodeType> a(Integer model) {
        return (BpgRequestBuilder<TranscodeType>) super.a(model);
    }
}
