/*
 * Tests how the position service writes versions: saving a new position, revising, changing and
 * deleting by boid, enabling or disabling with a date, and logging failed future-dated changes.
 * Each versioning call is expected to return a new history version rather than the current row.
 */
package kd.hrmp.hbpm.business.domain.service.impl.position;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hbpm.Rows;

class PositionServiceImplTest extends Rows {
    static final String P = "hbpm_positionhr";
    /**
     * T is ten days ahead, so the positions here start in the future.
     */
    static final long DAY = 86400000L, T = System.currentTimeMillis() + 10 * DAY;
    final PositionServiceImpl svc = new PositionServiceImpl();

    @Test
    void versions() {
        // Saving one new position leaves a current row whose id is the boid, plus a history row.
        // Revising it adds a third row with change type 1020, while batchChange keeps the given
        // 1030. Deleting the boid removes all its rows, leaving the two of boid 7.
        DynamicObject v = svc.batchSave(new DynamicObject[] {row(P, false, "number", "P1")})[0];
        long boid = v.getLong("boid");
        assertFalse(v.getBoolean("iscurrentversion"));
        assertEquals(2, all(P, new QFilter("boid", "=", boid)).length);
        DynamicObject cur = all(P, new QFilter("id", "=", boid))[0];
        v = svc.revisePositionVersion(cur);
        assertEquals(1020L, v.getLong("changetype"));
        assertEquals(boid, v.getLong("boid"));
        assertFalse(v.getBoolean("iscurrentversion"));
        assertEquals(3, all(P).length);
        v = svc.batchChange(new DynamicObject[] {row(P, false, "id", 7L, "changetype", 1030L)})[0];
        assertEquals(7L, v.getLong("boid"));
        assertEquals(1030L, v.getLong("changetype"));
        svc.batchDeleted(Collections.singletonList(boid));
        assertEquals(2, all(P).length);
        assertEquals(0, all(P, new QFilter("boid", "=", boid)).length);
    }

    /**
     * Re-stores enabled position 1 starting on T, then enables or disables it with disableDate.
     */
    DynamicObject change(String enable, Long disableDate) {
        DynamicObject p = row(P, true, "id", 1L, "boid", 1L, "enable", "1", "bsed", new Date(T), "changedesc", 3L);
        DynamicObject v = svc.batchEnableOrDisable(new DynamicObject[] {p}, enable, disableDate == null ? null : new Date(disableDate))[0];
        assertFalse(v.getBoolean("iscurrentversion"));
        return v;
    }

    static void assertNow(Date d) {
        assertTrue(Math.abs(d.getTime() - System.currentTimeMillis()) < 60000, d.toString());
    }

    @Test
    void enableDisableDates() {
        // T - DAY lies before the position's own start T, so disabledate and bsed fall back to
        // now; from T on, both take the given date.
        DynamicObject v = change("disable", T - DAY);
        assertEquals("0", v.getString("enable"));
        assertEquals(1040L, v.getLong("changetype"));
        assertNull(v.get("changedesc"));
        assertNow(v.getDate("disabledate"));
        assertNow(v.getDate("bsed"));
        for (long d : new long[] {T, T + DAY}) {
            v = change("disable", d);
            assertEquals(d, v.getDate("disabledate").getTime());
            assertEquals(d, v.getDate("bsed").getTime());
        }
        assertNow(change("disable", null).getDate("bsed"));
        // Enabling ignores the date: bsed is now and the change type is 1020.
        v = change("enable", T + DAY);
        assertEquals("1", v.getString("enable"));
        assertEquals(1020L, v.getLong("changetype"));
        assertNow(v.getDate("bsed"));
    }

    @Test
    void futureEffectFailLog() {
        Map<Long, String> errs = new HashMap<>();
        errs.put(1L, "a");
        errs.put(2L, "b");
        svc.saveFutureEffectFailResult(errs);
        DynamicObject[] logs = all("homs_posefflog");
        assertEquals(2, logs.length);
        for (DynamicObject log : logs) {
            assertEquals(errs.get(log.getLong("positionid")), log.getString("failreason"));
        }
    }
}
