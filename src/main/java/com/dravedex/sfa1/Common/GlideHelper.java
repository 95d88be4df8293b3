/*
 * Returns Glide's request manager for a context, activity, fragment or view, cast to GlideRequests
 * so callers get the typed GlideRequest builders.
 */
package com.dravedex.sfa1.Common;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bumptech.glide.Glide;

public final class GlideHelper {
   public static GlideRequests with(Context context) {
      // The cast holds only when Glide's managers are GlideRequests instances. Otherwise it throws
      // ClassCastException.
      return (GlideRequests) Glide.with(context);
   }

   public static GlideRequests with(Activity activity) {
      return (GlideRequests) Glide.with(activity);
   }

   public static GlideRequests with(Fragment fragment) {
      return (GlideRequests) Glide.with(fragment);
   }

   public static GlideRequests with(View view) {
      return (GlideRequests) Glide.with(view);
   }
}
