/*
 * Holds two public strings, keyword and keyword_value, null until assigned.
 */
package org.renvomex.wenote.contacts.fuwuhao.servicetype;

public class FwhKeyword {
    public FwhKeyword() {

    }
    public String keyword;
    public String keyword_value;


}
