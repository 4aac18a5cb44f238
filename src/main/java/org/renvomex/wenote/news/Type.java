/*
 * Immutable: both strings are final, set only by the constructor and read through getters, so one
 * instance can be shared freely.
 */
package org.renvomex.wenote.news;

/** A news category: the API's type name and the title shown on its tab. */
public class Type {
    private final String englishType;
    private final String chineseType;

    public Type(String englishType, String chineseType) {
        this.englishType = englishType;
        this.chineseType = chineseType;
    }

    public String getEnglishType() {
        return englishType;
    }

    public String getChineseType() {
        return chineseType;
    }
}
