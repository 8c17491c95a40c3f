package com.quavoza.models;

/**
 * One letter of the fast scroller: the list position it jumps to and whether it is highlighted.
 */
public class AlphabetItem {
    public int position;
    public String word;
    public boolean isActive;

    public AlphabetItem(int position, String word, boolean isActive) {
        this.position = position;
        this.word = word;
        this.isActive = isActive;
    }
}
