/*
 * Carries the filter fields for list queries together with the inherited paging and sort fields,
 * so one object holds a whole query request. Every field is a String that starts as null and is
 * stored as given; no format, range or allowed-value check happens here, so dates, statuses and
 * types reach callers as raw text.
 */
package com.brabenor.csf.data.support;

/**
 * 
 * @Description: 列表查询的筛选条件及分页参数，由请求体（JSON）绑定；为空的条件不参与筛选
 */
public class RequestParam extends PaginationParam {

	/**
	 * 用户名（日志：操作用户）
	 */
	private String userName;

	private String roleName;

	private String permissionName;

	/**
	 * 状态：enable、disable、lock
	 */
	private String status;

	private String clientIp;

	/**
	 * 开始、结束时间，格式yyyy-MM-dd HH:mm:ss
	 */
	private String stime;

	/**
	 * Kept as raw text like stime; nothing here checks that it falls after stime.
	 */
	private String etime;

	private String logType;

	private String operateModule;

	/**
	 * 角色权限列表的类型：add、edit
	 */
	private String type;

	/**
	 * A String rather than a number, so the identifier arrives unparsed and any conversion happens
	 * outside this class.
	 */
	private String roleId;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getPermissionName() {
		return permissionName;
	}

	public void setPermissionName(String permissionName) {
		this.permissionName = permissionName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public String getEtime() {
		return etime;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}

	public String getLogType() {
		return logType;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}

	public String getOperateModule() {
		return operateModule;
	}

	public void setOperateModule(String operateModule) {
		this.operateModule = operateModule;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

}
