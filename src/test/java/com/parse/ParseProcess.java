/*
 * Lets tests clear Parse's plugin state by calling ParsePlugins.reset from inside Parse's own
 * package.
 */
package com.parse;

/** Test support: Parse keeps its set-up in statics, which a new app process would not have. */
public final class ParseProcess {

    private ParseProcess() {
    }

    public static void end() {
        ParsePlugins.reset();
    }
}
