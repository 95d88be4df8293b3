/*
 * Plugs into Glide's request manager retriever so that every request manager it builds is the
 * app's GlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.dravedex.sfa1.Common.GlideRequests;

/** What Glide's annotation processor generates: request managers are the app's GlideRequests. */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    @Override
    public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        // All four arguments pass straight through, and a new GlideRequests is constructed each
        // time the retriever calls build.
        return new GlideRequests(glide, lifecycle, treeNode, context);
    }
}
