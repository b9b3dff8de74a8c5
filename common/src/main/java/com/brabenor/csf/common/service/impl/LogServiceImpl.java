/*
 * Queries the common logs one page at a time: a filter built from the request parameters selects
 * the matching rows, the repository returns the requested page, and the result pairs that page's
 * entries with the full match count.
 */
package com.brabenor.csf.common.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.common.service.LogService;
import com.brabenor.csf.core.CsfBaseServiceImpl;
import com.brabenor.csf.data.entity.BsCommonLog;
import com.brabenor.csf.data.repo.BsCommonLogRepository;
import com.brabenor.csf.data.support.ByLogSpecification;
import com.brabenor.csf.data.support.RequestParam;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class LogServiceImpl extends CsfBaseServiceImpl implements LogService {
	
	@Autowired
	private BsCommonLogRepository bsCommonLogRepository;
	
	
	/**
	 * Returns one page of logs matching ByLogSpecification. "total" counts every match across all
	 * pages, not just the entries in this page.
	 */
	@Override
    public JSONObject getPageList(RequestParam param) {
		Specification<BsCommonLog> querySpec = new ByLogSpecification(param);
		// The filter and the paging both come from the same param; getPagination is inherited from
		// CsfBaseServiceImpl rather than defined here.
		Page<BsCommonLog> page = bsCommonLogRepository.findAll(querySpec, getPagination(param));
		JSONObject result = new JSONObject();
		result.put("logList", page.getContent());
        result.put("total", page.getTotalElements());
		return result;
    }
}
