/*
 * Reports a post load's start, its failure, and the post count after success.
 */
package com.anchorfree.kaboom.adapter;

public interface PostsLoaderListener {
    void onPostsLoaded(int count);
    void onLoadStarted();
    void onLoadFailed();
}
