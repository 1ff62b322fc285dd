package kd.hrmp.hbpm.business.service.workroles;

import static kd.hrmp.hbpm.business.service.workroles.DutyRolesApiServiceHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.Date;
import java.util.*;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.hrmp.hbpm.Rows;

class DutyRolesApiServiceHelperTest extends Rows {
    /**
     * Entity name of the duty work roles, used both for building rows and for reading back all
     * stored ones.
     */
    static final String W = "hbpm_dutyworkroles";

    /**
     * Builds an unsaved role with id 1 and org/team type references that hold only their ids. The
     * helper is expected to fill in the rest of those references from the stored type rows.
     */
    static DynamicObject role(Object number) {
        return row(W, false, "id", 1L, "number", number, "orgtype", row("hbpm_orgtype", false, "id", 5L),
                "teamtype", row("hbpm_teamtype", false, "id", 6L));
    }

    /**
     * Seeds three stored roles. Rows 1 and 2 share boid 1 and have enable "10". Row 3 has its own
     * boid, enable "1", name "old" and org type OT.
     */
    static void roles() {
        row(W, true, "id", 1L, "boid", 1L, "number", "R1", "enable", "10");
        row(W, true, "id", 2L, "boid", 1L, "number", "R1", "enable", "10");
        row(W, true, "id", 3L, "boid", 3L, "number", "OT_R3", "enable", "1", "name", "old",
                "orgtype", row("hbpm_orgtype", false, "id", 5L, "number", "OT"));
    }

    @Test
    void addsDutyRoles() {
        row("hbpm_orgtype", true, "id", 5L, "number", "OT", "name", "Org");
        row("hbpm_teamtype", true, "id", 6L, "number", "TT");
        assertTrue(addDutyRoles(Arrays.asList(role("R1"), role("R2"))).getSuccess());
        DynamicObject[] saved = all(W);
        assertEquals(2, saved.length);
        for (DynamicObject s : saved) {
            // The id 1 set by role is not kept; saved ids come from the store's sequence, which
            // starts above 100000.
            assertTrue(s.getLong("id") > 100000L);
            assertEquals("10", s.getString("enable"));
            assertEquals("Org", s.getString("orgtype.name"));
            assertEquals("TT", s.getString("teamtype.number"));
        }
        // The stored number is the org type's number, an underscore, then the given number, so R1
        // with org type OT becomes OT_R1.
        assertEquals("OT_R1", saved[0].getString("number"));
        assertEquals("OT_R2", saved[1].getString("number"));
        // A freshly added role (enable "10") can be deleted.
        assertTrue(deleteDutyRoles(Arrays.asList(saved[0].getLong("id"))).getSuccess());
        assertEquals(1, all(W).length);
    }

    @Test
    void addRefusesEmptyAndRowsWithoutNumber() {
        assertEquals("param is empty.", addDutyRoles(Collections.emptyList()).getMessage());
        row("hbpm_orgtype", true, "id", 5L, "number", "OT");
        ApiResult r = addDutyRoles(Arrays.asList(role("R1"), role("")));
        assertFalse(r.getSuccess());
        // The message is the bracketed list of row error texts. Only the empty-number row fails,
        // and R1 is still saved on its own.
        assertEquals("[number is required.]", r.getMessage());
        assertEquals(1, ((OperationResult) r.getData()).getAllErrorOrValidateInfo().size());
        assertEquals("OT_R1", all(W)[0].getString("number"));
        assertEquals(1, all(W).length);
    }

    @Test
    void enablesAndDisablesWithEffectDate() {
        roles();
        assertTrue(changeDutyWorkStatus("enable", Arrays.asList(all(W))).getSuccess());
        for (DynamicObject s : all(W)) {
                // Without an effect date, bsed stays unset.
                assertNull(s.get("bsed"));
        }
        Date date = Date.valueOf("2024-05-01");
        assertTrue(changeDutyWorkStatus("disable", Arrays.asList(all(W)), date).getSuccess());
        for (DynamicObject s : all(W)) {
            assertEquals("0", s.getString("enable"));
            // Compared as milliseconds, since the stored value is a java.util.Date parsed from the
            // effect date text.
            assertEquals(date.getTime(), s.getDate("bsed").getTime());
        }
    }

    @Test
    void deletesPendingRoles() {
        roles();
        // Deleting id 1 is expected to remove both rows sharing boid 1, so only row 3 remains.
        assertTrue(deleteDutyRoles(Arrays.asList(1L)).getSuccess());
        assertEquals(1, all(W).length);
        assertEquals(3L, all(W)[0].getLong("id"));
    }

    @Test
    void deleteRefusesEnabledAndEmpty() {
        roles();
        // Role 3 is enabled ("1"), so the whole call fails and nothing is deleted, not even role
        // 1.
        ApiResult r = deleteDutyRoles(Arrays.asList(1L, 3L));
        assertFalse(r.getSuccess());
        assertEquals("fail", r.getErrorCode());
        assertEquals("只有待启用的数据才能删除。", r.getMessage());
        assertEquals(3, all(W).length);
        assertEquals("param is empty.", deleteDutyRoles(Collections.emptyList()).getMessage());
    }

    @Test
    void changesProperties() {
        roles();
        // Type "1" changes only the given property; name becomes "new" while the number OT_R3 is
        // kept.
        assertTrue(changeDutyRolesProp("1", Arrays.asList(row(W, false, "id", 3L, "name", "new"))).getSuccess());
        DynamicObject s = all(W)[2];
        assertEquals("new", s.getString("name"));
        assertEquals("OT_R3", s.getString("number"));
    }

    @Test
    void unknownTagOrTypeFails() {
        roles();
        assertFalse(changeDutyWorkStatus("x", Arrays.asList(all(W))).getSuccess());
        // An unknown status tag and an unknown change type both fail.
        assertFalse(changeDutyRolesProp("3", Arrays.asList(row(W, false, "id", 3L, "name", "new"))).getSuccess());
        // Neither failed call changed a stored row.
        assertEquals("10", all(W)[0].getString("enable"));
        assertEquals("old", all(W)[2].getString("name"));
    }
}
