/* Stand-in for the host platform (kd.bos): listens before an F7 list opens. Not the real platform. */
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent event);
}
