/*
 * Stand-in for the host platform (kd.bos): a transaction; closing it after markRollback undoes
 * every write made inside it. Not the real platform.
 */
package kd.bos.db.tx;

import kd.bos.host.Store;

public class TXHandle implements AutoCloseable {

    private boolean closed;

    public void markRollback() {
        Store.markRollback();
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            Store.end();
        }
    }
}
