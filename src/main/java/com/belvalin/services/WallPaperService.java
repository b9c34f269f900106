/*
 * Saves a copy of the current system wallpaper, scaled by BitmapUtils with factors 0.5, as a PNG
 * in the cache directory when a bound client sends message 1, then replies with message 2 carrying
 * this process id. The intent path does nothing; work arrives only through the Messenger returned
 * by onBind. loadWallpaper and getWallpaperPath are static so other code can load the scaled
 * bitmap or find the directory holding wallpaper.png.
 */
package com.belvalin.services;

import android.app.IntentService;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.belvalin.utils.BitmapUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.simple.database.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;

public class WallPaperService extends IntentService {

    /**
     * Set from each save request before the save starts and read by notifySaveDone to send the
     * reply.
     */
    private Messenger replyTo;

    public WallPaperService() {
        super(WallPaperService.class.getSimpleName());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns the Messenger's binder instead of the IntentService default, so clients
        // talk to IncomingHandler directly.
        return messenger.getBinder();
    }

    /**
     * Created during field initialisation, so it uses the looper of the thread constructing the
     * service, the main thread for Android services; requests are handled one at a time there.
     */
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // request to save the current wallpaper
                case 1:
                    // Stored before saving because saveWallpaper always ends by replying to it,
                    // even when there is no bitmap to write.
                    replyTo = msg.replyTo;
                    Bitmap bitmap = loadWallpaper(getApplicationContext());
                    saveWallpaper(bitmap);
                    break;
            }
        }
    }

    private final Messenger messenger = new Messenger(new IncomingHandler());

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    /**
     * Returns the scaled copy when scaling yields one and recycles the original; if scaling
     * returns null or throws an Exception, the original is returned. On OutOfMemoryError the
     * original is recycled yet still returned, which saveWallpaper treats as nothing to save.
     * Returns null when the wallpaper is not a BitmapDrawable.
     */
    public static Bitmap loadWallpaper(Context context) {
        Bitmap stretchPaper = null;
        Bitmap wallpaper = null;
        Bitmap result = null;
        try {
            wallpaper = getCurrentWallpaper(context);
            stretchPaper = BitmapUtils.scaleBitmap(wallpaper,
                    0.5f, 0.5f);
            result = stretchPaper != null ? stretchPaper : wallpaper;
            if (stretchPaper != null) {
                recycleBitmap(wallpaper);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = wallpaper;
        } catch (OutOfMemoryError x) {
            result = wallpaper;
            recycleBitmap(result);
        } finally {
            // Runs on every path so WallpaperManager releases its cached copy of the loaded
            // wallpaper.
            WallpaperManager.getInstance(context).forgetLoadedWallpaper();
        }
        return result;
    }

    private void notifySaveDone() {
        // Code 2 is the done reply; arg1 tells the client which process finished the save.
        Message message = Message.obtain(null, 2);
        message.arg1 = android.os.Process.myPid();
        try {
            // If the request carried no replyTo, the resulting exception is caught and only
            // logged.
            replyTo.send(message);
            Log.e("", "### sendSaveWallPaperDoneCommand ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveWallpaper(Bitmap wallpaper) {
        // A null or already recycled bitmap, as loadWallpaper can return, skips writing but still
        // replies so the client is not left waiting.
        if (wallpaper == null || wallpaper.isRecycled()) {
            notifySaveDone();
            return;
        }

        String wallPaperPath = getWallpaperPath(getApplicationContext());
        File wallPaperFile = new File(wallPaperPath);

        // Creates the directory on first save; if it cannot be created, opening the stream below
        // fails inside the try and the reply is still sent.
        if (!wallPaperFile.exists())
            wallPaperFile.mkdirs();

        FileOutputStream outputStream = null;
        try {
            wallPaperFile = new File(wallPaperFile, "wallpaper.png");
            outputStream = new FileOutputStream(wallPaperFile);
            // PNG is lossless, so Bitmap.compress ignores the quality value 70 here.
            wallpaper.compress(Bitmap.CompressFormat.PNG, 70, outputStream);
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The bitmap is always recycled after the attempt, so callers must not reuse it; the
            // reply goes out whether or not the write succeeded.
            recycleBitmap(wallpaper);
            IOUtils.closeSilently(outputStream);
            notifySaveDone();
        }
    }

    public static String getWallpaperPath(Context context) {
        return StorageUtils.getCacheDirectory(context) + File.separator + "wallpaper";
    }

    private static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * The bitmap returned is the drawable's own, which loadWallpaper may recycle after scaling.
     */
    private static Bitmap getCurrentWallpaper(Context context) {
        Drawable drawable = WallpaperManager.getInstance(context).getDrawable();
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

}
