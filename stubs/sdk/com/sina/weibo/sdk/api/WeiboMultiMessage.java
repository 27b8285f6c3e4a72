// Stand-in for the Weibo share SDK (com.sina.weibo.sdk), which can't be had here.
package com.sina.weibo.sdk.api;

/** A Weibo post: its text and an attached page. */
public class WeiboMultiMessage {
    public TextObject textObject;
    public WebpageObject mediaObject;
}
