/*
 * A plain holder of public text, link, image, count and code fields, filled by direct assignment.
 */
package com.alsania.data;

public class ResultItem {

    public String title;
    public String text;
    public String url;
    public String image;
    public int count;
    public int code;
    public String userShowValue;

    public ResultItem() {

    }

}
