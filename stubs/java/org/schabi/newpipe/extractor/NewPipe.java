/* Stand-in for NewPipe Extractor, which no registry here serves: only what the app calls, over the stand-in site. */
package org.schabi.newpipe.extractor;

public class NewPipe {
    private static final StreamingService SERVICE = new StreamingService();

    /** One service stands in for all: the stand-in site. */
    public static StreamingService getService(int serviceId) {
        return SERVICE;
    }
}
