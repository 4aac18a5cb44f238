/*
 * Sorts rows into three bands by rank (blank, letter, then "#") and compares the letters
 * themselves only inside the letter band. For example, "", "B", "#", "A" sorts to "", "A", "B",
 * "#".
 */
package org.renvomex.wenote.contacts.fuwuhao;

import java.util.Comparator;

/**
 * Orders service accounts by sort letter: A to Z, then "#" (names not starting with a letter);
 * a blank letter (fixed rows) goes first. Equal letters keep their previous order.
 */
public class fwhPinyinComparator implements Comparator<SortUserFuWuHao> {

    public int compare(SortUserFuWuHao o1, SortUserFuWuHao o2) {
        return rank(o1.sortLetters) != rank(o2.sortLetters)
                ? (rank(o1.sortLetters) < rank(o2.sortLetters) ? -1 : 1)
                : (rank(o1.sortLetters) == 1 ? o1.sortLetters.compareTo(o2.sortLetters) : 0);
    }

    private static int rank(String letter) {
        // Null and whitespace-only letters both count as blank.
        if (letter == null || letter.trim().length() == 0) {
            return 0;
        }
        if (letter.equals("#")) {
            return 2;
        }
        return 1;
    }
}
