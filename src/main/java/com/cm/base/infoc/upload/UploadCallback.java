/*
 * Declares the single completion signal that CacheManager.upload sends from its finally block.
 */
package com.cm.base.infoc.upload;

/**
 * Told once when an upload has ended, whether or not the server took the records.
 */
public interface UploadCallback {
    void onComplete();
}
