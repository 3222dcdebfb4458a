/*
 * Glide request builder whose overrides keep chained calls typed as BpgRequestBuilder; each one
 * calls the superclass and then either casts the result or returns this. BpgRequestManager.as
 * creates the builders. The copy constructor lets getDownloadOnlyRequest keep this builder's
 * settings while switching the transcode type to File.
 */
package in.fenravo.bpg;

import android.content.Context;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;

import java.io.File;

@SuppressWarnings({"unchecked", "unused"})
public class BpgRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {

    // Copies the state of other into a builder for transcodeClass; getDownloadOnlyRequest uses it
    // to build the File request.
    BpgRequestBuilder(Class<TranscodeType> transcodeClass, com.bumptech.glide.RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    BpgRequestBuilder(com.bumptech.glide.Glide glide, RequestManager requestManager,
                      Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    // The builder holds its own options, so autoClone, diskCacheStrategy, priority and
    // placeholder only narrow the superclass result to this type.
    @Override
    public BpgRequestBuilder<TranscodeType> autoClone() {
        return (BpgRequestBuilder<TranscodeType>) super.autoClone();
    }

    @Override
    public BpgRequestBuilder<TranscodeType> clone() {
        return (BpgRequestBuilder<TranscodeType>) super.clone();
    }

    // The File builder starts from this builder's model and settings, and DOWNLOAD_ONLY_OPTIONS is
    // then applied on top of them.
    @Override
    protected BpgRequestBuilder<File> getDownloadOnlyRequest() {
        return new BpgRequestBuilder<>(File.class, this)
                .apply(DOWNLOAD_ONLY_OPTIONS);
    }

    @Override
    public BpgRequestBuilder<TranscodeType> diskCacheStrategy(
            com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (BpgRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public BpgRequestBuilder<TranscodeType> priority(com.bumptech.glide.Priority priority) {
        return (BpgRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public BpgRequestBuilder<TranscodeType> placeholder(int resId) {
        return (BpgRequestBuilder<TranscodeType>) super.placeholder(resId);
    }

    // Returns this rather than the value super.apply returns, as transitionOptions, listener and
    // the String and File load overloads also do.
    @Override
    public BpgRequestBuilder<TranscodeType>
    apply(com.bumptech.glide.request.BaseRequestOptions<?> requestOptions) {
        super.apply(requestOptions);
        return this;
    }

    // The media grid's image options: no option beyond the defaults set so far.
    public BpgRequestBuilder<TranscodeType> applyRequestOptions() {
        return apply(new BpgRequestOptions());
    }

    // Forwards to transition under a new name instead of overriding it, so the chain keeps the
    // BpgRequestBuilder type.
    public BpgRequestBuilder<TranscodeType>
    transitionOptions(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        super.transition(transitionOptions);
        return this;
    }

    @Override
    public BpgRequestBuilder<TranscodeType>
    listener(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        super.listener(requestListener);
        return this;
    }

    @Override
    public BpgRequestBuilder<TranscodeType> load(Object model) {
        super.load(model);
        return this;
    }

    @Override
    public BpgRequestBuilder<TranscodeType> load(String string) {
        super.load(string);
        return this;
    }

    @Override
    public BpgRequestBuilder<TranscodeType> load(File file) {
        super.load(file);
        return this;
    }

    // The Integer overload casts the superclass result instead of returning this.
    @Override
    public BpgRequestBuilder<TranscodeType> load(Integer model) {
        return (BpgRequestBuilder<TranscodeType>) super.load(model);
    }
}
