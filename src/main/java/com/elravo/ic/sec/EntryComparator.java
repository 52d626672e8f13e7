package com.elravo.ic.sec;

import com.elravo.fzmobile.fzsecurity.KeyValue;

import java.util.Comparator;

class EntryComparator implements Comparator {
    final EntrySorter sorter;

    EntryComparator(EntrySorter entrysorter) {
        super();
        this.sorter = entrysorter;
    }

    public int compareByKey(KeyValue left, KeyValue right) {
        return left.getKey().compareTo(right.getKey());
    }

    @Override
    public int compare(Object o, Object o1) {
        return compareByKey((KeyValue) o, (KeyValue) o1);
    }
}
