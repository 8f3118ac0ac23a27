/* Stand-in for the host platform (kd.bos): status a bill form is opened in. Not the real platform. */
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
