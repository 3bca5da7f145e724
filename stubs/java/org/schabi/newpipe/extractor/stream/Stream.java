/* Stand-in for NewPipe Extractor, which no registry here serves: only what the app calls, over the stand-in site. */
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.MediaFormat;

public abstract class Stream {
    private final String content;
    private final MediaFormat format;
    private final int bitrate;

    Stream(String content, MediaFormat format, int bitrate) {
        this.content = content;
        this.format = format;
        this.bitrate = bitrate;
    }

    /** The stream file's URL. */
    public String getContent() {
        return content;
    }

    public MediaFormat getFormat() {
        return format;
    }

    public int getBitrate() {
        return bitrate;
    }
}
