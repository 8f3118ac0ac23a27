/*
 * Stand-in for the host platform (kd.bos): opens a transaction on the in-memory store. Not the
 * real platform.
 */
package kd.bos.db.tx;

import kd.bos.host.Store;

public final class TX {

    private TX() {
    }

    public static TXHandle required() {
        Store.begin();
        return new TXHandle();
    }
}
