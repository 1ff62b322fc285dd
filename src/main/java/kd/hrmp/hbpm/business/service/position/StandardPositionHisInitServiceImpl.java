/*
 * Initializes historical standard-position data through the base init framework. validate and save
 * both load the batch rows and id mapping from the base class and apply base defaults. They then
 * copy identity and organization fields from the current version of each position with the same
 * number and set every row's first effective date, before running the sav_hisinit operation.
 * validate sets the isInitValidate variable and save does not; both hand operation errors to
 * HisInitValidateServiceHelper to fill the init output. changeStatus and rollback delegate batch
 * handling to PositionInitServiceApplication and record the handled ids.
 */
package kd.hrmp.hbpm.business.service.position;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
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

import org.apache.curator.shaded.com.google.common.collect.Lists;

public class StandardPositionHisInitServiceImpl extends AbstractInitDomainDataService {
	private static Log LOG = LogFactory.getLog(StandardPositionHisInitServiceImpl.class);

	/**
	 * These three fields are loaded by validate or save; callOp reads entityDycList and idMapping,
	 * so it only works after one of them has run its loading steps.
	 */
	private Map<String, Object> result;
	private Map<Object, Set<Long>> idMapping;
	private List<DynamicObject> entityDycList;

	@Override
	public void validate() {
		this.result = getInfoWithDynamicObject();
		entityDycList = (List<DynamicObject>)result.get("data");
		idMapping = (Map<Object, Set<Long>>)result.get("idmapping");
		// Base defaults come first so that setHisDefaultValue can overwrite boid and the
		// organization fields with values from existing positions.
		setInitDefalutValue(entityDycList);
		setHisDefaultValue(entityDycList);
		OperateOption operateOption = OperateOption.create();
		operateOption.setVariableValue("isInitValidate", "true");
		this.callOp(operateOption);

	}
	/**
	 * Returns a new list in which rows sharing a number are adjacent and ordered by ascending
	 * bsed; group order comes from a HashMap and is not fixed. Example: rows A/D2, B/D1, A/D0 with
	 * D0 < D1 < D2 give A/D0, A/D2, B/D1 or B/D1, A/D0, A/D2. A null number or a null bsed throws
	 * a NullPointerException.
	 */
	private List<DynamicObject> sortByBsed (List<DynamicObject> entityDycList) {
		// 按编码分组，组内按生效日期排序
		List<DynamicObject> copyList = Lists.newArrayListWithExpectedSize(entityDycList.size());
		Map<String, List<DynamicObject>> map = entityDycList.stream().collect(Collectors.groupingBy(dy -> dy.getString("number")));
		for (Map.Entry<String, List<DynamicObject>> mapEntry : map.entrySet()) {
			List<DynamicObject> list = mapEntry.getValue();
			list.sort(Comparator.comparing(dy -> dy.getDate("bsed")) );
			copyList.addAll(list);
		}
		return copyList;
	}

	/**
	 * Only rows whose number matches a current-version hbpm_stposition record take its boid,
	 * createorg, org, useorg and ctrlstrategy; rows with an unknown number keep their own values.
	 * firstbsed is then set on every row.
	 */
	private void setHisDefaultValue( List<DynamicObject> entityDycList) {
		List<String> numberList = entityDycList.stream().map(dy -> dy.getString("number")).collect(Collectors.toList());
		final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_stposition");
		DynamicObject[] positionNumberDys = serviceHelper.queryOriginalArray("number, boid, createorg, org, useorg, ctrlstrategy",
				new QFilter[]{new QFilter("number", "in", numberList), new QFilter("iscurrentversion", "=", "1")});
		// The merge function keeps the first record when several current versions share a number,
		// so duplicates do not throw.
		Map<String, DynamicObject> numberToDysMap = Arrays.stream(positionNumberDys).
				collect(Collectors.toMap(dy -> dy.getString("number"), dy -> dy, (a, b) -> a));
		for (DynamicObject entityDy : entityDycList) {

			DynamicObject dynamicObject = numberToDysMap.get(entityDy.getString("number"));
			if(dynamicObject != null){
				entityDy.set("boid", dynamicObject.get("boid"));
				entityDy.set("createorg", dynamicObject.get("createorg"));
				entityDy.set("org", dynamicObject.get("org"));
				entityDy.set("useorg", dynamicObject.get("useorg"));
				entityDy.set("ctrlstrategy", dynamicObject.get("ctrlstrategy"));
			}
		}
		setFirstBsedValue(entityDycList);
	}

	/**
	 * 设置首个生效日期值
	 * @param dyList 行对象集合
	 */
	private void setFirstBsedValue(List<DynamicObject> dyList) {
		// Every row sharing a number gets that number's earliest bsed as firstbsed. Example: bsed
		// values D2 and D1 with D1 < D2 give both rows firstbsed D1.
		Map<String, List<DynamicObject>> numberToDys = dyList.stream().collect(Collectors.groupingBy(dy -> dy.getString("number")));
		Map<String, Date> numberToBsed = Maps.newHashMapWithExpectedSize(numberToDys.size());
		for (Map.Entry<String, List<DynamicObject>> mapEntry : numberToDys.entrySet()) {
			List<DynamicObject> dys = mapEntry.getValue();
			// Sorting changes only the grouped lists, not dyList; a null bsed throws a
			// NullPointerException in the comparator.
			dys.sort(Comparator.comparing(dy -> dy.getDate("bsed")));
			numberToBsed.put(mapEntry.getKey(), dys.get(0).getDate("bsed"));
		}
		dyList.forEach(dy -> dy.set("firstbsed", numberToBsed.get(dy.getString("number"))));

	}

	@Override
	public void save() {
		this.result = getInfoWithDynamicObject();
		entityDycList = (List<DynamicObject>)result.get("data");
		idMapping = (Map<Object, Set<Long>>)result.get("idmapping");
		setInitDefalutValue(entityDycList);
		setHisDefaultValue(entityDycList);
		// save repeats the preparation from validate and runs the same operation without the
		// validation variable.
		this.callOp(OperateOption.create());
	}

	private void callOp(OperateOption operateOption) {
		// All rows run in one sav_hisinit call on the entity named by the init input parameter.
		OperationResult result = OperationServiceHelper.executeOperate("sav_hisinit",
			this.getInitInParam().getEntityNumber(), this.entityDycList.toArray(new DynamicObject[0]), operateOption);
		// 异常信息
		HashMap<Long, Set<String>> errMap =
			HisInitValidateServiceHelper.getInstance().collectErrorInfo(result, this.entityDycList);
		// Errors keyed by row id are mapped back through idMapping into the init output parameter.
		HisInitValidateServiceHelper.getInstance().buildInitOutParam(errMap, idMapping, getInitOutParam());

	}

	@Override
	public void changeStatus() {
		PositionInitServiceApplication application = new PositionInitServiceApplication();
		// Moves the batch's records from the source status to the target status; the returned ids
		// are added to the handled set.
		List<Long> positionIds = application.changeStatus(this.getInitInParam().getEntityNumber(),
			this.getInitInParam().getBatchNumber(), this.getSourceStatus(), this.getTargetStatus());
		this.getInitOutParam().getHandleIdSet().addAll(positionIds);
	}

	@Override
	public void rollback() {
		PositionInitServiceApplication application = new PositionInitServiceApplication();
		// The returned ids are added to the handled set just as in changeStatus.
		List<Long> rollbackIds =
			application.handleRollBack(this.getInitInParam().getEntityNumber(), this.getInitInParam().getBatchNumber().longValue(), false);
		this.getInitOutParam().getHandleIdSet().addAll(rollbackIds);
	}
}
