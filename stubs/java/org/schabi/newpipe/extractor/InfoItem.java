/* Stand-in for NewPipe Extractor, which no registry here serves: only what the app calls, over the stand-in site. */
package org.schabi.newpipe.extractor;

public class InfoItem {
    public enum InfoType { STREAM, PLAYLIST, CHANNEL }

    private final InfoType infoType;
    private final String url;
    private final String name;

    public InfoItem(InfoType infoType, String url, String name) {
        this.infoType = infoType;
        this.url = url;
        this.name = name;
    }

    public InfoType getInfoType() {
        return infoType;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
