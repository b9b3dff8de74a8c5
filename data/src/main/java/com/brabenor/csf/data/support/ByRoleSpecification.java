package com.brabenor.csf.data.support;

import com.brabenor.csf.data.entity.BsCommonRole;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.jpa.domain.Specification;
import org.springframework.util.StringUtils;

/**
 * 
 * @Description: 角色通用筛选条件Specification
 */
public class ByRoleSpecification implements Specification<BsCommonRole> {

	private RequestParam requestParam = null;

	/**
	 * 
	 * @Description: 自定义条件的构造函数
	 * @param requestParam 筛选条件
	 */
	public ByRoleSpecification(RequestParam requestParam) {
		this.requestParam = requestParam;
	}

	public RequestParam getRequestParam() {
		return requestParam;
	}

	@Override
	public Predicate toPredicate(Root<BsCommonRole> root, CriteriaQuery<?> query, CriteriaBuilder cb) {

		List<Predicate> predicates = new ArrayList<Predicate>();

		// Null or "" means the filter is not applied; the name matches any part.
		if (!StringUtils.isEmpty(requestParam.getRoleName())) {
			predicates.add(cb.like(root.get("roleName"), "%" + requestParam.getRoleName() + "%"));
		}

		if (!StringUtils.isEmpty(requestParam.getStatus())) {
			predicates.add(cb.equal(root.get("status"), requestParam.getStatus()));
		}

		// With no filter set, conjunction() is an always-true predicate, so every row matches.
		return predicates.isEmpty() ? cb.conjunction() : cb.and(predicates.toArray(new Predicate[predicates.size()]));
	}

}
