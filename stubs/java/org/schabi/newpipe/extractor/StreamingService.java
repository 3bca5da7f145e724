/* Stand-in for NewPipe Extractor, which no registry here serves: only what the app calls, over the stand-in site. */
package org.schabi.newpipe.extractor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.schabi.newpipe.extractor.linkhandler.SearchQueryHandlerFactory;

public class StreamingService {

    public SearchQueryHandlerFactory getSearchQHFactory() {
        return new SearchQueryHandlerFactory();
    }

    /** The site's address, a setting: the system property newpipe.site. */
    public String getBaseUrl() {
        return System.getProperty("newpipe.site");
    }

    /** The site's catalog, a row an item: type, id, name, audio streams, video streams (tab-separated). */
    public List<String[]> getCatalog() throws IOException {
        URL catalog = new URL(getBaseUrl() + "catalog.tsv");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(catalog.openStream(), StandardCharsets.UTF_8))) {
            return in.lines().filter(line -> !line.isEmpty()).map(line -> line.split("\t", -1)).collect(Collectors.toList());
        }
    }

    public String getUrl(String[] row) {
        return getBaseUrl() + "watch?v=" + row[1];
    }
}
