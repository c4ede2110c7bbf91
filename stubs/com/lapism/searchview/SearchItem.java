// Stand-in for the com.lapism.searchview library's SearchItem.
package com.lapism.searchview;

/**
 * Stand-in for the com.lapism.searchview library's SearchItem: the text of one suggestion or
 * history entry.
 */
public class SearchItem {

    private final CharSequence text;

    public SearchItem(CharSequence text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }
}
