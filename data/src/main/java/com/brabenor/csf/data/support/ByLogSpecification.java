/*
 * Builds a JPA Criteria filter over BsCommonLog rows from the RequestParam given at construction,
 * for Spring Data to apply when it calls toPredicate. Each non-empty field of that RequestParam
 * adds one condition, and all conditions are ANDed together, so blank fields leave their column
 * unfiltered.
 */
package com.brabenor.csf.data.support;

import com.brabenor.csf.data.entity.BsCommonLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.jpa.domain.Specification;
import org.springframework.util.StringUtils;

/**
 * 
 * @Description: 日志通用筛选条件Specification
 */
public class ByLogSpecification implements Specification<BsCommonLog> {

	/**
	 * Stays null until the constructor sets it; toPredicate reads it without a check, so passing
	 * null fails with NullPointerException when the query runs.
	 */
	private RequestParam requestParam = null;

	/**
	 * 
	 * @Description: 自定义条件的构造函数
	 * @param requestParam 筛选条件
	 */
	public ByLogSpecification(RequestParam requestParam) {
		this.requestParam = requestParam;
	}

	public RequestParam getRequestParam() {
		return requestParam;
	}

	@Override
	public Predicate toPredicate(Root<BsCommonLog> root, CriteriaQuery<?> query, CriteriaBuilder cb) {

		// Predicates are collected here and combined at the end; the date format is built per call
		// because SimpleDateFormat keeps mutable parse state.
		List<Predicate> predicates = new ArrayList<Predicate>();
		// 格式化日期格式
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		if (!StringUtils.isEmpty(requestParam.getUserName())) {

			// The user name is compared for exact equality with the userCode column, not
			// partially.
			predicates.add(cb.equal(root.get("userCode"), requestParam.getUserName()));
		}

		if (!StringUtils.isEmpty(requestParam.getClientIp())) {
			// The client IP is a substring match, e.g. "10.1" becomes the pattern "%10.1%".
			predicates.add(cb.like(root.get("clientIp"), "%" + requestParam.getClientIp() + "%"));
		}

		if (!StringUtils.isEmpty(requestParam.getStime())) {

			String stime = requestParam.getStime();

			Date startDate = null;
			try {
				// SimpleDateFormat is lenient by default, so an out-of-range field such as month
				// 13 rolls over into the next year instead of throwing.
				startDate = sdf.parse(stime);
			} catch (ParseException e) {
				throw new IllegalArgumentException("stime must be yyyy-MM-dd HH:mm:ss: " + stime, e);
			}

			// Both time bounds are inclusive and must be in "yyyy-MM-dd HH:mm:ss" form; another form throws.
			predicates.add(cb.greaterThanOrEqualTo(root.get("logTime"), startDate));
		}

		if (!StringUtils.isEmpty(requestParam.getEtime())) {

			String etime = requestParam.getEtime();

			Date endDate = null;
			try {
				endDate = sdf.parse(etime);
			} catch (ParseException e) {
				throw new IllegalArgumentException("etime must be yyyy-MM-dd HH:mm:ss: " + etime, e);
			}

			predicates.add(cb.lessThanOrEqualTo(root.get("logTime"), endDate));
		}

		if (!StringUtils.isEmpty(requestParam.getLogType())) {

			predicates.add(cb.equal(root.get("logType"), requestParam.getLogType()));
		}

		if (!StringUtils.isEmpty(requestParam.getOperateModule())) {

			// The operateModule value filters the menuCode column.
			predicates.add(cb.equal(root.get("menuCode"), requestParam.getOperateModule()));
		}

		// With no conditions, conjunction() is an always-true predicate, so every log row matches.
		return predicates.isEmpty() ? cb.conjunction() : cb.and(predicates.toArray(new Predicate[predicates.size()]));
	}

}
