package com.google.firebase.e;

/**
 * Stand-in for the remote-config settings, under the obfuscated names the app calls: a() tells
 * whether developer mode is on; a_2 is the builder.
 */
public class f {

    private final boolean developerMode;

    f(boolean developerMode) {
        this.developerMode = developerMode;
    }

    /** isDeveloperModeEnabled */
    public boolean a() {
        return developerMode;
    }

    /** The settings builder. */
    public static class a_2 {
        private boolean developerMode;

        /** setDeveloperModeEnabled */
        public a_2 a(boolean enabled) {
            developerMode = enabled;
            return this;
        }

        /** build */
        public f a() {
            return new f(developerMode);
        }
    }
}
