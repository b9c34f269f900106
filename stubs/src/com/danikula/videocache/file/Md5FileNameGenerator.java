package com.danikula.videocache.file;

import android.net.Uri;
import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * Stand-in for AndroidVideoCache's file name generator (the proxy library is not served): a cache
 * file is named by the MD5 of its URL plus the URL's file extension.
 */
public class Md5FileNameGenerator {

    /**
     * @return the cache file name for url
     */
    public String generate(String url) {
        String ext = getExtension(url);
        String name = md5(url);
        return TextUtils.isEmpty(ext) ? name : name + "." + ext;
    }

    /**
     * @return the extension of the URL's last path segment (at most 4 characters), or ""
     */
    public String getExtension(String url) {
        if (url == null) {
            return "";
        }
        String segment = Uri.parse(url).getLastPathSegment();
        if (segment == null) {
            return "";
        }
        int dot = segment.lastIndexOf('.');
        if (dot < 0 || dot == segment.length() - 1 || segment.length() - dot - 1 > 4) {
            return "";
        }
        return segment.substring(dot + 1);
    }

    private static String md5(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(String.valueOf(value).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return String.valueOf(String.valueOf(value).hashCode());
        }
    }
}
