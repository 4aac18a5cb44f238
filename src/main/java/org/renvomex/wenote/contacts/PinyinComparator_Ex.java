/*
 * Delegates to PinyinComparator.compareLetters, so both lists rank " ", "*", the letters and "#"
 * in exactly the same way.
 */
package org.renvomex.wenote.contacts;

import org.renvomex.wenote.chat.SortModel_Ex;

import java.util.Comparator;

/**
 * The order of PinyinComparator for the chat-log entries of the forward list.
 */
public class PinyinComparator_Ex implements Comparator<SortModel_Ex> {

    public int compare(SortModel_Ex o1, SortModel_Ex o2) {
        return PinyinComparator.compareLetters(o1.sortLetters, o2.sortLetters);
    }
}
