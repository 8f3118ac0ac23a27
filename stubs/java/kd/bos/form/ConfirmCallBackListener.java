/* Stand-in for the host platform (kd.bos): the callback id of a confirm; its answer reaches the view's plug-ins. Not the real platform. */
package kd.bos.form;

public class ConfirmCallBackListener {

    private final String callBackId;

    public ConfirmCallBackListener(String callBackId) {
        this.callBackId = callBackId;
    }

    public String getCallBackId() {
        return callBackId;
    }
}
