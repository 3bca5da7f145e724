/* Stand-in for NewPipe Extractor, which no registry here serves: only what the app calls, over the stand-in site. */
package org.schabi.newpipe.extractor.search;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.ListExtractor.InfoItemsPage;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.linkhandler.SearchQueryHandler;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

public class SearchInfo {
    static final int PAGE_SIZE = 3;

    private final InfoItemsPage<InfoItem> firstPage;

    private SearchInfo(InfoItemsPage<InfoItem> firstPage) {
        this.firstPage = firstPage;
    }

    public static SearchInfo getInfo(StreamingService service, SearchQueryHandler query) throws IOException {
        return new SearchInfo(getMoreItems(service, query, new Page(0)));
    }

    /** The catalog's items whose names hold the query, case-insensitive, in catalog order, from the page's start. */
    public static InfoItemsPage<InfoItem> getMoreItems(StreamingService service, SearchQueryHandler query, Page page)
            throws IOException {
        // This stub matches names in the site's catalog.tsv and pages them by index three at a
        // time. NewPipe Extractor instead gets each page from the service's search extractor.
        String keyword = query.getSearchString().toLowerCase(Locale.ROOT);
        List<InfoItem> found = new ArrayList<>();
        for (String[] row : service.getCatalog()) {
            if (!row[2].toLowerCase(Locale.ROOT).contains(keyword)) continue;
            InfoItem.InfoType type = InfoItem.InfoType.valueOf(row[0]);
            found.add(type == InfoItem.InfoType.STREAM ? new StreamInfoItem(service.getUrl(row), row[2])
                    : new InfoItem(type, service.getUrl(row), row[2]));
        }
        int start = Math.min(page.getStart(), found.size());
        int end = Math.min(start + PAGE_SIZE, found.size());
        return new InfoItemsPage<>(found.subList(start, end), end < found.size() ? new Page(end) : null);
    }

    public Page getNextPage() {
        return firstPage.getNextPage();
    }

    public List<InfoItem> getRelatedItems() {
        return firstPage.getItems();
    }
}
