/* Host platform stand-in: the answer of an API call. */
package kd.bos.entity.api;

public class ApiResult {
    private boolean success;
    private String message;
    private String errorCode;
    private Object data;

    public static ApiResult success(Object data) {
        ApiResult result = new ApiResult();
        result.success = true;
        result.data = data;
        return result;
    }

    public static ApiResult fail(String message) {
        ApiResult result = new ApiResult();
        result.message = message;
        return result;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
