/*
 * Maps each letter to a rank and compares the ranks first; only two ordinary letters are compared
 * as strings.
 */
package org.renvomex.wenote.contacts;

import java.util.Comparator;

/**
 * Orders contacts by their sort letter: the fixed rows (letter " ", then "*") first, then A to Z,
 * and "#" (names not starting with a letter) last. Entries with the same letter compare equal,
 * so a stable sort keeps their previous order.
 */
public class PinyinComparator implements Comparator<SortModel> {

    public int compare(SortModel o1, SortModel o2) {
        return compareLetters(o1.sortLetters, o2.sortLetters);
    }

    static int rank(String letter) {
        // Null, empty and " " all rank 0; any other string that is not "*" or "#", digits
        // included, ranks 2 with the letters.
        if (letter == null || letter.equals(" ") || letter.length() == 0) {
            return 0;
        }
        if (letter.equals("*")) {
            return 1;
        }
        if (letter.equals("#")) {
            return 3;
        }
        return 2;
    }

    static int compareLetters(String l1, String l2) {
        int r1 = rank(l1);
        int r2 = rank(l2);
        if (r1 != r2) {
            return r1 < r2 ? -1 : 1;
        }
        if (r1 == 2) {
            // For two rank-2 letters, "A" against "B" gives a negative result through
            // String.compareTo.
            return l1.compareTo(l2);
        }
        return 0;
    }
}
