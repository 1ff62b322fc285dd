/*
 * Init-batch operations: moving a batch's rows from one init status to another, and rolling a
 * batch back, each returning a list of ids.
 */
package kd.hrmp.hbpm.business.application.position;

import java.util.List;

public interface IPositionInitServiceApplication {
    List<Long> changeInitStatus(long batchNumber, String sourceStatus, String targetStatus);

    List<Long> rollback(long batchNumber);
}
