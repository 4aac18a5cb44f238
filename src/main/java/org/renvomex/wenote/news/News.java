/*
 * Plain holder with public String fields named after the keys of one item in the reply, with three
 * separate thumbnail fields.
 */
package org.renvomex.wenote.news;

/** One news item of the news API's reply. */
public class News {
    public String uniquekey;
    public String title;
    public String date;
    public String category;
    public String author_name;
    public String url;
    public String thumbnail_pic_s;
    public String thumbnail_pic_s02;
    public String thumbnail_pic_s03;
}
