/*
 * Names four thread modes: PostThread, MainThread, BackgroundThread and Async.
 */
package com.nortavia.net.eventbus;

public enum ThreadMode {

    PostThread,


    MainThread,


    BackgroundThread,


    Async
}
