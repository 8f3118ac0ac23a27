/* Stand-in for the host platform (kd.bos): ways to show a form. Not the real platform. */
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage, InContainer, NonModal
}
