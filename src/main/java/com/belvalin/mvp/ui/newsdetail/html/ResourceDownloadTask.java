/*
 * Downloads a page script or stylesheet into the app cache, under html/javascripts or
 * html/stylesheets, named by the URL's hash. Because of this naming, HtmlBuilder can find an
 * earlier download with getFile alone. parseResponse writes the response stream to that path, and
 * doInBackground goes through runTask to the base download.
 */
package com.belvalin.mvp.ui.newsdetail.html;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.utils.storage.FileUtils;
import com.simple.imagebrowser.util.ImageUrlHasher;
import com.dalriro.download.DownloadTask;

import java.io.File;
import java.io.InputStream;

public class ResourceDownloadTask extends DownloadTask {

    private String userCacheDir;
    private String fileName = "";

    public ResourceDownloadTask(String resourceUrl, int type) {
        super(resourceUrl);
        userCacheDir = BelvaLinApp.getInstance().getCacheDir() + "/html";
        if (type == 1) {
            fileName = ImageUrlHasher.hash(resourceUrl) + ".js";
            userCacheDir += "/javascripts";
        } else if (type == 2) {
            fileName = ImageUrlHasher.hash(resourceUrl) + ".css";
            userCacheDir += "/stylesheets";
        }
    }

    public File getFile() {
        return new File(userCacheDir, fileName);
    }

    @Override
    protected Object parseResponse(InputStream inputStream) {
        return writeToFile(inputStream);
    }

    protected File writeToFile(InputStream in) {
        File dd = new File(userCacheDir);
        // Created on demand, because the folder may not yet exist on the first download.
        if (!dd.exists()) {
            dd.mkdirs();
        }
        // contentLength comes from the base task and is handed to the save helper with the target
        // path.
        return FileUtils.saveStream(in, dd + "/" + fileName, contentLength);
    }

    protected File runTask(Void... voids) {
        return (File) super.doInBackground(voids);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return runTask((Void[]) objects);
    }

    public File getDirectory() {
        return new File(userCacheDir);
    }

}
