package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import in.fenravo.bpg.BpgRequestManager;

/**
 * Makes Glide hand out BpgRequestManager; written by hand for the same reason as
 * GeneratedAppGlideModuleImpl.
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    @Override
    public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        return new BpgRequestManager(glide, lifecycle, treeNode, context);
    }
}
