// Stand-in for OkGo 2.x (com.lzy.okgo), not served by any registry: a callback that saves the body to
// destFileDir/destFileName, reporting downloadProgress on the main thread, and gets that file.
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertSuccess(Response response) throws Exception {
        // This stub gives no default for a null destFileDir or destFileName, so the File
        // constructor throws; OkGo instead picks a default folder and takes the name from the
        // response.
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, destFileName);
        Handler main = new Handler(Looper.getMainLooper());
        final long total = response.body().contentLength();
        long done = 0;
        long start = System.currentTimeMillis();
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                done += n;
                final long current = done;
                final long speed = current * 1000 / Math.max(1, System.currentTimeMillis() - start);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadProgress(current, total, total > 0 ? current / (float) total : 0, speed);
                    }
                });
            }
        }
        response.close();
        return file;
    }
}
