/* Host platform stand-in: one row's error from an operation. */
package kd.bos.entity.operate.result;

public class OperateErrorInfo {
    private final Object pkValue;
    private final String message;

    public OperateErrorInfo(Object pkValue, String message) {
        this.pkValue = pkValue;
        this.message = message;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
