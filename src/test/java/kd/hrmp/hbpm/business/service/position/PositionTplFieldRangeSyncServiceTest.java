/*
 * Tests that syncing an org's field range copies the enable flag and the given field entries onto
 * every position template of that org and leaves templates of other orgs alone.
 */
package kd.hrmp.hbpm.business.service.position;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hbpm.Rows;

class PositionTplFieldRangeSyncServiceTest extends Rows {
    static final String T = "hbpm_positiontpl";

    @Test
    void syncsFieldRangeOfOrgTemplates() {
        // Template 1 starts with the flag false and templates 2 and 3 with none; only 1 and 2
        // belong to org 7.
        row(T, true, "id", 1L, "org", 7L, "ablemodifyfield", false);
        row(T, true, "id", 2L, "org", 7L);
        row(T, true, "id", 3L, "org", 8L);
        DynamicObjectCollection range = new DynamicObjectCollection(new DynamicObjectType("hbpm_field"));
        range.add(row("hbpm_field", false, "id", 11L, "name", "a"));
        range.add(row("hbpm_field", false, "id", 12L, "name", "b"));
        PositionTplFieldRangeSyncService service = new PositionTplFieldRangeSyncService();
        service.syncPositionTplFieldRange(7L, true, range);
        DynamicObject[] tpls = all(T, new QFilter("org", "=", 7L));
        assertEquals(2, tpls.length);
        for (DynamicObject t : tpls) {
            assertTrue(t.getBoolean("ablemodifyfield"));
            DynamicObjectCollection r = t.getDynamicObjectCollection("fieldrange");
            assertEquals(2, r.size());
            // Entries keep their order and both their id and name.
            assertEquals(12L, r.get(1).getLong("id"));
            assertEquals("b", r.get(1).getString("name"));
        }
        assertNull(all(T, new QFilter("org", "=", 8L))[0].get("ablemodifyfield"));
        // Turning the flag off clears fieldrange even though the same range is passed.
        service.syncPositionTplFieldRange(7L, false, range);
        for (DynamicObject t : all(T, new QFilter("org", "=", 7L))) {
            assertFalse(t.getBoolean("ablemodifyfield"));
            assertTrue(t.getDynamicObjectCollection("fieldrange").isEmpty());
        }
    }
}
