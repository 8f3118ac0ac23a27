/* Stand-in for the host platform (kd.bos): logger interface. Not the real platform. */
package kd.bos.logging;

public interface Log {

    /** Logs msg with each "{}" replaced by the next argument. */
    void info(String msg, Object... args);

    void error(String msg, Throwable t);

    void error(Throwable t);
}
