/* Stand-in for NewPipe Extractor, which no registry here serves: only what the app calls, over the stand-in site. */
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.MediaFormat;

public class AudioStream extends Stream {

    public AudioStream(String content, MediaFormat format, int bitrate) {
        super(content, format, bitrate);
    }
}
