/* Stand-in for NewPipe Extractor, which no registry here serves: only what the app calls, over the stand-in site. */
package org.schabi.newpipe.extractor;

import java.util.List;

public class ListExtractor {

    public static class InfoItemsPage<T extends InfoItem> {
        private final List<T> items;
        private final Page nextPage;

        public InfoItemsPage(List<T> items, Page nextPage) {
            this.items = items;
            this.nextPage = nextPage;
        }

        public List<T> getItems() {
            return items;
        }

        /** null after the last page. */
        public Page getNextPage() {
            return nextPage;
        }
    }
}
