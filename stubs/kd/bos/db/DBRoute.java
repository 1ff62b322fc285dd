/* Host platform stand-in: names the database a statement runs on; there is one store here. */
package kd.bos.db;

public class DBRoute {
    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }
}
