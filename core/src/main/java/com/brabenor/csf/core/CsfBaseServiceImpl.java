/*
 * Offers a static helper that turns a bean into a map, skipping null-valued and excluded
 * properties. It also has instance helpers that turn query input into a Pagination of page number,
 * page size and optional Sort, and one that makes compact random ids. The methods share no state
 * and can be called in any order.
 */
package com.brabenor.csf.core;

import com.brabenor.csf.core.request.Pagination;
import com.brabenor.csf.data.support.PaginationParam;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.springframework.cglib.beans.BeanMap;
import org.springframework.data.domain.Sort;
import org.springframework.data.domain.Sort.Direction;
import org.springframework.util.StringUtils;

/**
 * Service基础实现类，提供Bean转Map、分页参数解析及随机ID生成。
 */
public class CsfBaseServiceImpl {

    /**
     * 把Bean转化成Map，去掉为null的字段以及outer中列出的字段。
     * 
     * @param bean  原Bean
     * @param outer  需要排除的字段名，出现在outer中的字段不会出现在返回的Map中
     * @return Map
     */
    public static <T> Map<String, Object> toMapWithOuter(T bean, String... outer) {
        // Passes notNull as true, so properties whose value is null never reach the returned map.
        return toMapWithOuter(bean, true, outer);
    }

    /**
     * 把Bean转化成Map，可选去掉为null的字段，并去掉outer中列出的字段。
     * 
     * @param bean    原Bean
     * @param outer   需要排除的字段名
     * @param notNull 是否去掉Map中<value>为null的字段
     * @return Map
     */
    public static <T> Map<String, Object> toMapWithOuter(T bean, boolean notNull, String... outer) {
        // Returns an empty map rather than null when bean is null.
        Map<String, Object> map = new HashMap<String, Object>(16);
        if (bean != null) {
            BeanMap beanMap = BeanMap.create(bean);
            for (Object key : beanMap.keySet()) {
                Object value = beanMap.get(key);
                // 跳过值为null的字段（notNull为true时）以及在outer中出现的字段
                if ((notNull && value == null) || Arrays.asList(outer).contains(key)) {
                    continue;
                }

                // Appending "" turns the BeanMap key into the String key the map needs.
                map.put(key + "", value);
            }
        }
        return map;
    }

    /**
     * Reads "current" and "count" through their string form, so Integer or numeric String values
     * both work, while non-numeric text makes Integer.valueOf throw. Missing values default to
     * page 1 and 20 rows. Example: {"current":"3","sortKey":"name","sortDesc":"true"} gives page
     * 3, 20 rows, sorted by name descending.
     */
    public Pagination getPagination(Map<String, Object> queryMap) {
        String currentKey = "current";
        String countKey = "count";
        String sortDescValue = "true";

        int currentNum = 1;
        if (queryMap.get(currentKey) != null) {
            currentNum = Integer.valueOf(queryMap.get(currentKey) + "");
        }
        int countNum = 20;
        if (queryMap.get(countKey) != null) {
            countNum = Integer.valueOf(queryMap.get(countKey) + "");
        }
        Sort sort = null;
        // sortKey and sortDesc are cast to String, so they must be strings when present.
        String sortKey = (String) queryMap.get("sortKey");
        if (!StringUtils.isEmpty(sortKey)) {
            Direction sortDirection = Direction.ASC;
            String sortDesc = (String) queryMap.get("sortDesc");
            // Only the exact text "true" selects descending; any other value or absence keeps
            // ascending.
            if (sortDescValue.equals(sortDesc)) {
                sortDirection = Direction.DESC;
            }
            sort = new Sort(sortDirection, sortKey);
        }
        return new Pagination(currentNum, countNum, sort);
    }

    /**
     * Uses the same defaults as the map version: page 1, 20 rows, and a Sort only when sortKey is
     * non-empty.
     */
    public Pagination getPagination(PaginationParam requestParam) {

        int currentNum = 1;
        if (requestParam.getCurrent() != null) {
            currentNum = requestParam.getCurrent();
        }
        int countNum = 20;
        if (requestParam.getCount() != null) {
            countNum = requestParam.getCount();
        }

        Sort sort = null;
        String sortKey = requestParam.getSortKey();
        if (!StringUtils.isEmpty(sortKey)) {
            Direction sortDirection = Direction.ASC;
            boolean sortDesc = requestParam.isSortDesc();
            if (sortDesc) {
                sortDirection = Direction.DESC;
            }
            sort = new Sort(sortDirection, sortKey);
        }
        return new Pagination(currentNum, countNum, sort);
    }

    public String getRandomId() {
        // Removing the hyphens leaves 32 hexadecimal characters.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

}
