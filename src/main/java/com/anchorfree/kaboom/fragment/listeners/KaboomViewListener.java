/*
 * Single callback that hands a loaded post item to whoever is listening.
 */
package com.anchorfree.kaboom.fragment.listeners;

import com.anchorfree.kaboom.core.pojo.PostItem;

public interface KaboomViewListener {
    void postLoaded(PostItem postItem);
}
