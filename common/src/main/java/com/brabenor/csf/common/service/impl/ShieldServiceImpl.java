/*
 * Exposes a shield component through the static ShieldSoImpl calls: reading its version, status,
 * activation timeout, white list and audit log, and changing its enable flag, timeout, password
 * and white list. Every method first checks its parameters and throws AppException at once if they
 * are empty. It then connects, makes its calls, and disconnects in a finally block, so the
 * connection is released even when a call throws. Success adds "code" = "success" to the returned
 * JSONObject. Failures go through handleException, which turns each Exception or Error into an
 * AppException instead of a result object.
 */
package com.brabenor.csf.common.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.common.exception.AppException;
import com.brabenor.csf.common.exception.CommonErrorCode;
import com.brabenor.csf.common.service.ShieldService;
import com.brabenor.csf.common.support.so.ShieldSoImpl;
import com.brabenor.csf.core.CsfBaseServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class ShieldServiceImpl extends CsfBaseServiceImpl implements ShieldService {
	private static final Logger log = LoggerFactory.getLogger(ShieldServiceImpl.class);
	/**
	 * Value stored under "code" in every result that completes without an exception.
	 */
	private static final  String SUCCESS = "success";
	
	@Override
	public JSONObject getShieldInfo() {
		JSONObject result = new JSONObject();
		try {
			ShieldSoImpl.connect();
			try {
				result.put("version", ShieldSoImpl.getVersion());
				result.put("status", ShieldSoImpl.getStatus());
				result.put("activeTime", ShieldSoImpl.getActivateTimeout());
			} finally {
				ShieldSoImpl.disConnect();
			}
			// "code" is set only after the disconnect in the finally block has run. It is never
			// set if a read or the disconnect fails.
			result.put("code", SUCCESS);
		} catch(Throwable t) {
			handleException(t, result);
		}
		
		return result;
	}

	@Override
	public JSONObject getShieldStatus() {
		JSONObject result = new JSONObject();
		try {
			ShieldSoImpl.connect();
			try {
				result.put("status", ShieldSoImpl.getStatus());
			} finally {
				ShieldSoImpl.disConnect();
			}
			result.put("code", SUCCESS);
		} catch(Throwable t) {
			handleException(t, result);
		}
		
		return result;
	}

	@Override
	public JSONObject getWhiteList() {
		JSONObject result = new JSONObject();
		try {
			ShieldSoImpl.connect();
			try {
				result.put("whiteList", ShieldSoImpl.getWhiteList());
			} finally {
				ShieldSoImpl.disConnect();
			}
			result.put("code", SUCCESS);
		} catch(Throwable t) {
			handleException(t, result);
		}
		
		return result;
	}

	@Override
	public JSONObject getShieldLog() {
		JSONObject result = new JSONObject();
		try {
			ShieldSoImpl.connect();
			try {
				result.put("logList", ShieldSoImpl.getAuditLog());
			} finally {
				ShieldSoImpl.disConnect();
			}
			result.put("code", SUCCESS);
		} catch(Throwable t) {
			handleException(t, result);
		}
		
		return result;
	}

	@Override
	public JSONObject setShieldEnable(JSONObject params) {
		JSONObject result = new JSONObject();
		String enable = params.getString("enable");
		if(StringUtils.isEmpty(enable)) {
			throw new AppException(CommonErrorCode.SHIELD_PARAMS_CANNOT_BE_NULL.code());
		}
		Boolean enabled = false;
		if("1".equals(enable)) {
			enabled = true;
		}
		try {
			ShieldSoImpl.connect();
			try {
				Boolean re = ShieldSoImpl.setEnable(enabled);
				// The AppException thrown here is caught by the outer catch and rethrown unchanged
				// by handleException. The finally block still disconnects first.
				if(!re) {
					throw new AppException(CommonErrorCode.SHIELD_SET_SHIELD_START_OR_STOP_FAILED.code());
				}
				result.put("code", SUCCESS);
			} finally {
				ShieldSoImpl.disConnect();
			}
		} catch(Throwable t) {
			handleException(t, result);
		}
		
		return result;
	}

	@Override
	public JSONObject setActivateTimeout(JSONObject params) {
		JSONObject result = new JSONObject();
		String time = params.getString("time");
		if(StringUtils.isEmpty(time)) {
			throw new AppException(CommonErrorCode.SHIELD_OUT_TIME_CANNOT_BE_NULL.code());
		}
		try {
			ShieldSoImpl.connect();
			try {
				// A non-numeric "time", such as "10s", makes parseInt throw NumberFormatException.
				// handleException reports that as SHIELD_SO_INTERFACE_ERROR, not as a parameter
				// error.
				ShieldSoImpl.setActivateTimeout(Integer.parseInt(time));
			} finally {
				ShieldSoImpl.disConnect();
			}
			result.put("code", SUCCESS);
		} catch(Throwable t) {
			handleException(t, result);
		}
		
		return result;
	}
	
	@Override
	public JSONObject updatePasswd(JSONObject params) {
		JSONObject result = new JSONObject();
		String oldPasswd = params.getString("oldPasswd");
		String newPasswd = params.getString("newPasswd");
		if(StringUtils.isEmpty(oldPasswd) || StringUtils.isEmpty(newPasswd)) {
			throw new AppException(CommonErrorCode.SHIELD_PARAMS_CANNOT_BE_NULL.code());
		}
		try {
			ShieldSoImpl.connect();
			Boolean re;
			try {
				re = ShieldSoImpl.resetPasswd(oldPasswd, newPasswd);
			} finally {
				ShieldSoImpl.disConnect();
			}
			// The result is checked after disconnecting, so a failed reset still releases the
			// connection before AppException is thrown.
			if(!re) {
				throw new AppException(CommonErrorCode.SHIELD_EDIT_PASSWORD_FAILED.code());
			}
			result.put("code", SUCCESS);
		} catch(Throwable t) {
			handleException(t, result);
		}
		
		return result;
	}
	
	@Override
	public JSONObject addWhiteList(JSONObject params) {
		JSONObject result = new JSONObject();
		String wlist = params.getString("whiteList");
		if(StringUtils.isEmpty(wlist)) {
			throw new AppException(CommonErrorCode.SHIELD_WHITE_LIST_CANNOT_BE_NULL.code());
		}
		
		try {
			ShieldSoImpl.connect();
			Integer re;
			try {
				re = ShieldSoImpl.addWhiteList(wlist);
			} finally {
				ShieldSoImpl.disConnect();
			}
			// Any return value other than 0 counts as failure.
			if(re != 0) {
				throw new AppException(CommonErrorCode.SHIELD_ADD_WHITE_LIST_FAILED.code());
			}
			result.put("code", SUCCESS);
		} catch(Throwable t) {
			handleException(t, result);
		}
		
		return result;
	}
	
	@Override
	public JSONObject delWhiteList(JSONObject params) {
		JSONObject result = new JSONObject();
		String wlist = params.getString("whiteList");
		if(StringUtils.isEmpty(wlist)) {
			throw new AppException(CommonErrorCode.SHIELD_WHITE_LIST_CANNOT_BE_NULL.code());
		}
		
		try {
			ShieldSoImpl.connect();
			Integer re;
			try {
				re = ShieldSoImpl.delWhiteList(wlist);
			} finally {
				ShieldSoImpl.disConnect();
			}
			if(re != 0) {
				throw new AppException(CommonErrorCode.SHIELD_DELETE_WHITE_LIST_FAILED.code());
			}
			result.put("code", SUCCESS);
		} catch(Throwable t) {
			handleException(t, result);
		}
		
		return result;
	}
	
	@Override
	public JSONObject editWhiteList(JSONObject params) {
		JSONObject result = new JSONObject();
		String oldList = params.getString("oldList");
		String newList = params.getString("newList");
		if(StringUtils.isEmpty(oldList) || StringUtils.isEmpty(newList)) {
			throw new AppException(CommonErrorCode.SHIELD_WHITE_LIST_CANNOT_BE_NULL.code());
		}
		
		try {
			ShieldSoImpl.connect();
			Integer reOld;
			Integer reNew;
			try {
				// The delete and the add share one connection. The add runs even when the delete
				// fails, and the two results are checked together only after disconnecting.
				reOld = ShieldSoImpl.delWhiteList(oldList);
				reNew = ShieldSoImpl.addWhiteList(newList);
			} finally {
				ShieldSoImpl.disConnect();
			}
			if(reNew != 0 || reOld != 0) {
				throw new AppException(CommonErrorCode.SHIELD_EDIT_WHITE_LIST_FAILED.code());
			}
			result.put("code", SUCCESS);
		} catch(Throwable t) {
			handleException(t, result);
		}
		
		return result;
	}
	
	/**
	 * Classifies the caught Throwable. AppException passes through unchanged. Any other Exception
	 * is logged and becomes SHIELD_SO_INTERFACE_ERROR. An Error is logged and becomes
	 * SHIELD_NOT_FOUND_SO. The result argument is not read or written.
	 */
	private void handleException(Throwable t, JSONObject result) {
		if(t instanceof AppException) {
			throw (AppException) t;
		} else if(t instanceof Exception) {
			log.error("shield so error:" + t.getMessage());
			throw new AppException(CommonErrorCode.SHIELD_SO_INTERFACE_ERROR.code());
		} else if(t instanceof Error) {
			log.error("shield so error:" + t.getMessage());
			throw new AppException(CommonErrorCode.SHIELD_NOT_FOUND_SO.code());
		}
	}
}
