/*
 * Host platform stand-in: runs an entity operation by key. A row without a number fails and is
 * reported; with isInitValidate=true the rows are only checked. "enable..." and "disable..." keys
 * set enable to "1" / "0" (and bsed to the option's effectdate, yyyy-MM-dd, when given); every key
 * then stores the rows that passed, a new one (no boid) taking its own id as boid.
 */
package kd.bos.servicehelper.operation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.InMemoryStore;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String opKey, String entityName, DynamicObject[] rows, OperateOption option) {
        OperationResult result = new OperationResult();
        List<DynamicObject> passed = new ArrayList<>();
        for (DynamicObject row : rows) {
            if (row.getString("number") == null || row.getString("number").isEmpty()) {
                result.getAllErrorOrValidateInfo().add(new OperateErrorInfo(row.getPkValue(), "number is required."));
            } else {
                passed.add(row);
            }
        }
        if ("true".equals(option.getVariableValue("isInitValidate", "false"))) {
            return result;
        }
        String effectDate = option.getVariableValue("effectdate", null);
        for (DynamicObject row : passed) {
            if (opKey.startsWith("enable") || opKey.startsWith("disable")) {
                row.set("enable", opKey.startsWith("enable") ? "1" : "0");
                if (effectDate != null) {
                    try {
                        row.set("bsed", new SimpleDateFormat("yyyy-MM-dd").parse(effectDate));
                    } catch (ParseException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
            }
            if (row.getLong("id") == 0L) {
                row.set("id", InMemoryStore.newId());
            }
            if (row.getLong("boid") == 0L) {
                row.set("boid", row.get("id"));
            }
        }
        new HRBaseServiceHelper(entityName).save(passed.toArray(new DynamicObject[0]));
        return result;
    }
}
