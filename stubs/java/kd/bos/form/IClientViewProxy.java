/* Stand-in for the host platform (kd.bos): actions sent to the client (such as a download). Not the real platform. */
package kd.bos.form;

public interface IClientViewProxy {

    void addAction(String name, Object param);
}
