/*
 * Wraps a single path string and treats two instances as equal when their paths are equal, with a
 * null path matching only another null path.
 */
package com.anchorfree.kaboom.core.pojo;

public class PhotoItem {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PhotoItem photoItem = (PhotoItem) o;

        return path != null ? path.equals(photoItem.path) : photoItem.path == null;

    }

    @Override
    public int hashCode() {
        // A null path hashes to 0, which agrees with the null case in equals.
        return path != null ? path.hashCode() : 0;
    }
}
