/* Host platform stand-in: runs an operation on rows of the first row's entity. */
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class OperationServiceImpl {
    public OperationResult localInvokeOperation(String opKey, DynamicObject[] rows, OperateOption option) {
        return OperationServiceHelper.executeOperate(opKey, rows[0].getDynamicObjectType().getName(), rows, option);
    }
}
