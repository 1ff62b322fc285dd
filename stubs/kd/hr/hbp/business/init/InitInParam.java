/* Host platform stand-in: what the init framework runs: an entity and a batch. */
package kd.hr.hbp.business.init;

public class InitInParam {
    private final String entityNumber;
    private final Long batchNumber;

    public InitInParam(String entityNumber, Long batchNumber) {
        this.entityNumber = entityNumber;
        this.batchNumber = batchNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public Long getBatchNumber() {
        return batchNumber;
    }
}
