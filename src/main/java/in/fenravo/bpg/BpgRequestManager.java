package in.fenravo.bpg;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import c.a.a.l;

public class BpgRequestManager extends l {

    public BpgRequestManager(c.a.a.e_2 glide, com.bumptech.glide.manager.h lifecycle,
                             com.bumptech.glide.manager.l treeNode) {
        super(glide, lifecycle, treeNode);
    }

    @Override
    public BpgRequestBuilder<Drawable> c() {
        return (BpgRequestBuilder<Drawable>) super.c();
    }

    @Override
    public BpgRequestBuilder<c.a.a.p.q.g.c_2> d() {
        return (BpgRequestBuilder<c.a.a.p.q.g.c_2>) super.d();
    }

    @Override
    public <ResourceType> BpgRequestBuilder<ResourceType> a(
            Class<ResourceType> resourceClass) {
        // Builds BpgRequestBuilder directly. The casts in c(), d(), a() and a(Object) hold only if
        // the superclass creates its builders through this method.
        return new BpgRequestBuilder<>(a, this, resourceClass);
    }

    @Override
    public BpgRequestBuilder<Bitmap> a() {
        return (BpgRequestBuilder<Bitmap>) super.a();
    }

    @SuppressWarnings("deprecation")
    @Override
    public BpgRequestBuilder<Drawable> a(Object model) {
        return (BpgRequestBuilder<Drawable>) super.a(model);
    }

    @Override
    protected void a(
            c.a.a.s.f_2 requestOptions) {
        // Stored options are always BpgRequestOptions. Any other options are copied into a new
        // instance first.
        if (requestOptions instanceof BpgRequestOptions) {
            super.a(requestOptions);
        } else {
            super.a(new BpgRequestOptions().a(requestOptions));
        }
    }
}
