/*
 * The example start. It does the host's part and no more: puts an admin org and three positions
 * into the host stand-in's store, turns the org-disable parameter on, and calls the plug-in as the
 * host does when the org is disabled. The pending position is deleted, the enabled one disabled in
 * a new version, the disabled one kept.
 */
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbpm.business.application.impl.position.OrgPositionMessageApplicationImpl;
import kd.hrmp.hbpm.business.domain.service.impl.position.ChangeMsgServiceImpl;
import kd.hrmp.hbpm.business.utils.SystemParamHelper;

public class OrgPositionExample {
    private static final HRBaseServiceHelper POSITIONS = new HRBaseServiceHelper("hbpm_positionhr");

    public static void main(String[] args) {
        HRBaseServiceHelper orgs = new HRBaseServiceHelper("bos_org");
        DynamicObject org = orgs.generateEmptyDynamicObject();
        org.set("id", 1001L);
        org.set("name", "Sales Dept.");
        orgs.save(new DynamicObject[] {org});
        String[][] rows = {{"2001", "P-01", "Sales Assistant", "10"}, {"2002", "P-02", "Sales Manager", "1"},
            {"2003", "P-03", "Sales Clerk", "0"}};
        for (String[] row : rows) {
            DynamicObject position = POSITIONS.generateEmptyDynamicObject();
            position.set("id", Long.valueOf(row[0]));
            position.set("boid", Long.valueOf(row[0]));
            position.set("number", row[1]);
            position.set("name", row[2]);
            position.set("enable", row[3]);
            position.set("adminorg", 1001L);
            position.set("iscurrentversion", true);
            position.set("datastatus", "1");
            position.set("initstatus", "2");
            position.set("bsed", new Date());
            POSITIONS.save(new DynamicObject[] {position});
        }
        SystemParamServiceHelper.setAppParameter(SystemParamHelper.APP_ID, SystemParamHelper.ORG_DISABLE_POSITION, true);

        print("before");
        new OrgPositionMessageApplicationImpl().orgDisablePosition(Collections.singletonList(1001L));
        print("after");
        System.out.println("messages published: " + MQFactory.get().getQueue(ChangeMsgServiceImpl.QUEUE));
    }

    private static void print(String title) {
        System.out.println("positions " + title + " orgDisablePosition(1001):");
        Arrays.stream(POSITIONS.query("", new QFilter[] {new QFilter("adminorg", "=", 1001L)}, "boid asc,id asc", -1))
                .forEach(p -> System.out.printf("  id=%d boid=%d %s %-16s enable=%-2s current=%s%n", p.getLong("id"),
                        p.getLong("boid"), p.getString("number"), p.getString("name"), p.getString("enable"),
                        p.getBoolean("iscurrentversion")));
    }
}
