/* Stand-in for NewPipe Extractor, which no registry here serves: only what the app calls, over the stand-in site. */
package org.schabi.newpipe.extractor.linkhandler;

import java.util.List;

public class SearchQueryHandlerFactory {

    public SearchQueryHandler fromQuery(String query, List<String> contentFilter, String sortFilter) {
        return new SearchQueryHandler(query);
    }
}
