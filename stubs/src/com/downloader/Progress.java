/*
 * Stand-in for the download library's progress report (see PRDownloader): the bytes read so far
 * and the length the server gave.
 */
package com.downloader;

public class Progress {
    public final long currentBytes;
    public final long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
