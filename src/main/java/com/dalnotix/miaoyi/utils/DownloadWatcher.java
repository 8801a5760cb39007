/*
 * Callbacks that FileManager.write2SDFromInput drives while copying a stream into a file.
 */
package com.dalnotix.miaoyi.utils;

public interface DownloadWatcher {

    public void onCompleted();

    public void onFailed();

    public void onGetLength(int length);

    public void onGetBytes(int bytes);
}
