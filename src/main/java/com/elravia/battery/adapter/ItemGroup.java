/*
 * Pairs a list with a title; getItems returns the very list passed in.
 */
package com.elravia.battery.adapter;

import java.util.List;

public final class ItemGroup {
    private List items;
    private String title;
    public ItemGroup(List items, String title) {
        this.items = items;
        this.title = title;
    }
    public final List getItems() {
        return items;
    }
}
