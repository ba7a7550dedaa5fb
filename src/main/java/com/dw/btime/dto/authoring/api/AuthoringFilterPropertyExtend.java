/*
 * Serializable holder for the extra property items of an AuthoringFilter; it keeps the caller's
 * list as given, so later changes to that list show through getItems.
 */
package com.dw.btime.dto.authoring.api;

import java.io.Serializable;
import java.util.List;

public class AuthoringFilterPropertyExtend implements Serializable {
    private static final long serialVersionUID = 8750642929994547949L;
    private List<AuthoringFilterPropertyExtendItem> items;

    public List<AuthoringFilterPropertyExtendItem> getItems() {
        return items;
    }

    public void setItems(List<AuthoringFilterPropertyExtendItem> items) {
        this.items = items;
    }
}
