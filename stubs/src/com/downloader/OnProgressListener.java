/* Stand-in for the download library's progress listener (see PRDownloader). */
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
