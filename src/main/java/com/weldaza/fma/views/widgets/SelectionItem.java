package com.weldaza.fma.views.widgets;

import java.util.List;

/**
 * One row of a SmartSpinner: its text, an optional tag (e.g. the Gym of a studio row) and the
 * rows the next spinner in the chain shows when this one is selected.
 */
public class SelectionItem {

    private String text;
    private Object tag;
    private List<SelectionItem> subItems;

    public SelectionItem(String text, Object tag, List<SelectionItem> subItems) {
        this.text = text;
        this.tag = tag;
        this.subItems = subItems;
    }

    public String getText() {
        return text;
    }

    public Object getTag() {
        return tag;
    }

    public List<SelectionItem> getSubItems() {
        return subItems;
    }

    /**
     * The spinner's ArrayAdapter shows this.
     */
    @Override
    public String toString() {
        return text;
    }
}
