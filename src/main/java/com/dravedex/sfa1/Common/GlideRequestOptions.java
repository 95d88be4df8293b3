package com.dravedex.sfa1.Common;

import android.graphics.Bitmap;

import b.a.a.c.b.q;
import b.a.a.c.n;

/**
 * Overrides inherited option methods only to narrow their return type to GlideRequestOptions, so
 * chained calls stay typed. Each one delegates to super and casts the result.
 */
public final class GlideRequestOptions extends b.a.a.g.e_2 implements Cloneable {
    @Override
    public final GlideRequestOptions G() {
        // Returns this rather than casting super's result, so the chain continues on this same
        // object.
        super.G();
        return this;
    }

    @Override
    public final GlideRequestOptions H() {
        return (GlideRequestOptions) super.H();
    }

    @Override
    public final GlideRequestOptions I() {
        return (GlideRequestOptions) super.I();
    }

    @Override
    public final GlideRequestOptions J() {
        return (GlideRequestOptions) super.J();
    }

    @Override
    public final GlideRequestOptions a(float value) {
        return (GlideRequestOptions) super.a(value);
    }

    @Override
    public final GlideRequestOptions a(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    @Override
    public final GlideRequestOptions a(q value) {
        return (GlideRequestOptions) super.a(value);
    }

    @Override
    public final GlideRequestOptions a(b.a.a.c.d.a.j value) {
        return (GlideRequestOptions) super.a(value);
    }

    @Override
    public final GlideRequestOptions a(b.a.a.c.h value) {
        return (GlideRequestOptions) super.a(value);
    }

    @Override
    public final <T> GlideRequestOptions a(b.a.a.c.j<T> option, T value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    @Override
    public final GlideRequestOptions a(n<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    @Override
    public final GlideRequestOptions a(b.a.a.g.e_2 options) {
        return (GlideRequestOptions) super.a(options);
    }

    @Override
    public final GlideRequestOptions a(b.a.a.j value) {
        return (GlideRequestOptions) super.a(value);
    }

    @Override
    public final GlideRequestOptions a(Class<?> resourceClass) {
        return (GlideRequestOptions) super.a(resourceClass);
    }

    @Override
    public final GlideRequestOptions a(boolean flag) {
        return (GlideRequestOptions) super.a(flag);
    }

    @Override
    public final GlideRequestOptions b(boolean flag) {
        return (GlideRequestOptions) super.b(flag);
    }

    @Override
    public final GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public final GlideRequestOptions d() {
        return (GlideRequestOptions) super.d();
    }

    /**
     * Used by GlideRequest.dontAnimate and dontTransform. These two wrap super.e() and super.f()
     * with a typed return, since e and f are not overridden here.
     */
    public final GlideRequestOptions dontAnimateTyped() {
        return (GlideRequestOptions) super.e();
    }

    public final GlideRequestOptions dontTransformTyped() {
        return (GlideRequestOptions) super.f();
    }
}
