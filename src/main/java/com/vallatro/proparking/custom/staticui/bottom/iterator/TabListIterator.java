package com.vallatro.proparking.custom.staticui.bottom.iterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Hands out the added tab items in the order they were added.
 */
public class TabListIterator<T> implements Iterator<T> {
    private final List<T> items = new ArrayList<>();
    private int index;

    public void addItem(T item) {
        items.add(item);
    }

    @Override
    public boolean hasNext() {
        return index < items.size();
    }

    @Override
    public T next() {
        return items.get(index++);
    }
}
