package com.dravedex.sfa1.Common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import b.a.a.m;
import b.a.a.p;

import java.io.File;

/**
 * Request builder whose option helpers always store a GlideRequestOptions in h_3, so later typed
 * calls can chain.
 */
public class GlideRequest<TranscodeType> extends m<TranscodeType> implements Cloneable {

   GlideRequest(b.a.a.e_2 glide, p requestManager, Class<TranscodeType> transcodeClass, Context context) {
      super(glide, requestManager, transcodeClass, context);
   }

   @Override
   public GlideRequest<TranscodeType> a(File file) {
      // Returns this instead of super's result, keeping the GlideRequest type.
      super.a(file);
      return this;
   }

   @Override
   public GlideRequest<TranscodeType> a(Object model) {
      super.a(model);
      return this;
   }

   @Override
   public GlideRequest<TranscodeType> clone() {
      return (GlideRequest)super.clone();
   }

   /**
    * When the current options are of another class, a new GlideRequestOptions is given h_3 through
    * a(...) first. Settings already made are then carried into the stored result.
    */
   public GlideRequest<TranscodeType> dontAnimate() {
      GlideRequestOptions options = null;
      if (this.d() instanceof GlideRequestOptions) {
         options = (GlideRequestOptions)this.d();
      } else {
         options = (new GlideRequestOptions()).a(this.h_3);
      }

      this.h_3 = options.dontAnimateTyped();
      return this;
   }

   public GlideRequest<TranscodeType> dontTransform() {
      GlideRequestOptions options = null;
      if (this.d() instanceof GlideRequestOptions) {
         options = (GlideRequestOptions)this.d();
      } else {
         options = (new GlideRequestOptions()).a(this.h_3);
      }

      this.h_3 = options.dontTransformTyped();
      return this;
   }

   @Override
   public GlideRequest<TranscodeType> a(Drawable drawable) {
      // Unlike a(File) and a(Object), this casts the value super returns.
      return (GlideRequest)super.a(drawable);
   }

   @Override
   public GlideRequest<TranscodeType> a(b.a.a.g.e_2 options) {
      super.a(options);
      return this;
   }

   /**
    * Same pattern as dontAnimate. Width and height are passed to GlideRequestOptions.a(int, int).
    */
   public GlideRequest<TranscodeType> override(int width, int height) {
      GlideRequestOptions options = null;
      if (this.d() instanceof GlideRequestOptions) {
         options = (GlideRequestOptions)this.d();
      } else {
         options = (new GlideRequestOptions()).a(this.h_3);
      }

      this.h_3 = options.a(width, height);
      return this;
   }
}
