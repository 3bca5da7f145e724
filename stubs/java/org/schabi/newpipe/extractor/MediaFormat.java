/* Stand-in for NewPipe Extractor, which no registry here serves: only what the app calls, over the stand-in site. */
package org.schabi.newpipe.extractor;

public class MediaFormat {
    public final String name;

    public MediaFormat(String name) {
        this.name = name;
    }
}
