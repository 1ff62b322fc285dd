/*
 * Tests how positions of an administrative org react when the org is disabled or changed, and when
 * positions move to another org. Each test seeds hbpm_positionhr rows through pos and bo and calls
 * one OrgPositionMessageApplicationImpl method. It then reads back versions, change-event tables,
 * sync logs and the published message queue. The org-disable parameter and the queue are reset
 * around every test, so a test that turns the parameter on or publishes cannot affect the next
 * one.
 */
package kd.hrmp.hbpm.business.application.impl.position;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hrmp.hbpm.Rows;
import kd.hrmp.hbpm.business.domain.service.impl.position.ChangeMsgServiceImpl;
import kd.hrmp.hbpm.business.utils.SystemParamHelper;

class OrgPositionMessageApplicationImplTest extends Rows {
    static final String P = "hbpm_positionhr";
    static final List<Long> ORG = Collections.singletonList(7L);
    final OrgPositionMessageApplicationImpl app = new OrgPositionMessageApplicationImpl();
    /**
     * Published messages land in this list as maps; msg and the queue-size checks read it
     * directly.
     */
    final List<Object> queue = MQFactory.get().getQueue(ChangeMsgServiceImpl.QUEUE);

    /**
     * Runs before and after every test: turns the org-disable parameter off, empties the queue and
     * calls clear on a new ChangeMsgServiceImpl.
     */
    @BeforeEach
    @AfterEach
    void reset() {
        param(false);
        queue.clear();
        new ChangeMsgServiceImpl().clear();
    }

    static void param(boolean on) {
        SystemParamServiceHelper.setAppParameter(SystemParamHelper.APP_ID, SystemParamHelper.ORG_DISABLE_POSITION, on);
    }

    /**
     * Stores one position on org 7 with initstatus "2", datastatus "1", createmode "1" and enable
     * "1". Pairs in more are set after the base ones and so overwrite them; for example, pos(4, 4,
     * true, "adminorg", 8L) ends up on org 8.
     */
    static void pos(long id, long boid, boolean current, Object... more) {
        Object[] base = {"id", id, "boid", boid, "iscurrentversion", current, "adminorg", 7L, "initstatus", "2",
            "datastatus", "1", "createmode", "1", "enable", "1"};
        Object[] all = Arrays.copyOf(base, base.length + more.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        row(P, true, all);
    }

    /**
     * Stores a current version with id boid and a history version with id boid + 10; for example,
     * bo(1) gives rows 1 and 11.
     */
    static void bo(long boid, Object... more) {
        pos(boid, boid, true, more);
        pos(boid + 10, boid, false, more);
    }

    /**
     * Rows come back in ascending id, so a version created by the call under test sorts after the
     * seeded ones.
     */
    static DynamicObject[] versions(long boid) {
        return all(P, new QFilter("boid", "=", boid));
    }

    /**
     * Day d counted from a fixed base instant; negative d gives earlier days, so day(-10) to
     * day(99) spans day(0).
     */
    static Date day(int d) {
        return new Date(1_600_000_000_000L + d * 86_400_000L);
    }

    static String enables() {
        return Arrays.stream(all(P)).map(p -> p.getString("enable")).collect(Collectors.toList()).toString();
    }

    /**
     * Fails unless exactly one message was published, then returns its value for key.
     */
    Object msg(String key) {
        assertEquals(1, queue.size());
        return ((Map<?, ?>) queue.get(0)).get(key);
    }

    /**
     * Org 7 holds bo 1 with enable "10", enabled position 2 and disabled position 3, while
     * position 4 sits on org 8. Position 2 must get a new history version disabled from day(0)
     * with change type 1040, plus one set of event, record, sync-log and message rows pointing to
     * it. Both rows of 1 must be removed and 3 and 4 left as they were, giving [0, 0, 1, 0] for
     * ids 2, 3, 4 and the new version.
     */
    @Test
    void orgDisableDeletesPendingAndDisablesEnabledPositions() {
        param(true);
        bo(1, "enable", "10");
        pos(2, 2, true, "bsed", day(-10));
        pos(3, 3, true, "enable", "0");
        pos(4, 4, true, "adminorg", 8L);
        app.orgDisablePosition(ORG, day(0));

        DynamicObject[] v2 = versions(2);
        assertEquals(2, v2.length);
        DynamicObject hist = v2[1];
        long vid = hist.getLong("id");
        assertFalse(hist.getBoolean("iscurrentversion"));
        assertEquals("0", v2[0].getString("enable"));
        assertEquals("0", hist.getString("enable"));
        assertEquals(day(0), hist.getDate("bsed"));
        assertEquals(1040L, hist.getLong("changetype"));
        DynamicObject sum = all("hbpm_changetransum")[0];
        assertEquals(2L, sum.getLong("targetposition"));
        assertEquals(1, all("hbpm_changetrandetail").length);
        assertEquals(vid, all("hbpm_changeoperdetail")[0].getLong("afterposition"));
        assertEquals(vid, all("hbpm_chgrecord")[0].getLong("afterversion"));
        assertEquals(vid, all("hbpm_possynclog")[0].getLong("positionvid"));
        assertEquals(vid, msg("positionvid"));
        assertEquals(sum.getLong("event"), msg("event"));
        assertEquals("[0, 0, 1, 0]", enables());
    }

    @Test
    void orgDisableChangesNothingWhenParameterOffOrListEmpty() {
        bo(1, "enable", "10");
        pos(2, 2, true);
        app.orgDisablePosition(ORG);
        param(true);
        app.orgDisablePosition(Collections.emptyList());
        assertEquals("[10, 1, 10]", enables());
        assertTrue(queue.isEmpty());
    }

    /**
     * The non-numeric initbatch on position 2 makes the call throw, and every row must stay as it
     * was: bo 1 is still there and no event or sync-log row exists.
     */
    @Test
    void orgDisableFailureRollsBackAndPublishesNothing() {
        param(true);
        bo(1, "enable", "10");
        pos(2, 2, true, "initbatch", "b");
        assertThrows(NumberFormatException.class, () -> app.orgDisablePosition(ORG));
        assertEquals("[10, 1, 10]", enables());
        assertEquals(0, all("hbpm_changetransum").length + all("hbpm_possynclog").length);
        assertTrue(queue.isEmpty());

        // Re-storing position 2 without that initbatch lets the same call succeed and publish
        // once.
        pos(2, 2, true);
        app.orgDisablePosition(ORG);
        assertEquals(2L, msg("position"));
    }

    @Test
    void orgChangeMarksToBeDisableWithNewVersionsAndBills() {
        pos(1, 1, true, "toBeDisable", "0");
        pos(2, 2, true, "toBeDisable", "1");
        pos(3, 3, true, "toBeDisable", "0", "adminorg", 8L);
        app.orgChangePosition(ORG, "1");

        DynamicObject[] v1 = versions(1);
        assertEquals(2, v1.length);
        for (DynamicObject v : v1) {
            assertEquals("1", v.getString("tobedisable"));
            assertEquals(1020L, v.getLong("changetype"));
        }
        DynamicObject[] bills = all("homs_positionbill");
        assertEquals(1, bills.length);
        assertEquals(v1[1].getLong("id"), bills[0].getLong("positionvid"));
        assertEquals(1, versions(2).length);
        assertEquals("0", versions(3)[0].getString("toBeDisable"));
        assertEquals(1L, msg("position"));
    }

    @Test
    void positionChangeOrgMovesEffectiveVersionWithBill() {
        row("bos_org", true, "id", 50L, "name", "X");
        bo(1, "bsed", day(-10), "bsled", day(99));
        app.positionChangeOrg(7L, 50L, day(0));

        DynamicObject[] v1 = versions(1);
        assertEquals(3, v1.length);
        DynamicObject hist = v1[2];
        assertEquals(50L, hist.getLong("org_id"));
        assertEquals("X", hist.getString("org.name"));
        assertEquals(day(0), hist.getDate("bsed"));
        assertEquals(11L, hist.getLong("sourcevid"));
        assertEquals(50L, v1[0].getLong("org"));
        assertEquals(hist.getLong("id"), all("homs_positionbill")[0].getLong("positionvid"));
        assertEquals(1L, msg("position"));
    }

    @Test
    void positionChangeOrgMessagesCarryOwnVersionsEvent() {
        bo(1, "bsed", day(-10), "bsled", day(19));
        pos(12, 1, false, "bsed", day(20), "bsled", day(99));
        app.positionChangeOrg(7L, 50L, day(0));
        assertEquals(2, queue.size());
        for (Object o : queue) {
            Map<?, ?> m = (Map<?, ?>) o;
            assertEquals(all("hbpm_changeoperdetail", new QFilter("afterposition", "=", m.get("positionvid")))[0].get("event"), m.get("event"));
        }
    }

    @Test
    void positionChangeOrgClassifiesVersions() {
        row("bos_org", true, "id", 50L, "name", "X");
        bo(2, "enable", "0", "bsed", day(5), "bsled", day(99));
        bo(3, "createmode", "3", "bsled", day(99));
        bo(4, "datastatus", "0", "bsled", day(99));
        bo(5, "initstatus", "1", "bsled", day(99));
        bo(6, "bsled", day(-1));
        app.positionChangeOrg(7L, 50L, day(0));

        for (long boid = 2; boid <= 4; boid++) {
            DynamicObject[] v = versions(boid);
            assertEquals(3, v.length);
            assertEquals(50L, v[0].getLong("org_id"));
            assertEquals(50L, v[2].getLong("org"));
        }
        assertEquals(day(5), versions(2)[2].getDate("bsed"));
        DynamicObject[] bills = all("homs_positionbill");
        assertEquals(1, bills.length);
        assertEquals(versions(2)[2].getLong("id"), bills[0].getLong("positionvid"));
        assertEquals(2L, msg("position"));
        // Position 5 gets no new version: its current row moves to org 50 in place, while history
        // row 15 keeps no org.
        DynamicObject[] v5 = versions(5);
        assertEquals(2, v5.length);
        assertEquals("X", v5[0].getString("org.name"));
        assertEquals(50L, v5[0].getLong("org_id"));
        assertNull(v5[1].get("org_id"));
        // Position 6 ended on day(-1), so nothing about it changes.
        DynamicObject[] v6 = versions(6);
        assertEquals(2, v6.length);
        assertNull(v6[0].get("org_id"));
    }
}
