/*
 * Stand-in for the file download library the viewer uses, which no registry serves. It downloads
 * a URL into a folder and file for real over HttpURLConnection, on a background thread, sending
 * the user agent it is given, and reports the bytes read, then completion or the error, on the
 * main thread.
 */
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Has no initialize step, though the real library must be given a Context through
 * PRDownloader.initialize before any download.
 */
public final class PRDownloader {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static DownloadRequest download(String url, String dirPath, String fileName) {
        return new DownloadRequest(url, new File(dirPath, fileName));
    }

    public static final class DownloadRequest {
        private final String url;
        private final File file;
        private String userAgent;
        private OnProgressListener progressListener;

        DownloadRequest(String url, File file) {
            this.url = url;
            this.file = file;
        }

        public DownloadRequest setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public DownloadRequest setOnProgressListener(OnProgressListener progressListener) {
            this.progressListener = progressListener;
            return this;
        }

        /**
         * Returns void in this stub, while the real library's start returns an int download id for
         * pausing or cancelling, so a download started here can't be stopped.
         */
        public void start(final OnDownloadListener listener) {
            final Handler main = new Handler(Looper.getMainLooper());
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final Error error = fetch(main);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (error == null) listener.onDownloadComplete();
                            else listener.onError(error);
                        }
                    });
                }
            });
        }

        /** Writes to a partial file first, so a failed download leaves nothing at the target. */
        private Error fetch(Handler main) {
            File partial = new File(file.getPath() + ".part");
            HttpURLConnection connection = null;
            try {
                file.getParentFile().mkdirs();
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(20000);
                if (userAgent != null) connection.setRequestProperty("User-Agent", userAgent);
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) return new Error("HTTP " + code + " for " + url);
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                    byte[] buffer = new byte[8192];
                    long total = connection.getContentLengthLong();
                    long current = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        current += n;
                        if (progressListener != null) {
                            final Progress progress = new Progress(current, total);
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressListener.onProgress(progress);
                                }
                            });
                        }
                    }
                }
                if (!partial.renameTo(file)) return new Error("Cannot write " + file);
                return null;
            } catch (Exception e) {
                return new Error(e.getMessage());
            } finally {
                partial.delete();
                if (connection != null) connection.disconnect();
            }
        }
    }
}
