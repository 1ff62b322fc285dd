/*
 * Tests the change-event service: how one call turns position versions before and after a change
 * into summary, detail, operation-detail, change-record and sync-log rows. It also covers when
 * messages go out, how events are deleted and grouped, and how the recorded operator is chosen. A
 * further test checks that ServiceFactory hands out one shared implementation per interface.
 */
package kd.hrmp.hbpm.business.domain.service.impl.position;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hrmp.hbpm.Rows;
import kd.hrmp.hbpm.business.domain.service.ServiceFactory;
import kd.hrmp.hbpm.business.domain.service.position.IBosPositionService;

class ChangeEventServiceImplTest extends Rows {
    static final String P = "hbpm_positionhr", SUM = "hbpm_changetransum", DET = "hbpm_changetrandetail", OP = "hbpm_changeoperdetail";
    final ChangeEventServiceImpl svc = ChangeEventServiceImpl.getInstance();

    /**
     * The only row of entity with prop equal to value; fails naming the entity otherwise.
     */
    static DynamicObject one(String entity, String prop, long value) {
        DynamicObject[] rows = all(entity, new QFilter(prop, "=", value));
        assertEquals(1, rows.length, entity);
        return rows[0];
    }

    @Test
    void serviceLookup() {
        Object s = ServiceFactory.getService(IBosPositionService.class);
        assertTrue(s instanceof BosPositionServiceImpl);
        assertSame(s, ServiceFactory.getService(IBosPositionService.class));
        // An unknown service name must throw, with the name in “ ” quotes in the message.
        assertTrue(assertThrows(RuntimeException.class, () -> ServiceFactory.getService("INope")).getMessage().contains("“INope”"));
    }

    @Test
    void changeEvents() {
        List<Object> q = MQFactory.get().getQueue(ChangeMsgServiceImpl.QUEUE);
        new ChangeMsgServiceImpl().clear();
        q.clear();
        DynamicObject[] before = {row(P, false, "id", 11L, "boid", 1L)};
        DynamicObject[] after = {
            row(P, false, "id", 21L, "boid", 1L, "datastatus", "1", "initstatus", "2", "changetype", 1020L),
            row(P, false, "id", 22L, "boid", 2L, "datastatus", "0", "initstatus", "2"),
            row(P, false, "id", 23L, "boid", 3L, "datastatus", "1", "initstatus", "1", "changetype", 1030L)};
        svc.handleChangeEvent("10", before, after, Collections.singletonMap(21L, 501L), false, true);

        for (String e : new String[] {SUM, DET, OP, "hbpm_chgrecord"}) {
            assertEquals(2, all(e).length, e);
        }
        DynamicObject sum = one(SUM, "targetposition", 1L);
        long event = sum.getLong("event");
        assertEquals(501L, sum.getLong("billid"));
        assertEquals(1L, one(DET, "event", event).getLong("targetposition"));
        DynamicObject op = one(OP, "event", event);
        assertEquals(11L, op.getLong("beforeposition"));
        assertEquals(21L, op.getLong("afterposition"));
        // Row 23 has initstatus "1", and its operation detail has afterposition 0.
        assertEquals(0L, one(OP, "position", 3L).getLong("afterposition"));
        assertEquals(event, one("hbpm_chgrecord", "afterversion", 21L).getLong("event"));
        assertEquals(3, all("hbpm_possynclog").length);
        // With these flags the message waits until sendMsg, and then only position 1 gets one.
        assertTrue(q.isEmpty());
        new ChangeMsgServiceImpl().sendMsg();
        assertEquals(1, q.size());
        assertEquals(1L, ((Map<?, ?>) q.get(0)).get("position"));
        q.clear();

        // Deleting the events of position 1 removes its event from each table and keeps the one of
        // position 3.
        svc.delEvent(Collections.singletonList(1L));
        for (String e : new String[] {SUM, DET, OP}) {
            assertEquals(0, all(e, new QFilter("event", "=", event)).length, e);
            assertEquals(1, all(e).length, e);
        }
    }

    @Test
    void concurrentCallsKeepTheirOwnBillIds() throws Exception {
        Thread[] other = new Thread[1];
        DynamicObject a = new DynamicObject(row(P, false).getDynamicObjectType()) {
            @Override
            public String getString(String name) {
                // Starts the second call only once, on the first field read.
                if (other[0] == null) {
                    other[0] = new Thread(() -> svc.handleChangeEvent("10", null,
                            new DynamicObject[] {row(P, false, "id", 22L, "boid", 2L)}, Collections.singletonMap(22L, 502L), false, false));
                    other[0].start();
                    try {
                        other[0].join(500);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
                return super.getString(name);
            }
        };
        a.set("id", 21L);
        a.set("boid", 1L);
        svc.handleChangeEvent("10", null, new DynamicObject[] {a}, Collections.singletonMap(21L, 501L), false, false);
        other[0].join();
        assertEquals(501L, one(SUM, "targetposition", 1L).getLong("billid"));
        assertEquals(502L, one(SUM, "targetposition", 2L).getLong("billid"));
    }

    @Test
    void opdetailsGroupByEvent() {
        for (long e : new long[] {7, 7, 8, 9}) {
            row(OP, true, "event", e);
        }
        Map<Long, List<DynamicObject>> map = svc.getOpdetailByEventIds(Arrays.asList(7L, 8L));
        assertEquals(2, map.size());
        assertEquals(2, map.get(7L).size());
        assertEquals(1, map.get(8L).size());
    }

    @Test
    void modifierChoice() {
        SystemParamServiceHelper.setAppParameter("hbpm", "orgdisableposition", true);
        try {
            Date bsed = new Date(1000L);
            long rec = row("homs_orgchgrecord", true, "adminorg", 9L).getLong("id");
            long[][] entries = {{1040, 1000, 66}, {1040, 1000, 77}, {1040, 5, 88}, {1020, 1000, 99}};
            for (int i = 0; i < 4; i++) {
                row("homs_orgchgentry", true, "orgchgrecord", rec, "changetype", entries[i][0],
                        "chgeffecttime", new Date(entries[i][1]), "operator", entries[i][2], "operationtime", new Date(i));
            }
            DynamicObject[] before = new DynamicObject[4], after = new DynamicObject[4];
            long[] orgs = {9, 9, 8, 9}, expected = {1, 77, 5, 5};
            for (int i = 0; i < 4; i++) {
                long m = i == 0 ? 0L : 5L;
                before[i] = row(P, false, "id", 10L + i, "boid", i + 1L, "enable", "1");
                after[i] = row(P, false, "id", 20L + i, "boid", i + 1L, "enable", i % 3 == 0 ? "1" : "0",
                        "adminorg", orgs[i], "bsed", bsed, "modifier", row("bos_user", false, "id", m));
            }
            svc.handleChangeEvent("10", before, after, null, false, false);
            for (int i = 0; i < 4; i++) {
                assertEquals(expected[i], one("hbpm_chgrecord", "afterversion", 20L + i).getLong("operator"), "row " + i);
            }
        } finally {
            SystemParamServiceHelper.setAppParameter("hbpm", "orgdisableposition", false);
        }
    }
}
