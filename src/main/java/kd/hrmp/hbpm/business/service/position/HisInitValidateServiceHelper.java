/*
 * Turns an init operation's row errors into the init output: a source row with errors on any of
 * its rows gets them joined under its key, otherwise its rows count as handled.
 */
package kd.hrmp.hbpm.business.service.position;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.hr.hbp.business.init.InitOutParam;

public class HisInitValidateServiceHelper {
    private static final HisInitValidateServiceHelper INSTANCE = new HisInitValidateServiceHelper();

    public static HisInitValidateServiceHelper getInstance() {
        return INSTANCE;
    }

    /** 行 id 对应的异常信息 */
    public HashMap<Long, Set<String>> collectErrorInfo(OperationResult result, List<DynamicObject> rows) {
        // Each row is compared with every error by primary key, so the cost is rows times errors.
        // Messages are keyed by the row's id and deduplicated in first-seen order; for example row
        // 5 with errors A, A, B gives 5 mapped to [A, B].
        HashMap<Long, Set<String>> errMap = new HashMap<>();
        for (DynamicObject row : rows) {
            for (OperateErrorInfo info : result.getAllErrorOrValidateInfo()) {
                if (Objects.equals(row.getPkValue(), info.getPkValue())) {
                    errMap.computeIfAbsent(row.getLong("id"), id -> new LinkedHashSet<>()).add(info.getMessage());
                }
            }
        }
        return errMap;
    }

    public void buildInitOutParam(HashMap<Long, Set<String>> errMap, Map<Object, Set<Long>> idMapping,
            InitOutParam initOutParam) {
        // A source key with an error on any of its ids goes only to the error map, and none of its
        // ids counts as handled. For example ids {5, 6} with 6 mapped to [B] put "B" under that
        // key. A key whose ids have no errors adds all of them to the handle set.
        idMapping.forEach((sourceKey, ids) -> {
            Set<String> messages = new LinkedHashSet<>();
            ids.forEach(id -> messages.addAll(errMap.getOrDefault(id, Collections.emptySet())));
            if (messages.isEmpty()) {
                initOutParam.getHandleIdSet().addAll(ids);
            } else {
                // Messages of all the key's ids are joined with ";" in iteration order, and a
                // message repeated across ids appears once.
                initOutParam.getErrorMsgMap().put(sourceKey, String.join(";", messages));
            }
        });
    }
}
