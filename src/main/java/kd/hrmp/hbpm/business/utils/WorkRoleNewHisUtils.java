/*
 * Prepares duty work roles (hbpm_dutyworkroles) for the API operations and runs them: new rows,
 * changed rows loaded over their stored versions, loaded references, numbers prefixed with the
 * org type's number, and deletion of whole business objects.
 */
package kd.hrmp.hbpm.business.utils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisBaseBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

public class WorkRoleNewHisUtils {
    private static final String ENTITY = "hbpm_dutyworkroles";
    /**
     * A static helper for the duty work role entity, shared by the new, changed and callOp paths.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper(ENTITY);

    /** 新增数据：待启用的新对象 */
    public static List<DynamicObject> getDy4New(List<DynamicObject> rows) {
        // Each row is copied and then reset: id 0 makes it a new row, and enable "10" is forced
        // whatever the input carried. The input rows are not changed.
        return rows.stream().map(row -> {
            DynamicObject dy = HELPER.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(row, dy);
            dy.set("id", 0L);
            dy.set("enable", "10");
            return dy;
        }).collect(Collectors.toList());
    }

    /** 变更数据：已存数据覆盖上传入的属性 */
    public static List<DynamicObject> getDy4ChgProp(List<DynamicObject> rows) {
        return rows.stream().map(row -> {
            // Each row costs one load by id. The input is copied onto the stored row, so the list
            // returned holds the stored objects, not the input ones.
            DynamicObject stored = HELPER.loadDynamicObject(new QFilter("id", "=", row.getLong("id")));
            HRDynamicObjectUtils.copy(row, stored);
            return stored;
        }).collect(Collectors.toList());
    }

    /** 按引用对象的类型及 id 加载完整的引用数据 */
    public static void loadReference(List<DynamicObject> rows, List<String> properties) {
        for (DynamicObject row : rows) {
            for (String property : properties) {
                Object ref = row.get(property);
                // Only values that are DynamicObject are replaced; null and plain values stay.
                // Each reference costs one load from the entity named by its own type.
                if (ref instanceof DynamicObject) {
                    DynamicObject refDy = (DynamicObject) ref;
                    row.set(property, new HRBaseServiceHelper(refDy.getDynamicObjectType().getName())
                            .loadDynamicObject(new QFilter("id", "=", refDy.getPkValue())));
                }
            }
        }
    }

    /** 编码前加组织类型编码前缀，已有前缀的不再加 */
    public static void setPrefixNumber(List<DynamicObject> rows) {
        for (DynamicObject row : rows) {
            String prefix = row.getString("orgtype.number");
            String number = row.getString("number");
            // "<prefix>_" is added once. For example with orgtype number "HR", "001" becomes
            // "HR_001" and "HR_001" is left as it is, so calling this again changes nothing. A
            // null prefix, or a null or empty number, leaves the row alone.
            if (prefix != null && number != null && !number.isEmpty() && !number.startsWith(prefix + "_")) {
                row.set("number", prefix + "_" + number);
            }
        }
    }

    public static OperationResult callOp(String opKey, DynamicObject[] rows) {
        // Uses a fresh option with no variables set.
        return callOp(opKey, rows, OperateOption.create());
    }

    public static OperationResult callOp(String opKey, DynamicObject[] rows, OperateOption option) {
        // Always runs against hbpm_dutyworkroles, whatever rows are passed.
        return OperationServiceHelper.executeOperate(opKey, ENTITY, rows, option);
    }

    /** 指定生效日期的操作参数，未指定时不设置 */
    public static OperateOption createEffectDateOption(Date effectDate) {
        OperateOption option = OperateOption.create();
        if (effectDate != null) {
            // The date is formatted as day only, in the default time zone, so the time of day is
            // dropped. A null date leaves effectdate unset.
            option.setVariableValue("effectdate", new SimpleDateFormat("yyyy-MM-dd").format(effectDate));
        }
        return option;
    }

    /** 按 id 删除数据所在业务对象的全部版本，删除的业务对象 id 放入结果 */
    public static void deleteHisData4Api(List<Long> ids, String entityNumber, ApiResult result) {
        // The ids are first turned into distinct boids, so two versions of one object are deleted
        // once. Ids that match no row add nothing.
        List<Long> boids = Arrays.stream(new HRBaseServiceHelper(entityNumber).query("id,boid",
                new QFilter[] {new QFilter("id", "in", ids)}))
                .map(dy -> dy.getLong("boid")).distinct()
                .collect(Collectors.toList());
        HisBaseBo hisBaseBo = new HisBaseBo();
        hisBaseBo.setEntityNumber(entityNumber);
        hisBaseBo.setBoIdList(boids);
        HisModelController.getInstance().deleteBo(hisBaseBo);
        // The result data is the boid list, not the ids passed in.
        result.setData(boids);
    }
}
