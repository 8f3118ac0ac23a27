/* Stand-in for the host platform (kd.bos): button a user chose in a message box. Not the real platform. */
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, Cancel, OK
}
