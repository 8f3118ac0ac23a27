/* Stand-in for the host platform (kd.bos): listens to links clicked in an entry grid. Not the real platform. */
package kd.bos.form.events;

public interface HyperLinkClickListener {

    void hyperLinkClick(HyperLinkClickEvent event);
}
