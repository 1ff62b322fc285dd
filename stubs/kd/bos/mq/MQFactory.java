/* Host platform stand-in: the message queue; published messages stay in memory by queue. */
package kd.bos.mq;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MQFactory {
    private static final MQFactory INSTANCE = new MQFactory();
    private final Map<String, List<Object>> queues = new ConcurrentHashMap<>();

    public static MQFactory get() {
        return INSTANCE;
    }

    public MessagePublisher createSimplePublisher(String region, String queue) {
        return getQueue(queue)::add;
    }

    /** What was published to the queue, as a consumer would read it. */
    public List<Object> getQueue(String queue) {
        return queues.computeIfAbsent(queue, key -> new CopyOnWriteArrayList<>());
    }
}
