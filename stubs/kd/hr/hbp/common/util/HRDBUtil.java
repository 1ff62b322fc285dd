/*
 * Host platform stand-in: runs "update <table> set f<col> = ? where f<col> = ?" on the in-memory
 * store, the table being an entity's alias and each column "f" plus a property.
 */
package kd.hr.hbp.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.db.InMemoryStore;
import kd.bos.orm.query.QFilter;

public class HRDBUtil {
    private static final Pattern UPDATE = Pattern.compile(
            "update\\s+t_(\\w+)\\s+set\\s+f(\\w+)\\s*=\\s*\\?\\s+where\\s+f(\\w+)\\s*=\\s*\\?\\s*", Pattern.CASE_INSENSITIVE);

    public static int update(DBRoute route, String sql, Object[] params) {
        Matcher matcher = UPDATE.matcher(sql);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("unsupported statement: " + sql);
        }
        QFilter where = new QFilter(matcher.group(3), "=", params[1]);
        int count = 0;
        for (DynamicObject row : InMemoryStore.select(matcher.group(1), where::matches)) {
            row.set(matcher.group(2), params[0]);
            InMemoryStore.save(matcher.group(1), row);
            count++;
        }
        return count;
    }
}
