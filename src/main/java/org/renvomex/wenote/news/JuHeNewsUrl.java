/*
 * Pairs a news URL with a flag, both set at construction and publicly writable.
 */
package org.renvomex.wenote.news;

public class JuHeNewsUrl {
    public  JuHeNewsUrl(String murl,boolean misOK){
        url=murl;
        isOK=misOK;
    }
    public String url;
    public boolean isOK;
}
