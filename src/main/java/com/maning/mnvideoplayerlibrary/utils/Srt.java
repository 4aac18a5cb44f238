/*
 * Holds one subtitle entry: its number, start and end times, and two text strings. Fields can be
 * set directly or through the setters. getContextEn and getContextCn return the texts with every
 * {...} tag removed, while getContextE and getContextC return them as stored.
 */
package com.maning.mnvideoplayerlibrary.utils;

/**
 * 字幕实体
 */
public class Srt {
    /**
     * 字幕编号
     */
    public int node;
    /**
     * 开始时间
     */
    public int star;
    /**
     * 结束时间
     */
    public int end;
    /**
     * 英文字符
     */
    public String contextE;
    /**
     * The second text string, cleaned by getContextCn.
     */
    public String contextC;

    public Srt() {
    }


    public int getNode() {
        return node;
    }

    public void setNode(int node) {
        this.node = node;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public String getContextE() {
        return contextE;
    }

    ;

    public String getContextEn() {
        String s;
        if ((contextE != null) && (contextE.length() > 0)) {
            // The lazy match removes each {...} group on its own, so "{\i1}Hi{\i0}" becomes "Hi".
            // A greedy .+ would also delete the text between the groups.
            String reg = "\\{.+?\\}";
            s = contextE.replaceAll(reg, "");
            s = s.replace("{\\fs12}", "");
        } else {
            // Null or empty text is returned unchanged.
            s = contextE;
        }
        return s;
    }

    ;

    public void setContextE(String contextE) {
        this.contextE = contextE;
    }

    ;

    public String getContextCn() {
        String s;
        if ((contextC != null) && (contextC.length() > 0)) {
            String reg = "\\{.+?\\}";
            s = contextC.replaceAll(reg, "");
        } else {
            s = contextC;
        }
        return s;
    }

    ;

    public String getContextC() {
        return contextC;
    }

    ;

    public void setContextC(String contextC) {
        this.contextC = contextC;
    }

    ;

    @Override
    public String toString() {
        return "Srt{" +
                "node=" + node +
                ", star=" + star +
                ", end=" + end +
                ", contextE='" + contextE + '\'' +
                ", contextC='" + contextC + '\'' +
                '}';
    }
}
