/*
 * Tests initialisation of standard positions and of their history: validating and saving imported
 * rows as a batch, then moving the batch to the next status or rolling it back. init passes the
 * rows plus a map from source keys "s0" and "s1" to row ids. Errors are reported per key in the
 * output, and the handled ids show which objects each step touched.
 */
package kd.hrmp.hbpm.business.service.position;

import static java.util.Arrays.asList;
import static java.util.Collections.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.init.AbstractInitDomainDataService;
import kd.hr.hbp.business.init.InitInParam;
import kd.hrmp.hbpm.Rows;

class StandardPositionInitServiceImplTest extends Rows {
    private static final String E = "hbpm_stposition";

    /**
     * InitInParam carries the entity and 7, which appears as initbatch on saved rows; "1" and "2"
     * are the statuses before and after changeStatus.
     */
    private static <T extends AbstractInitDomainDataService> T init(T s, List<DynamicObject> rows, long... ids) {
        Map<Object, Set<Long>> map = new HashMap<>();
        for (int i = 0; i < ids.length; i++) {
            map.put("s" + i, singleton(ids[i]));
        }
        s.init(new InitInParam(E, 7L), "1", "2", rows, map);
        return s;
    }

    /**
     * Runs changeStatus or rollback on a freshly initialised service given no rows, so both work
     * from the stored batch alone.
     */
    private static Set<Long> handled(AbstractInitDomainDataService s, boolean rollback) {
        init(s, emptyList());
        if (rollback) s.rollback();
        else s.changeStatus();
        return s.getInitOutParam().getHandleIdSet();
    }

    /**
     * Fields of each row are joined by commas, and rows by semicolons.
     */
    private static String v(DynamicObject[] rows, String... fs) {
        return Arrays.stream(rows).map(r -> Arrays.stream(fs).map(r::getString)
                .collect(Collectors.joining(","))).collect(Collectors.joining(";"));
    }

    private static Set<Long> set(Long... ids) {
        return new HashSet<>(asList(ids));
    }

    @Test
    void standardInit() {
        List<DynamicObject> rows = asList(row(E, false, "id", 11L, "number", "P1", "createorg", 5L),
                row(E, false, "id", 12L, "number", "P2", "createorg", 5L, "org", 8L));
        init(new StandardPositionInitServiceImpl(), rows, 11L, 12L).validate();
        assertEquals(0, all(E).length);
        StandardPositionInitServiceImpl s = init(new StandardPositionInitServiceImpl(), rows, 11L, 12L);
        s.save();
        assertEquals(set(11L, 12L), s.getInitOutParam().getHandleIdSet());
        assertEquals("5,5,7,1;8,5,7,1", v(all(E), "org", "useorg", "initbatch", "initstatus"));
        assertEquals(set(11L, 12L), handled(new StandardPositionInitServiceImpl(), false));
        assertEquals("2;2", v(all(E), "initstatus"));
        assertEquals(set(11L, 12L), handled(new StandardPositionInitServiceImpl(), true));
        assertEquals(0, all(E).length);
    }

    @Test
    void historyInitCopiesCurrentPosition() {
        row(E, true, "id", 49L, "boid", 50L, "number", "P1", "iscurrentversion", false, "org", 9L);
        row(E, true, "id", 50L, "boid", 50L, "number", "P1", "iscurrentversion", true, "createorg", 4L, "org", 5L,
                "useorg", 6L, "ctrlstrategy", "1");
        List<DynamicObject> rows = asList(row(E, false, "id", 21L, "number", "P1", "bsed", new Date(1000L)),
                row(E, false, "id", 22L, "number", "P1", "bsed", new Date(0L)));
        StandardPositionHisInitServiceImpl s = init(new StandardPositionHisInitServiceImpl(), rows, 21L, 22L);
        s.save();
        assertEquals(set(21L, 22L), s.getInitOutParam().getHandleIdSet());
        String f = "50,4,5,6,1,7,1," + new Date(0L);
        assertEquals(f + ";" + f, v(Arrays.copyOf(all(E), 2), "boid", "createorg", "org", "useorg", "ctrlstrategy",
                "initbatch", "initstatus", "firstbsed"));
        assertEquals(set(21L, 22L), handled(new StandardPositionHisInitServiceImpl(), false));
        assertEquals(set(50L), handled(new StandardPositionHisInitServiceImpl(), true));
        assertEquals(0, all(E).length);
    }

    @Test
    void rowWithoutNumberReported() {
        StandardPositionInitServiceImpl s = init(new StandardPositionInitServiceImpl(),
                asList(row(E, false, "id", 11L, "number", "P1"), row(E, false, "id", 12L)), 11L, 12L);
        s.save();
        assertEquals(singletonMap("s1", "number is required."), s.getInitOutParam().getErrorMsgMap());
        assertEquals(set(11L), s.getInitOutParam().getHandleIdSet());
        assertEquals("11", v(all(E), "id"));
        StandardPositionHisInitServiceImpl h = init(new StandardPositionHisInitServiceImpl(), asList(row(E, false,
                "id", 21L, "number", "P1", "bsed", new Date(0L)), row(E, false, "id", 22L, "number", "", "bsed", new Date(0L))), 21L, 22L);
        h.validate();
        assertEquals(singletonMap("s1", "number is required."), h.getInitOutParam().getErrorMsgMap());
    }
}
