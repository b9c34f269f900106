/*
 * Loads the system partition's build.prop into a Properties map once and answers lookups from
 * memory through a lazily created shared instance. The constructor reads the whole file and closes
 * the stream straight away, so later queries never touch the file. release drops the shared
 * instance, so the next getInstance reads the file again.
 */
package com.belvalin.utils.rom;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 读取手机系统的build.prop文件中的属性
 */
public class BuildProp {

    private static BuildProp instance;
    private final Properties props;
    private FileInputStream propStream;

    private BuildProp() throws IOException {
        props = new Properties();
        propStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        try {
            props.load(propStream);
        } finally {
            // The stream is closed in finally so it is released even when load throws.
            closePropStream();
        }
    }

    public static BuildProp getInstance() throws IOException {
        if(instance == null) {
            instance = new BuildProp();
        }
        return instance;
    }

    private void closePropStream() {
        if(propStream != null) {
            try {
                propStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        propStream = null;
    }

    public String getProperty(String name) {
        if(props == null) {
            return null;
        }
        // Returns null when the key is absent.
        return props.getProperty(name,null);
    }

    public boolean containsProperty(Object key) {
        if(props == null) {
            return false;
        }
        return props.containsKey(key);
    }

    public void release() {
        closePropStream();
        instance = null;
    }
}
