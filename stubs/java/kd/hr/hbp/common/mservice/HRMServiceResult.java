/* Stand-in for the HR base layer (kd.hr.hbp): the result of a call to another HR service. Not the real layer. */
package kd.hr.hbp.common.mservice;

public class HRMServiceResult {

    private final boolean success;
    private final Object returnData;
    private final String message;

    public HRMServiceResult(boolean success, Object returnData, String message) {
        this.success = success;
        this.returnData = returnData;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getReturnData() {
        return returnData;
    }

    public String getMessage() {
        return message;
    }
}
