/* Host platform stand-in: the outcome of an operation with its row errors. */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private final List<OperateErrorInfo> errors = new ArrayList<>();

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public String getMessage() {
        return isSuccess() ? "" : errors.size() + " row(s) failed.";
    }

    public List<OperateErrorInfo> getAllErrorOrValidateInfo() {
        return errors;
    }
}
