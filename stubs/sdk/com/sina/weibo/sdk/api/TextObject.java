// Stand-in for the Weibo share SDK (com.sina.weibo.sdk), which can't be had here.
package com.sina.weibo.sdk.api;

/** The text of a Weibo post. */
public class TextObject {
    public String text;
}
