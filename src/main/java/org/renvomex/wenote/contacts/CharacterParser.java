package org.renvomex.wenote.contacts;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Turns Chinese characters into pinyin (lower case, no tones, no spaces), leaving every other
 * character as it is: "张三abc" gives "zhangsanabc".
 * Full pinyin comes from the platform's ICU "Han-Latin" transliterator. Where that is not
 * available, a Chinese character of the GB2312 first level (which is ordered by pinyin) gives
 * just its initial letter from the code ranges below.
 */
public class CharacterParser {

    /** First GB2312 code of each initial letter's range; the last entry ends the first level. */
    private static final int[] GB_RANGE_START = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
            0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
    private static final char[] GB_RANGE_LETTER = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j',
            'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's',
            't', 'w', 'x', 'y', 'z' };

    private static CharacterParser characterParser = new CharacterParser();

    private Object transliterator;     // android.icu.text.Transliterator when available
    private boolean triedTransliterator;

    public static CharacterParser getInstance() {
        return characterParser;
    }

    /**
     * Pinyin of the whole string; null gives "".
     */
    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        if (chs == null) {
            return "";
        }
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            if (isChinese(c)) {
                buffer.append(convert(c));
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    /**
     * Sort key of a name: each Chinese character preceded by its pinyin and both followed by a
     * space, other characters as they are: "出租车" gives "chu 出 zu 租 che 车 ". Null gives "".
     */
    public String getSortKey(String name) {
        StringBuilder buffer = new StringBuilder();
        for (char c : (name == null ? "" : name).toCharArray()) {
            buffer.append(isChinese(c) ? convert(c) + " " + c + " " : String.valueOf(c));
        }
        return buffer.toString();
    }

    private static boolean isChinese(char c) {
        return c >= 0x4E00 && c <= 0x9FA5;
    }

    /**
     * Pinyin of one Chinese character, or the character itself when no reading is known.
     */
    private synchronized String convert(char c) {
        String s = String.valueOf(c);
        Object t = getTransliterator();
        if (t != null) {
            try {
                String r = ((android.icu.text.Transliterator) t).transliterate(s);
                r = r.replace(" ", "").toLowerCase(Locale.US);
                if (r.length() > 0 && !isChinese(r.charAt(0))) {
                    return r;
                }
            } catch (Throwable e) {
                transliterator = null;
            }
        }
        char initial = gbInitial(c);
        return initial == 0 ? s : String.valueOf(initial);
    }

    private Object getTransliterator() {
        if (!triedTransliterator) {
            triedTransliterator = true;
            try {
                transliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII");
            } catch (Throwable e) {
                transliterator = null;
            }
        }
        return transliterator;
    }

    /**
     * Initial letter from the GB2312 code, or 0 outside the first level.
     */
    private static char gbInitial(char c) {
        try {
            byte[] b = String.valueOf(c).getBytes("GB2312");
            if (b.length != 2) {
                return 0;
            }
            int code = ((b[0] & 0xFF) << 8) | (b[1] & 0xFF);
            for (int i = 0; i < GB_RANGE_LETTER.length; i++) {
                if (code >= GB_RANGE_START[i] && code < GB_RANGE_START[i + 1]) {
                    return GB_RANGE_LETTER[i];
                }
            }
        } catch (UnsupportedEncodingException e) {
        }
        return 0;
    }
}
