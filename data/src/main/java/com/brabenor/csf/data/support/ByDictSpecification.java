package com.brabenor.csf.data.support;

import com.brabenor.csf.data.entity.BsCommonDict;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.jpa.domain.Specification;
import org.springframework.util.StringUtils;

/**
 * 
 * @Description: 字典通用筛选条件Specification，条件取自请求参数Map（classType、dictCode、dictName）
 */
public class ByDictSpecification implements Specification<BsCommonDict> {

	private Map<String, Object> params = null;

	/**
	 * 
	 * @Description: 自定义条件的构造函数
	 * @param params 筛选条件
	 */
	public ByDictSpecification(Map<String, Object> params) {
		this.params = params;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	@Override
	public Predicate toPredicate(Root<BsCommonDict> root, CriteriaQuery<?> query, CriteriaBuilder cb) {

		List<Predicate> predicates = new ArrayList<Predicate>();

		// Null or "" means the filter is not applied. The class type must match exactly, the
		// code and name match any part.
		if (!StringUtils.isEmpty(params.get("classType"))) {
			predicates.add(cb.equal(root.get("classType"), params.get("classType")));
		}

		if (!StringUtils.isEmpty(params.get("dictCode"))) {
			predicates.add(cb.like(root.get("dictCode"), "%" + params.get("dictCode") + "%"));
		}

		if (!StringUtils.isEmpty(params.get("dictName"))) {
			predicates.add(cb.like(root.get("dictName"), "%" + params.get("dictName") + "%"));
		}

		// With no filter set, conjunction() is an always-true predicate, so every row matches.
		return predicates.isEmpty() ? cb.conjunction() : cb.and(predicates.toArray(new Predicate[predicates.size()]));
	}

}
