/*
 * Stand-in for the update-app library (com.vector.update_app, not served by a registry): holds the download
 * callback that UpdateAppManager.download reports to (the download itself goes through the HttpManager).
 */
package com.vector.update_app.service;

import java.io.File;

public class DownloadService {

    public interface DownloadCallback {
        void onStart();

        /** progress from 0 to 1 of total bytes. */
        void onProgress(float progress, long total);

        void setMax(long total);

        /** Returns true to install the downloaded package. */
        boolean onFinish(File file);

        void onError(String msg);

        boolean onInstallAppAndAppOnForeground(File file);
    }
}
