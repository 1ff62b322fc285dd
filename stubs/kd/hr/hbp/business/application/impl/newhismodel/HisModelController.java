/*
 * Host platform stand-in: the history model. Each given row is stored as a new history version
 * (new id, iscurrentversion false) and as the current version (id = boid, iscurrentversion true);
 * a row without a boid starts a new business object. deleteBo removes every row of the boids.
 */
package kd.hr.hbp.business.application.impl.newhismodel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.InMemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.model.newhismodel.BatchVersionChangeRespData;
import kd.hr.hbp.business.domain.model.newhismodel.HisBaseBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamListBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;

public class HisModelController {
    private static final HisModelController INSTANCE = new HisModelController();

    public static HisModelController getInstance() {
        return INSTANCE;
    }

    public HisResponse<VersionChangeRespData> hisVersionChange(HisVersionParamBo param) {
        List<DynamicObject> stored = new ArrayList<>();
        for (DynamicObject row : param.getHisDyns()) {
            // A zero boid gets a fresh id, shared by both versions of the row.
            long boid = row.getLong("boid") == 0L ? InMemoryStore.newId() : row.getLong("boid");
            stored.add(storeVersion(param.getEntityNumber(), row, InMemoryStore.newId(), boid, false));
            // The current version takes the boid as its own id.
            stored.add(storeVersion(param.getEntityNumber(), row, boid, boid, true));
        }
        return new HisResponse<>(new VersionChangeRespData(stored.toArray(new DynamicObject[0])));
    }

    public HisResponse<BatchVersionChangeRespData> batchHisVersionChange(HisVersionParamListBo params) {
        return new HisResponse<>(new BatchVersionChangeRespData(params.getListHisVersionParamBo().stream()
                .map(param -> hisVersionChange(param).getData()).collect(Collectors.toList())));
    }

    public void deleteBo(HisBaseBo bo) {
        InMemoryStore.delete(bo.getEntityNumber(), new QFilter("boid", "in", bo.getBoIdList())::matches);
    }

    private static DynamicObject storeVersion(String entity, DynamicObject row, long id, long boid, boolean current) {
        DynamicObject version = row.copy();
        version.set("id", id);
        version.set("boid", boid);
        version.set("iscurrentversion", current);
        InMemoryStore.save(entity, version);
        return version;
    }
}
