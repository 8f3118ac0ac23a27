/* Stand-in for the host platform (kd.bos): kinds of confirmation. Not the real platform. */
package kd.bos.form;

public enum ConfirmTypes {
    Default, Save, Delete
}
