// Stand-in of the PSPDFKit SDK's navigation history: the pages navigated away from.
package com.pspdfkit.ui.navigation;

import java.util.ArrayList;
import java.util.List;

public class NavigationBackStack {
    private final List<Integer> backItems = new ArrayList<>();

    public void push(int pageIndex) {
        backItems.add(pageIndex);
    }

    public void replaceWith(NavigationBackStack other) {
        backItems.clear();
        backItems.addAll(other.backItems);
    }

    public List<Integer> getBackItems() {
        return backItems;
    }
}
