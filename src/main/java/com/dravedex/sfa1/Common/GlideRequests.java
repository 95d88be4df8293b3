package com.dravedex.sfa1.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Request manager that creates GlideRequest builders and stores options only as
 * GlideRequestOptions.
 */
public class GlideRequests extends RequestManager {

   public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
      super(glide, lifecycle, treeNode, context);
   }

   @Override
   public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceType) {
      // glide and context fill the glide and context parameters of the GlideRequest constructor, with this
      // manager as requestManager.
      return new GlideRequest<>(this.glide, this, resourceType, this.context);
   }

   @Override
   protected void setRequestOptions(RequestOptions toSet) {
      RequestOptions _toSet;
      // Foreign option objects are wrapped through GlideRequestOptions.apply(toSet), so what reaches
      // super is always the typed class.
      if (toSet instanceof GlideRequestOptions) {
         _toSet = toSet;
      } else {
         _toSet = new GlideRequestOptions().apply(toSet);
      }

      super.setRequestOptions(_toSet);
   }

   @Override
   public GlideRequest<Bitmap> asBitmap() {
      return (GlideRequest)super.asBitmap();
   }

   @Override
   public GlideRequest<Drawable> asDrawable() {
      return (GlideRequest)super.asDrawable();
   }

   public GlideRequest<Drawable> loadDrawable(Drawable drawable) {
      return (GlideRequest)super.load(drawable);
   }

   @Override
   public GlideRequest<Drawable> load(File path) {
      return (GlideRequest)super.load(path);
   }

}
