/* Host platform stand-in: a logger; info is dropped, errors go to standard error. */
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message, Object... args) {
    }

    public void error(String message, Throwable e) {
        System.err.println(name + ": " + message + e);
    }
}
