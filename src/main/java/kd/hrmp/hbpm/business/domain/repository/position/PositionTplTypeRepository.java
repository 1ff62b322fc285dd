/*
 * Reads and updates position-template type records of the hbpm_positiontpltype entity through one
 * static HRBaseServiceHelper that every caller shares. Callers get the single instance from
 * getInstance, and a nested holder class creates it lazily on first use. The queries support
 * duplicate-name checks for enabled types, a listing ordered by number, and finding the current
 * largest positive index. They also pick out rows whose org is unset for an upgrade pass, which
 * then writes those rows back through updateTplType.
 */
package kd.hrmp.hbpm.business.domain.repository.position;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class PositionTplTypeRepository {

    private static final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positiontpltype");

    public static PositionTplTypeRepository getInstance() {
        return PositionTplTypeRepositoryInstance.INSTANCE;
    }

    public DynamicObject[] queryPostplTypeNameById(List<Long> ids) {
        QFilter idFilter = new QFilter("id", "in", ids);
        return serviceHelper.query("name", new QFilter[] {idFilter});
    }

    /**
     * 查询已启用、重名岗位模板类型
     * @param nameList 重名模板类型名称
     * @param idList 需排除的模板类型id
     * @return DynamicObject[]
     */
    public DynamicObject[] queryEnablePostplTypeByNameList(List<String> nameList, List<String> idList) {
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter nameFilter = new QFilter("name", "in", nameList);
        // Ids in idList are left out, so the records being edited do not count as duplicates of
        // themselves.
        QFilter idListFilter = new QFilter("id", "not in", idList);
        return serviceHelper.query("name,enable", new QFilter[] {enableFilter.and(nameFilter).and(idListFilter)});
    }

    public DataSet queryAllIdNameByNumberAsc() {
        return serviceHelper.queryDataSet("PosttplTypeRepostiory.queryAllIdNameByNumberAsc", "id,name", "number asc");
    }

    /**
     * 获取大于0的最大index
     * @return
     */
    public DataSet queryOneIndexByIndexDesc() {
        QFilter qFilter = new QFilter("index", ">", 0);
        QFilter[] qFilters = {qFilter};
        // Sorting by index descending and taking one row returns at most a single row holding the
        // largest positive index. It returns no row when every index is 0 or less.
        return serviceHelper.queryDataSet("PosttplTypeRepostiory.queryAllIdNameByNumberAsc", "index", qFilters, "index desc", 1);
    }

    public boolean isExistEnableName(DynamicObject data) {
        String id = data.getString("id");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter nameFilter = new QFilter("name", "=", data.getString("name"));
        QFilter filter = enableFilter.and(nameFilter);
        // An empty id or "0" marks a record that has not been saved yet, so nothing is excluded.
        // Otherwise the record's own primary key is excluded, so keeping its current name is not
        // counted as a clash.
        if (!HRStringUtils.isEmpty(id) && !HRStringUtils.equals("0", id)) {
            filter = new QFilter("id", "!=", data.getPkValue()).and(filter);
        }
        return serviceHelper.isExists(filter);
    }

    public DynamicObject[] getAllDyn(String selectFields) {
        // The constant comparison matches every row, so all records come back with the requested
        // fields.
        QFilter alwaysEqualsFilter = new QFilter("1", "=", 1);
        return serviceHelper.query(selectFields, new QFilter[] {alwaysEqualsFilter});
    }

    private static class PositionTplTypeRepositoryInstance {
        private static PositionTplTypeRepository INSTANCE = new PositionTplTypeRepository();
    }

    /**
     * 查询岗位模版分类
     * @return
     */
    public DynamicObject[] queryUpgradeData() {
        QFilter qFilter = new QFilter("org", "=", null);
        QFilter orgQfilter = new QFilter("org", "=", 0L);
        qFilter.or(orgQfilter);
        return serviceHelper.query("org,createorg,useorg,ctrlstrategy,status", new QFilter[]{qFilter});
    }

    /**
     * 更新岗位模板类型
     * @param data
     */
    public void updateTplType(DynamicObject[] data) {
        serviceHelper.update(data);
    }

}
