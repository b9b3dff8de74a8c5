package com.brabenor.csf.core.request;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;

/**
 * request 分页请求基类.
 */
public class Pagination extends PageRequest {

    private static final long serialVersionUID = 2216648732994373246L;

    /**
     * 构造函数,每页20条,不排序.
     *
     * @param page 从1开始
     */
    public Pagination(int page) {
        // Resolves to the (int, Sort) constructor: 20 per page, no sort.
        this(page, null);
    }

    /**
     * 构造函数,不排序.
     *
     * @param page     从1开始
     * @param pageSize 每页条数
     */
    public Pagination(int page, int pageSize) {
        this(page, pageSize, null);
    }

    /**
     * 构造函数.
     *
     * @param page       从1开始
     * @param sortType   排序方式
     * @param sortColumn 排序字段名
     */
    public Pagination(int page, Sort.Direction sortType, String[] sortColumn) {
        this(page, new Sort(sortType, sortColumn));
    }

    public Pagination(int page, Sort sort) {
        this(page, 20, sort);
    }

    public Pagination(int page, int pageSize, Sort sort) {
        // Callers count pages from 1 and PageRequest from 0, so page 1 becomes 0. Values below 1
        // are passed on unchanged, and PageRequest rejects negative pages.
        super(page>=1? page-1 : page, pageSize, sort);
    }


}
