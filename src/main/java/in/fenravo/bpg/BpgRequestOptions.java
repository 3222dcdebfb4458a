package in.fenravo.bpg;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import c.a.a.p.m;
import c.a.a.p.q.c.l;

/**
 * Every override only narrows the return type to BpgRequestOptions, so chained calls keep this
 * type. Each call delegates to the superclass unchanged. The casts hold only while the superclass
 * returns this or another instance of this class; any other type makes the cast throw.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class BpgRequestOptions extends c.a.a.s.f_2 implements Cloneable {

    @Override
    public final BpgRequestOptions a() {
        return (BpgRequestOptions) super.a();
    }

    @Override
    public final BpgRequestOptions c() {
        return (BpgRequestOptions) super.c();
    }

    @Override
    public final BpgRequestOptions D() {
        return (BpgRequestOptions) super.D();
    }

    // Not an override. It exposes super.b() under a readable name with the narrowed type.
    public final BpgRequestOptions autoClone() {
        return (BpgRequestOptions) super.b();
    }

    @Override
    public final BpgRequestOptions b(int resourceId) {
        return (BpgRequestOptions) super.b(resourceId);
    }

    @Override
    public final BpgRequestOptions c(int resourceId) {
        return (BpgRequestOptions) super.c(resourceId);
    }

    @Override
    public final BpgRequestOptions a(float sizeMultiplier) {
        return (BpgRequestOptions) super.a(sizeMultiplier);
    }

    @Override
    public final BpgRequestOptions a(boolean skip) {
        return (BpgRequestOptions) super.a(skip);
    }

    // Returns this instead of casting the superclass result, so the result is always this
    // instance.
    @Override
    public final BpgRequestOptions C() {
        super.C();
        return this;
    }

    @Override
    public final BpgRequestOptions E() {
        return (BpgRequestOptions) super.E();
    }

    @Override
    public final <T> BpgRequestOptions a(Class<T> resourceClass, m<T> transformation) {
        return (BpgRequestOptions) super.a(resourceClass, transformation);
    }

    @Override
    public final BpgRequestOptions a(m<Bitmap> transformation) {
        return (BpgRequestOptions) super.a(transformation);
    }

    @Override
    public final BpgRequestOptions b(m<Bitmap> transformation) {
        return (BpgRequestOptions) super.b(transformation);
    }

    @Override
    public final BpgRequestOptions a(c.a.a.s.f_2 o) {
        return (BpgRequestOptions) super.a(o);
    }

    @Override
    public final BpgRequestOptions a(c.a.a.i priority) {
        return (BpgRequestOptions) super.a(priority);
    }

    @Override
    public final BpgRequestOptions F() {
        return (BpgRequestOptions) super.F();
    }

    @Override
    public final <T> BpgRequestOptions a(c.a.a.p.i<T> option, T value) {
        return (BpgRequestOptions) super.a(option, value);
    }

    @Override
    public final BpgRequestOptions a(Class<?> resourceClass) {
        return (BpgRequestOptions) super.a(resourceClass);
    }

    @Override
    public final BpgRequestOptions a(c.a.a.p.b_2 format) {
        return (BpgRequestOptions) super.a(format);
    }

    @Override
    public final BpgRequestOptions a(c.a.a.p.o.h diskCacheStrategy) {
        return (BpgRequestOptions) super.a(diskCacheStrategy);
    }

    @Override
    public final BpgRequestOptions a(l downsampleStrategy) {
        return (BpgRequestOptions) super.a(downsampleStrategy);
    }

    @Override
    public final BpgRequestOptions a(int width, int height) {
        return (BpgRequestOptions) super.a(width, height);
    }

    @Override
    public final BpgRequestOptions a(int size) {
        return (BpgRequestOptions) super.a(size);
    }

    @Override
    public final BpgRequestOptions b(Drawable drawable) {
        return (BpgRequestOptions) super.b(drawable);
    }

    @Override
    public final BpgRequestOptions a(Drawable drawable) {
        return (BpgRequestOptions) super.a(drawable);
    }

    // The cast requires super.clone() to keep the runtime class, as Object.clone does for
    // Cloneable classes.
    @Override
    public final BpgRequestOptions clone() {
        return (BpgRequestOptions) super.clone();
    }
}
