/*
 * Receives progress as a fraction of the total length, e.g. 0.25.
 */
package com.daldelor.raf.net.http;

/**
 * HTTP协议上传下载进度条
 */
public interface IProgressLoad {
    void onProgress(float schedule);
}
