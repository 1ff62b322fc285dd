/*
 * Host platform stand-in: the base of an init step. The init framework hands it a batch through
 * init (its rows and which source row became which row ids), then calls one of the four steps.
 */
package kd.hr.hbp.business.init;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class AbstractInitDomainDataService {
    private InitInParam initInParam;
    private final InitOutParam initOutParam = new InitOutParam();
    private String sourceStatus;
    private String targetStatus;
    private List<DynamicObject> data;
    private Map<Object, Set<Long>> idMapping;

    public void init(InitInParam initInParam, String sourceStatus, String targetStatus, List<DynamicObject> data,
            Map<Object, Set<Long>> idMapping) {
        this.initInParam = initInParam;
        this.sourceStatus = sourceStatus;
        this.targetStatus = targetStatus;
        this.data = data;
        this.idMapping = idMapping;
    }

    public abstract void validate();

    public abstract void save();

    public abstract void changeStatus();

    public abstract void rollback();

    public InitInParam getInitInParam() {
        return initInParam;
    }

    public InitOutParam getInitOutParam() {
        return initOutParam;
    }

    public String getSourceStatus() {
        return sourceStatus;
    }

    public String getTargetStatus() {
        return targetStatus;
    }

    /** The batch runs as one exec task, keyed by the batch number, over every mapped row id. */
    public Map<String, List<Long>> getBizIdMapByExecTaskId() {
        List<Long> ids = new ArrayList<>();
        idMapping.values().forEach(ids::addAll);
        return Collections.singletonMap(String.valueOf(initInParam.getBatchNumber()), ids);
    }

    public Map<String, Object> getInfoWithDynamicObject() {
        Map<String, Object> info = new HashMap<>();
        info.put("data", data);
        info.put("idmapping", idMapping);
        return info;
    }

    /** Marks each row as initializing ("1") in this batch. */
    public void setInitDefalutValue(List<DynamicObject> rows) {
        rows.forEach(row -> {
            row.set("initbatch", initInParam.getBatchNumber());
            row.set("initstatus", "1");
        });
    }
}
