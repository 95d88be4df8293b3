package com.dravedex.sfa1.Common;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.o;
import android.view.View;

/**
 * Each overload casts the manager it obtains to GlideRequests. A ClassCastException follows if
 * some other manager type is returned.
 */
public final class GlideHelper {
   public static GlideRequests with(Context context) {
      return (GlideRequests) b.a.a.e_2.b(context);
   }

   public static GlideRequests with(Activity activity) {
      return (GlideRequests) b.a.a.e_2.a(activity);
   }

   public static GlideRequests with(o fragment) {
      return (GlideRequests) b.a.a.e_2.a(fragment);
   }

   public static GlideRequests with(View view) {
      return (GlideRequests) b.a.a.e_2.a(view);
   }
}
