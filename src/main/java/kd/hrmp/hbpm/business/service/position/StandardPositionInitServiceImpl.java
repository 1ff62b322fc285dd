/*
 * Initializes standard-position data without history through the base init framework. validate and
 * save load the batch rows and id mapping from the base class, apply base defaults and run the
 * save_init operation. validate passes the isInitValidate variable and save does not. Operation
 * errors go to HisInitValidateServiceHelper, which builds the init output from them and the id
 * mapping. save also fills a missing org or useorg from createorg. changeStatus and rollback
 * delegate to PositionInitServiceApplication and add the handled ids to the output.
 */
package kd.hrmp.hbpm.business.service.position;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.init.AbstractInitDomainDataService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbpm.business.application.impl.position.PositionInitServiceApplication;

public class StandardPositionInitServiceImpl extends AbstractInitDomainDataService {
	private static Log LOG = LogFactory.getLog(StandardPositionInitServiceImpl.class);
	private Map<String, Object> result;
	/**
	 * Loaded in validate and save; callOp needs entityDycList and idMapping set just before it
	 * runs.
	 */
	private Map<Object, Set<Long>> idMapping;
	private List<DynamicObject> entityDycList;

	@Override
	public void validate() {
		this.result = getInfoWithDynamicObject();
		entityDycList = (List<DynamicObject>)result.get("data");
		idMapping = (Map<Object, Set<Long>>)result.get("idmapping");
		setInitDefalutValue(entityDycList);
		OperateOption operateOption = OperateOption.create();
		operateOption.setVariableValue("isInitValidate", "true");
		this.callOp(operateOption);
	}

	@Override
	public void save() {
		this.result = getInfoWithDynamicObject();
		entityDycList = (List<DynamicObject>)result.get("data");
		idMapping = (Map<Object, Set<Long>>)result.get("idmapping");
		setInitDefalutValue(entityDycList);
		// Only save fills these; validate runs the operation on rows as given. Example: a row with
		// createorg X, org null and useorg Y ends with org X and useorg Y; if createorg is null,
		// both stay null.
		for (DynamicObject dynamicObject : entityDycList) {
			Object createOrg = dynamicObject.get("createorg");
			if (dynamicObject.get("org") == null) {
				dynamicObject.set("org", createOrg);
			}
			if (dynamicObject.get("useorg") == null) {
				dynamicObject.set("useorg", createOrg);
			}
		}
		this.callOp(OperateOption.create());

	}

	private void callOp(OperateOption operateOption) {
		// All rows run in one save_init call; errors keyed by row id are collected against
		// entityDycList.
		OperationResult result = OperationServiceHelper.executeOperate("save_init",
			this.getInitInParam().getEntityNumber(), this.entityDycList.toArray(new DynamicObject[0]), operateOption);
		// 异常信息
		HashMap<Long, Set<String>> errMap =
			HisInitValidateServiceHelper.getInstance().collectErrorInfo(result, this.entityDycList);
		HisInitValidateServiceHelper.getInstance().buildInitOutParam(errMap, idMapping, getInitOutParam());

	}

	@Override
	public void changeStatus() {
		PositionInitServiceApplication application = new PositionInitServiceApplication();
		List<Long> positionIds = application.changeStatus(this.getInitInParam().getEntityNumber(),
			this.getInitInParam().getBatchNumber(), this.getSourceStatus(), this.getTargetStatus());
		// The ids returned for the batch's status change are added to the handled set.
		this.getInitOutParam().getHandleIdSet().addAll(positionIds);
	}

	@Override
	public void rollback() {
		PositionInitServiceApplication application = new PositionInitServiceApplication();
		List<Long> rollbackIds =
			application.handleRollBack(this.getInitInParam().getEntityNumber(), this.getInitInParam().getBatchNumber().longValue(), false);
		this.getInitOutParam().getHandleIdSet().addAll(rollbackIds);
	}

	/**
	 * 获取执行任务中初始化数据的编码
	 *
	 * @return 初始化数据编码
	 */
	private Set<String> getSelectedNumber() {
		// Gathers the business ids of every exec task into one list and reads the number of each
		// matching hric_0stpositioninit row. The set drops repeated numbers, and ids with no row
		// add nothing; the capacity of 10 is only an initial size.
		List<Long> list = Lists.newArrayListWithExpectedSize(10);
		Map<String, List<Long>> bizIdMapByExecTaskId = this.getBizIdMapByExecTaskId();
		for (List<Long> value : bizIdMapByExecTaskId.values()) {
			list.addAll(value);
		}
		final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hric_0stpositioninit");
		DynamicObject[] dys = serviceHelper.queryOriginalArray("number", new QFilter[]{new QFilter("id", "in", list)});
		return Arrays.stream(dys).map(dy -> dy.getString("number")).collect(Collectors.toSet());
	}
}
