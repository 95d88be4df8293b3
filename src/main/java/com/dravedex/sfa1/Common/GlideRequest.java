package com.dravedex.sfa1.Common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Request builder whose option helpers always store a GlideRequestOptions in requestOptions, so later typed
 * calls can chain.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

   GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
      super(glide, requestManager, transcodeClass, context);
   }

   @Override
   public GlideRequest<TranscodeType> load(File file) {
      // Returns this instead of super's result, keeping the GlideRequest type.
      super.load(file);
      return this;
   }

   @Override
   public GlideRequest<TranscodeType> load(Object model) {
      super.load(model);
      return this;
   }

   @Override
   public GlideRequest<TranscodeType> clone() {
      return (GlideRequest)super.clone();
   }

   /**
    * When the current options are of another class, a new GlideRequestOptions is given requestOptions through
    * apply(...) first. Settings already made are then carried into the stored result.
    */
   public GlideRequest<TranscodeType> dontAnimate() {
      GlideRequestOptions options = null;
      if (this.getMutableOptions() instanceof GlideRequestOptions) {
         options = (GlideRequestOptions)this.getMutableOptions();
      } else {
         options = (new GlideRequestOptions()).apply(this.requestOptions);
      }

      this.requestOptions = options.dontAnimateTyped();
      return this;
   }

   public GlideRequest<TranscodeType> dontTransform() {
      GlideRequestOptions options = null;
      if (this.getMutableOptions() instanceof GlideRequestOptions) {
         options = (GlideRequestOptions)this.getMutableOptions();
      } else {
         options = (new GlideRequestOptions()).apply(this.requestOptions);
      }

      this.requestOptions = options.dontTransformTyped();
      return this;
   }

   @Override
   public GlideRequest<TranscodeType> load(Drawable drawable) {
      // Unlike load(File) and load(Object), this casts the value super returns.
      return (GlideRequest)super.load(drawable);
   }

   @Override
   public GlideRequest<TranscodeType> apply(RequestOptions options) {
      super.apply(options);
      return this;
   }

   /**
    * Same pattern as dontAnimate. Width and height are passed to GlideRequestOptions.override(int, int).
    */
   public GlideRequest<TranscodeType> override(int width, int height) {
      GlideRequestOptions options = null;
      if (this.getMutableOptions() instanceof GlideRequestOptions) {
         options = (GlideRequestOptions)this.getMutableOptions();
      } else {
         options = (new GlideRequestOptions()).apply(this.requestOptions);
      }

      this.requestOptions = options.override(width, height);
      return this;
   }
}
