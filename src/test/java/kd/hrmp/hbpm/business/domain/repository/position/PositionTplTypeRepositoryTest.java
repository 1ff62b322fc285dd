/*
 * Tests the template-type repository's queries against hbpm_positiontpltype rows, and the upgrade
 * path that finds types without an org and saves them back.
 */
package kd.hrmp.hbpm.business.domain.repository.position;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hbpm.Rows;

class PositionTplTypeRepositoryTest extends Rows {
    static final String E = "hbpm_positiontpltype";
    final PositionTplTypeRepository repo = PositionTplTypeRepository.getInstance();

    static List<Object> ids(DynamicObject[] rows) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject r : rows) ids.add(r.getLong("id"));
        return ids;
    }

    /**
     * Values of f from a DataSet, in its row order.
     */
    static List<Object> col(DataSet ds, String f) {
        List<Object> vals = new ArrayList<>();
        for (Row r : ds) vals.add(r.get(f));
        return vals;
    }

    @Test
    void queriesTemplateTypes() {
        row(E, true, "id", 1L, "number", "B", "name", "A", "enable", "1", "index", 3);
        row(E, true, "id", 2L, "number", "A", "name", "B", "enable", "1", "index", 7);
        row(E, true, "id", 3L, "number", "C", "name", "C", "enable", "0", "index", -1);
        row(E, true, "id", 4L, "number", "D", "name", "A", "enable", "0", "index", 0);
        assertEquals(Arrays.asList(1L, 3L), ids(repo.queryPostplTypeNameById(Arrays.asList(1L, 3L))));
        assertEquals(Arrays.asList(1L), ids(repo.queryEnablePostplTypeByNameList(Arrays.asList("A", "B"), Arrays.asList("2"))));
        assertTrue(repo.isExistEnableName(row(E, false, "id", 0L, "name", "A")));
        assertFalse(repo.isExistEnableName(row(E, false, "id", 0L, "name", "C")));
        assertFalse(repo.isExistEnableName(row(E, false, "id", 1L, "name", "A")));
        assertTrue(repo.isExistEnableName(row(E, false, "id", 1L, "name", "B")));
        assertEquals(Arrays.asList(2L, 1L, 3L, 4L), col(repo.queryAllIdNameByNumberAsc(), "id"));
        assertEquals(Arrays.asList(7), col(repo.queryOneIndexByIndexDesc(), "index"));
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L), ids(repo.getAllDyn("id,name")));
    }

    @Test
    void noPositiveIndexGivesNoRow() {
        row(E, true, "index", 0);
        row(E, true, "index", -2);
        assertTrue(col(repo.queryOneIndexByIndexDesc(), "index").isEmpty());
    }

    @Test
    void upgradesTypesWithoutOrg() {
        row(E, true, "id", 1L);
        row(E, true, "id", 2L, "org", 0L);
        row(E, true, "id", 3L, "org", 9L);
        DynamicObject[] data = repo.queryUpgradeData();
        assertEquals(Arrays.asList(1L, 2L), ids(data));
        for (DynamicObject d : data) d.set("org", 9L);
        repo.updateTplType(data);
        assertEquals(3, all(E, new QFilter("org", "=", 9L)).length);
        assertEquals(0, repo.queryUpgradeData().length);
    }
}
