/*
 * Offers static API entry points for duty work roles: add, enable or disable, delete, and change
 * properties. Each starts from a success ApiResult with a localized message and returns a failed
 * result with "param is empty." when its input is empty. Otherwise it prepares rows through
 * WorkRoleNewHisUtils and runs a named operation: save_api, enable_api, disable_api or change_api.
 * A failed OperationResult becomes success false, with its error text as the message and the
 * result itself as data. Delete instead checks statuses through DutyWorkRoleQueryRepository and
 * lets deleteHisData4Api fill the result.
 */
package kd.hrmp.hbpm.business.service.workroles;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hrmp.hbpm.business.domain.repository.position.DutyWorkRoleQueryRepository;
import kd.hrmp.hbpm.business.utils.WorkRoleNewHisUtils;

public class DutyRolesApiServiceHelper {

	private static final Log LOG = LogFactory.getLog(DutyRolesApiServiceHelper.class);

	/**
	 * 岗位API-新增岗位基础信息
	 *
	 * @param dutyRoles 岗位基础信息集合
	 * @return 响应结果
	 */
	public static ApiResult addDutyRoles(List<DynamicObject> dutyRoles) {
		ApiResult result = ApiResult.success(null);
		result.setMessage(ResManager.loadKDString("保存成功。", "DutyRolesApiServiceHelper_0", "hrmp-hbpm-business"));
		if (CollectionUtils.isEmpty(dutyRoles)) {
			LOG.info("addDutyRoles() param is empty");
			result.setSuccess(false);
			result.setMessage("param is empty.");
			return result;
		}
		// The input rows are converted by getDy4New, get their orgtype and teamtype references
		// loaded and get prefixed numbers; the converted list, not the input, is saved.
		List<DynamicObject> dy4New = WorkRoleNewHisUtils.getDy4New(dutyRoles);
		WorkRoleNewHisUtils.loadReference(dy4New, Arrays.asList("orgtype", "teamtype"));
		WorkRoleNewHisUtils.setPrefixNumber(dy4New);
		// This runs through the local callOp with a fresh default OperateOption, while the other
		// methods use WorkRoleNewHisUtils.callOp.
		OperationResult opResult = callOp("save_api", dy4New.toArray(new DynamicObject[0]));
		if (!opResult.isSuccess()) {
			LOG.info("addDutyRoles() opResult:{}", opResult.getAllErrorOrValidateInfo().toString());
			result.setSuccess(false);
			result.setMessage(opResult.getAllErrorOrValidateInfo().toString());
			// The whole OperationResult goes back as data so the caller can inspect row errors
			// beyond the joined message.
			result.setData(opResult);
		}
		LOG.info("addDutyRoles() result:{}", result.getMessage());
		return result;
	}

	/**
	 * 岗位API-启用、禁用岗位
	 *
	 * @param enable 启用标记
	 * @param dutyRolesList 岗位基础信息集合
	 * @return result 响应结果
	 */
	public static ApiResult changeDutyWorkStatus(String enable, List<DynamicObject> dutyRolesList) {
		// Delegates with a null effect date.
		return changeDutyWorkStatus(enable, dutyRolesList, null);
	}

	/**
	 * 岗位API-启用、禁用岗位
	 *
	 * @param enable 启用标记
	 * @param dutyRolesList 岗位基础信息集合
	 * @param effectDate 指定生效日期
	 * @return result 响应结果
	 */
	public static ApiResult changeDutyWorkStatus(String enable, List<DynamicObject> dutyRolesList, Date effectDate) {
		ApiResult result = ApiResult.success(null);
		result.setMessage(ResManager.loadKDString("保存成功。", "DutyRolesApiServiceHelper_0", "hrmp-hbpm-business"));
		if (CollectionUtils.isEmpty(dutyRolesList)) {
			LOG.info("changeDutyWorkStatus() param is empty.");
			result.setSuccess(false);
			result.setMessage("param is empty.");
			return result;
		}
		// Maps the public tag to an operation key, for example enable to enable_api. Any other tag
		// returns a fail result before any operation runs, and a null tag throws a
		// NullPointerException from the string switch.
		switch (enable) {
			case "enable":
				enable = "enable_api";
				break;
			case "disable":
				enable = "disable_api";
				break;
			default:
				LOG.info("changeDutyWorkStatus() enable tag is no defined.");
				return ApiResult.fail(enable + "no defined");
		}
		OperationResult enableResult = WorkRoleNewHisUtils.callOp(enable,
				dutyRolesList.toArray(new DynamicObject[0]), WorkRoleNewHisUtils.createEffectDateOption(effectDate));

		if (!enableResult.isSuccess()) {
			LOG.info("changeDutyWorkStatus() result:{}", enableResult.getAllErrorOrValidateInfo().toString());
			result.setSuccess(false);
			// Here the message is the operation's own message; the joined validation info is only
			// logged.
			result.setMessage(enableResult.getMessage());
			result.setData(enableResult);
		}
		LOG.info("changeDutyWorkStatus() result:{}", result.getMessage());
		return result;
	}

	private static OperationResult callOp(String opKey, DynamicObject[] dutyRoles) {
		// Invokes the operation locally on the given rows with default options.
		OperationServiceImpl opImpl = new OperationServiceImpl();
		OperateOption operateOption = OperateOption.create();
		return opImpl.localInvokeOperation(opKey, dutyRoles, operateOption);
	}

	/**
	 * 岗位API-删除岗位
	 *
	 * @param roleIds 岗位id集合
	 * @return result
	 */
	public static ApiResult deleteDutyRoles(List<Long> roleIds) {
		ApiResult result = ApiResult.success(null);
		try {
			result.setMessage(ResManager.loadKDString("保存成功。", "DutyRolesApiServiceHelper_0", "hrmp-hbpm-business"));
			if (CollectionUtils.isEmpty(roleIds)) {
				LOG.info("deleteDutyRoles() param is empty");
				result.setSuccess(false);
				result.setErrorCode("fail");
				result.setMessage("param is empty.");
				return result;
			}
			// If any id is reported by isExistNotEnable, nothing is deleted and the localized
			// message says only data pending enablement can be deleted.
			boolean existNotEnable = DutyWorkRoleQueryRepository.getInstance().isExistNotEnable(roleIds);
			if (existNotEnable) {
				result.setSuccess(false);
				result.setErrorCode("fail");
				result.setMessage(ResManager.loadKDString("只有待启用的数据才能删除。", "DutyRolesApiServiceHelper_3",
						"hrmp-hbpm-business"));
				return result;
			}
			// deleteHisData4Api writes its outcome into the same result object, which is then
			// returned.
			WorkRoleNewHisUtils.deleteHisData4Api(roleIds, "hbpm_dutyworkroles", result);
			LOG.info("deleteDutyRoles() result:{}", result);
		} catch (Exception e) {
			LOG.error("deleteDutyRoles() error ", e);
			result.setSuccess(false);
			result.setErrorCode("fail");
			// Exceptions whose message mentions type casts read "unsupported type."; any other
			// exception gives its own message.
			if (e.getMessage() != null && e.getMessage().contains("type casts")) {
				result.setMessage("unsupported type.");
			} else {
				result.setMessage(e.getMessage());
			}
		}
		return result;
	}

	/**
	 * 岗位API-变更岗位属性
	 *
	 * @param opType 操作类型标记
	 * @param dutyRoles 岗位基础信息集合
	 * @return result
	 */
	public static ApiResult changeDutyRolesProp(String opType, List<DynamicObject> dutyRoles) {
		ApiResult result = ApiResult.success(null);
		result.setMessage(ResManager.loadKDString("操作成功。", "ReportRelationApiServiceHelper_0",
				"hrmp-hbpm-business"));
		if (CollectionUtils.isEmpty(dutyRoles)) {
			LOG.info("updateDutyRoles() param is empty");
			result.setSuccess(false);
			result.setMessage("param is empty.");
			return result;
		}
		// Types 1 and 2 take the same change_api path and are not told apart. Any other value
		// returns a fail result before anything runs, and a null opType throws a
		// NullPointerException.
		switch (opType) {
			case "1":
			case "2":
				String opKey = "change_api";
				// Rows are converted by getDy4ChgProp and given prefixed numbers before the
				// operation runs on the converted list.
				List<DynamicObject> dy4ChgProp = WorkRoleNewHisUtils.getDy4ChgProp(dutyRoles);
				WorkRoleNewHisUtils.setPrefixNumber(dy4ChgProp);
				OperationResult opResult = WorkRoleNewHisUtils.callOp(opKey, dy4ChgProp.toArray(new DynamicObject[0]));
				if (!opResult.isSuccess()) {
					LOG.info("updateDutyRoles() opResult:{}", opResult.getAllErrorOrValidateInfo().toString());
					result.setSuccess(false);
					result.setMessage(opResult.getAllErrorOrValidateInfo().toString());
					result.setData(opResult);
				}
				LOG.info("addDutyRoles() result:{}", result.getMessage());
				break;
			default:
				LOG.info("changeDutyRolesProp() opType is no defined.");
				return ApiResult.fail(opType + "no defined");
		}
		return result;
	}

}
