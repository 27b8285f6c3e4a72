package com.nortavia.ouhe.model;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Image-loading listener with empty callbacks; callers override the ones they need.
 */
public class ImageLoaderListenerImpl extends SimpleImageLoadingListener {
}
