/*
 * Classifies the device's ROM from build.prop keys and caches the answer, plus the MIUI version
 * name, in RomConfig, so detection runs only while the cached value is empty. getRomType is the
 * single way into detection: isMiui and isFlyme compare its cached string, and initRomType fills
 * both caches up front.
 */
package com.belvalin.utils.rom;

import android.text.TextUtils;

import com.belvalin.config.RomConfig;

import java.io.IOException;

/**
 * 根据build.prop判断手机的ROM类型
 */
public class DeviceUtils {

    public static void initRomType() {
        getRomType();
        if(isMiui()) {
            getMiuiVersionName();
        }
    }

    /**
     * 获取小米的MIUI版本
     */
    public static String getMiuiVersionName() {
        String MiuiVersionName = RomConfig.getInstance().getMiuiVersion();
        if(TextUtils.isEmpty(MiuiVersionName)) {
            try {
                // A missing property yields null, which is stored as it is, so the cached value
                // stays empty and the next call reads build.prop again. BuildProp is not released
                // here, so its instance stays cached.
                MiuiVersionName = BuildProp.getInstance().getProperty("ro.miui.ui.version.name");
                RomConfig.getInstance().setMiuiVersion(MiuiVersionName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return MiuiVersionName;
    }

    public static boolean isMiui() {
        String romType = getRomType();
        if(!TextUtils.isEmpty(romType)) {
            if(romType.equals("MIUI")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFlyme() {
        String romType = getRomType();
        if(!TextUtils.isEmpty(romType)) {
            if(romType.equals("FLYME")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The checks run in a fixed order and the first match wins, so a build carrying both EMUI and
     * MIUI keys is reported as EMUI. Flyme is also recognised when ro.build.display.id contains
     * the case-sensitive text Flyme.
     */
    private static String detectRomType() {
        BuildProp prop = null;
        try {
            prop = BuildProp.getInstance();
            if (prop.containsProperty("ro.build.version.emui")) {
                return "EMUI";
            }
            if (prop.containsProperty("ro.miui.ui.version.code") || prop.containsProperty("ro.miui.ui.version.name")) {
                return "MIUI";
            }
            if (prop.containsProperty("persist.sys.use.flyme.icon") || prop.containsProperty("ro.meizu.setupwizard.flyme")
                    || prop.containsProperty("ro.flyme.published")) {
                return "FLYME";
            }
            if (prop.containsProperty("ro.build.display.id")) {
                String id = prop.getProperty("ro.build.display.id");
                if (!TextUtils.isEmpty(id) && id.contains("Flyme")) {
                    return "FLYME";
                }
            }
            if (prop.containsProperty("ro.vivo.os.version")) {
                return "VIVO";
            }
            if (prop.containsProperty("ro.build.version.opporom")) {
                return "OPPO";
            }
            return "OTHER";
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(prop != null) {
                prop.release();
            }
        }
        // Reached only when reading build.prop failed.
        return "OTHER";
    }

    private static String getRomType() {
        String romName = RomConfig.getInstance().getRomName();
        if(TextUtils.isEmpty(romName)) {
            romName = detectRomType();
            RomConfig.getInstance().setRomName(romName);
        }
        return romName;
    }

}
