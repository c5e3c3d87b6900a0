/*
 * Picks a directory for downloaded images and maps each URL to a file in it, which ImageLoader
 * reads and writes.
 */
package com.mivanix.tickets.image;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileCache {

    private File dir;

    public FileCache(Context context) {
        // With external storage mounted it uses a private app directory from getDir, otherwise the
        // app cache directory; mkdirs then covers a directory that does not exist yet.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            this.dir = context.getDir("Aftab", 0);
            
        } else {
            this.dir = context.getCacheDir();
        }
        if (!this.dir.exists()) {
            this.dir.mkdirs();
        }
    }

    public File getFile(String url) {
        // The name is the URL's hash code in decimal, possibly negative, so the same URL string
        // always gives the same file.
        String filename = String.valueOf(url.hashCode());
        return new File(this.dir, filename);
        
    }
}
