/*
 * Tests the batch operations that move initialised position data from one init status to another
 * and roll a batch back. Rows tagged with initbatch are stored in the position, work-role, duty,
 * reporting-relation and change-record entities. Each test checks which ids a call returns and
 * which rows it changed or removed.
 */
package kd.hrmp.hbpm.business.application.impl.position;

import static java.util.Arrays.asList;
import static java.util.Collections.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hbpm.Rows;

class PositionInitServiceApplicationTest extends Rows {
    private static final String POS = "hbpm_positionhr", WR = "hbpm_workroleshr", REC = "hbpm_chgrecord",
            DUTY = "hbpm_dutyworkroles", REP = "hbpm_reportingrelation";
    private final PositionInitServiceApplication app = new PositionInitServiceApplication();

    /**
     * Field f of every row of e as strings, in id order.
     */
    private static List<String> col(String e, String f) {
        return Arrays.stream(all(e)).map(r -> r.getString(f)).collect(Collectors.toList());
    }

    @Test
    void changeInitStatusUpdatesBatchAndSyncs() throws InterruptedException {
        String[] es = {POS, WR, DUTY, REP, REC};
        for (int i = 0; i < es.length; i++) {
            row(es[i], true, "id", 10L + i, "boid", 10L + i, "initbatch", 9L, "initstatus", "1", "iscurrentversion", true);
            row(es[i], true, "id", 20L + i, "boid", 20L + i, "initbatch", 8L, "initstatus", "1", "iscurrentversion", true);
        }
        row(POS, true, "id", 30L, "boid", 30L, "initbatch", 9L, "initstatus", "1", "iscurrentversion", true);
        row(POS, true, "id", 31L, "boid", 30L, "initbatch", 9L, "initstatus", "1", "iscurrentversion", false);
        assertEquals(asList(10L, 30L), app.changeInitStatus(9L, "1", "2"));
        for (String e : es) {
            for (DynamicObject r : all(e)) {
                assertEquals(r.getLong("initbatch") == 9L ? "2" : "1", r.getString("initstatus"), e);
            }
        }
        // Sync logs are written asynchronously, so this waits up to 250 × 20 ms = 5 s for two of
        // them.
        for (int i = 0; i < 250 && all("hbpm_possynclog").length < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(asList("10", "30"), col("hbpm_possynclog", "positionvid"));
    }

    @Test
    void rollbackDeletesBatchObjectsAndEvents() {
        row(POS, true, "id", 1L, "boid", 1L, "initbatch", 9L);
        row(POS, true, "id", 2L, "boid", 1L, "initbatch", 9L);
        row(POS, true, "id", 3L, "boid", 1L);
        row(POS, true, "id", 4L, "boid", 4L, "initbatch", 8L);
        row(WR, true, "id", 5L, "boid", 5L, "initbatch", 9L);
        row(DUTY, true, "id", 6L, "boid", 6L, "initbatch", 9L);
        row(REP, true, "id", 7L, "boid", 7L, "initbatch", 9L);
        for (long[] pe : new long[][] {{1L, 100L}, {4L, 200L}}) {
            row("hbpm_changetransum", true, "targetposition", pe[0], "event", pe[1]);
            row("hbpm_changetrandetail", true, "event", pe[1]);
            row("hbpm_changeoperdetail", true, "position", pe[0], "event", pe[1]);
            row(REC, true, "position", pe[0], "event", pe[1], "initbatch", pe[0] == 1L ? 9L : 8L);
        }
        assertEquals(singletonList(1L), app.rollback(9L));
        assertEquals(singletonList("4"), col(POS, "id"));
        assertEquals(0, all(WR).length + all(DUTY).length + all(REP).length);
        for (String e : new String[] {"hbpm_changetransum", "hbpm_changetrandetail", "hbpm_changeoperdetail", REC}) {
            assertEquals(singletonList("200"), col(e, "event"), e);
        }
    }

    @Test
    void handleRollBackByNumberAndEventFlag() {
        row(WR, true, "id", 5L, "boid", 5L, "number", "A", "initbatch", 9L);
        row(WR, true, "id", 6L, "boid", 6L, "number", "B", "initbatch", 9L);
        row(REC, true, "id", 7L, "initbatch", 9L);
        assertEquals(singletonList(5L), app.handleRollBack(WR, 9L, singleton("A"), false));
        assertEquals(singletonList("6"), col(WR, "id"));
        assertEquals(1, all(REC).length);
        assertTrue(app.handleRollBack(POS, 9L, true).isEmpty());
        assertEquals(0, all(REC).length);
    }

    @Test
    void changeStatusSavesBatchRowsInSourceStatus() {
        row(WR, true, "id", 1L, "initbatch", 9L, "initstatus", "1");
        row(WR, true, "id", 2L, "initbatch", 9L, "initstatus", "0");
        row(WR, true, "id", 3L, "initbatch", 8L, "initstatus", "1");
        row(POS, true, "id", 4L, "initbatch", 9L, "initstatus", "1");
        assertEquals(singletonList(1L), app.changeStatus(WR, 9L, "1", "2"));
        assertEquals(asList("2", "0", "1"), col(WR, "initstatus"));
        DynamicObject[] rows = app.changePositionStatus(POS, 9L, "1", "2");
        assertEquals(asList(4L, 1), asList(rows[0].getLong("id"), rows.length));
        assertEquals(singletonList("2"), col(POS, "initstatus"));
        assertTrue(app.changeStatus(WR, 9L, "1", "2").isEmpty());
        assertNull(app.changePositionStatus(POS, 9L, "1", "2"));
    }
}
