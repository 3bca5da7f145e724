/* Stand-in for NewPipe Extractor, which no registry here serves: only what the app calls, over the stand-in site. */
package org.schabi.newpipe.extractor;

/** Where a page of search results starts in the list of all matches. */
public class Page {
    private final int start;

    public Page(int start) {
        this.start = start;
    }

    public int getStart() {
        return start;
    }
}
