package co.dorlevo.android.util;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Walks a list from its last element to its first; remove() drops the element last returned.
 */
public class ReverseIterator<T> implements Iterator<T> {
    private final ListIterator<T> iterator;

    public ReverseIterator(List<T> list) {
        this.iterator = list.listIterator(list.size());
    }

    @Override
    public boolean hasNext() {
        return iterator.hasPrevious();
    }

    @Override
    public T next() {
        return iterator.previous();
    }

    @Override
    public void remove() {
        iterator.remove();
    }
}
