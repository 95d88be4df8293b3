package com.dravedex.sfa1.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import b.a.a.d.o;
import b.a.a.p;

import java.io.File;

/**
 * Request manager that creates GlideRequest builders and stores options only as
 * GlideRequestOptions.
 */
public class GlideRequests extends p {

   public GlideRequests(b.a.a.e_2 glide, b.a.a.d.i lifecycle, o treeNode, Context context) {
      super(glide, lifecycle, treeNode, context);
   }

   @Override
   public <ResourceType> GlideRequest<ResourceType> a(Class<ResourceType> resourceType) {
      // d and e fill the glide and context parameters of the GlideRequest constructor, with this
      // manager as requestManager.
      return new GlideRequest<>(this.d, this, resourceType, this.e);
   }

   @Override
   protected void a(b.a.a.g.e_2 toSet) {
      b.a.a.g.e_2 _toSet;
      // Foreign option objects are wrapped through GlideRequestOptions.a(toSet), so what reaches
      // super is always the typed class.
      if (toSet instanceof GlideRequestOptions) {
         _toSet = toSet;
      } else {
         _toSet = new GlideRequestOptions().a(toSet);
      }

      super.a(_toSet);
   }

   @Override
   public GlideRequest<Bitmap> c() {
      return (GlideRequest)super.c();
   }

   @Override
   public GlideRequest<Drawable> d() {
      return (GlideRequest)super.d();
   }

   public GlideRequest<Drawable> loadDrawable(Drawable drawable) {
      return (GlideRequest)super.d(drawable);
   }

   public GlideRequest<Drawable> loadFile(File path) {
      return (GlideRequest)super.a(path);
   }

}
