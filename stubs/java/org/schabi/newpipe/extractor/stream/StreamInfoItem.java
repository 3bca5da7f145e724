/* Stand-in for NewPipe Extractor, which no registry here serves: only what the app calls, over the stand-in site. */
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.InfoItem;

public class StreamInfoItem extends InfoItem {

    public StreamInfoItem(String url, String name) {
        super(InfoType.STREAM, url, name);
    }
}
