/*
 * Narrows the return type of RequestOptions' fluent setters to GlideRequestOptions, so chained
 * calls keep this class. Each override calls the same method on super and casts its result.
 * GlideRequest and GlideRequests turn any other options object into this class by calling
 * apply(...) on a new instance, which keeps the typed methods reachable.
 */
package com.dravedex.sfa1.Common;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Only the overrides here, plus the two Typed helpers, are declared to return this type. Any other
 * inherited setter is typed as RequestOptions, so a chain through it loses these methods without a
 * cast.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    @Override
    public final GlideRequestOptions sizeMultiplier(float value) {
        return (GlideRequestOptions) super.sizeMultiplier(value);
    }

    @Override
    public final GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    @Override
    public final GlideRequestOptions diskCacheStrategy(DiskCacheStrategy value) {
        return (GlideRequestOptions) super.diskCacheStrategy(value);
    }

    @Override
    public final GlideRequestOptions downsample(DownsampleStrategy value) {
        return (GlideRequestOptions) super.downsample(value);
    }

    @Override
    public final GlideRequestOptions signature(Key value) {
        return (GlideRequestOptions) super.signature(value);
    }

    @Override
    public final <T> GlideRequestOptions set(Option<T> option, T value) {
        // The type parameter T makes the option and its value agree in type at compile time.
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override
    public final GlideRequestOptions transform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    @Override
    public final GlideRequestOptions apply(RequestOptions options) {
        // apply merges the given options into this one. That is how a plain RequestOptions is
        // converted, by applying it to a fresh GlideRequestOptions.
        return (GlideRequestOptions) super.apply(options);
    }

    @Override
    public final GlideRequestOptions priority(Priority value) {
        return (GlideRequestOptions) super.priority(value);
    }

    @Override
    public final GlideRequestOptions decode(Class<?> resourceClass) {
        // decode sets the resource class Glide decodes into.
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    @Override
    public final GlideRequestOptions clone() {
        // clone is typed too, so a copy chains the same way as the original.
        return (GlideRequestOptions) super.clone();
    }

    /**
     * Used by GlideRequest.dontAnimate and dontTransform. These two wrap super.dontAnimate() and
     * super.dontTransform() with a typed return, since those are not overridden here.
     */
    public final GlideRequestOptions dontAnimateTyped() {
        return (GlideRequestOptions) super.dontAnimate();
    }

    public final GlideRequestOptions dontTransformTyped() {
        return (GlideRequestOptions) super.dontTransform();
    }
}
