/* Host platform stand-in. */
package kd.bos.mq;

public interface MessagePublisher {
    void publish(Object message);
}
