/*
 * Reads and writes one text file in the image loader's cache directory, named by the string passed
 * to the constructor. The name is appended straight onto the directory path, so it needs its own
 * leading separator to land inside that directory. readText returns the file's lines joined
 * together, or "" when the file cannot be read, and writeText replaces the whole content. IO
 * errors are printed, not thrown.
 */
package com.belvalin.mvp.ui.main.newslist.utils;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.utils.StreamUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

public class CacheTextFile {

    String fileName;


    public CacheTextFile(String name){
        this.fileName = name;
    }

    public String readText(){
        BufferedReader br = null;
        try {
            String sCurrentLine;
            String cacheName = StorageUtils.getCacheDirectory(BelvaLinApp.getInstance()) + fileName;
            File file = new File(cacheName);
            br = new BufferedReader(new FileReader(file));
            StringBuilder rowContent = new StringBuilder();
            // readLine strips line terminators, so a file holding "a\nb" comes back as "ab".
            while ((sCurrentLine = br.readLine()) != null) {
                rowContent.append(sCurrentLine);
            }
            return rowContent.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(br);
        }
        return "";
    }

    public void writeText(String text){
        File file = new File(StorageUtils.getCacheDirectory(BelvaLinApp.getInstance()) + fileName);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            PrintWriter out = new PrintWriter(file);
            out.print(text);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
