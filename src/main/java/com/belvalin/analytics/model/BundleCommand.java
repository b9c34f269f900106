/*
 * Builds commands as an int type plus an optional Bundle payload, with one factory per type code.
 * Types 1 and 2 carry an int under "hashcode", 6 carries the caller's bundle itself, 8 carries a
 * string under "data", and 3, 4, 5 and 7 have no payload. The private constructor means commands
 * can only come from these factories.
 */
package com.belvalin.analytics.model;

import android.os.Bundle;

public class BundleCommand {
    public int type;
    public Bundle payload;

    private BundleCommand() {
    }

    public static BundleCommand withHash(int hashcode) {
        BundleCommand cmd = new BundleCommand();
        cmd.type = 1;
        cmd.payload = new Bundle();
        cmd.payload.putInt("hashcode", hashcode);
        return cmd;
    }

    public static BundleCommand withBundle(Bundle bundle) {
        BundleCommand cmd = new BundleCommand();
        cmd.type = 6;
        cmd.payload = bundle;
        return cmd;
    }

    public static BundleCommand withData(String data) {
        BundleCommand cmd = new BundleCommand();
        cmd.type = 8;
        cmd.payload = new Bundle();
        cmd.payload.putString("data", data);
        return cmd;
    }

    public static BundleCommand withFlag(boolean flag) {
        BundleCommand cmd = new BundleCommand();
        cmd.type = flag ? 4 : 5;
        return cmd;
    }

    public static BundleCommand ofType3() {
        BundleCommand cmd = new BundleCommand();
        cmd.type = 3;
        return cmd;
    }

    public static BundleCommand withHashAlt(int hashcode) {
        BundleCommand cmd = new BundleCommand();
        cmd.type = 2;
        cmd.payload = new Bundle();
        cmd.payload.putInt("hashcode", hashcode);
        return cmd;
    }

    public static BundleCommand ofType7() {
        BundleCommand cmd = new BundleCommand();
        cmd.type = 7;
        return cmd;
    }

    /**
     * Returns 0 when there is no payload, and also when the payload has no "hashcode" entry, as
     * with a type 8 command.
     */
    public int getHash() {
        return payload != null ? payload.getInt("hashcode") : 0;
    }
}
