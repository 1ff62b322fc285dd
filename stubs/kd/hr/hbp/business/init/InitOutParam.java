/* Host platform stand-in: what an init step reports: handled row ids and errors by source row. */
package kd.hr.hbp.business.init;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class InitOutParam {
    private final Set<Long> handleIdSet = new HashSet<>();
    private final Map<Object, String> errorMsgMap = new HashMap<>();

    public Set<Long> getHandleIdSet() {
        return handleIdSet;
    }

    public Map<Object, String> getErrorMsgMap() {
        return errorMsgMap;
    }
}
