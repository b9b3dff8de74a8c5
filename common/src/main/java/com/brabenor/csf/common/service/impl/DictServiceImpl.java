/*
 * Creates, reads, updates and deletes dictionary entries, and keeps a static cache that groups
 * every entry by classType. Each add, edit or delete reloads the whole cache from the database,
 * and the root context's refresh loads it first. Paging and class-type lookups query the database
 * through ByDictSpecification instead of the cache.
 */
package com.brabenor.csf.common.service.impl;

import com.brabenor.csf.common.service.DictService;
import com.brabenor.csf.core.CsfBaseServiceImpl;
import com.brabenor.csf.data.entity.BsCommonDict;
import com.brabenor.csf.data.repo.BsCommonDictRepository;
import com.brabenor.csf.data.support.ByDictSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class DictServiceImpl extends CsfBaseServiceImpl implements DictService, ApplicationListener<ApplicationEvent> {

    /**
     * 缓存的所有Map信息
     */
    private static volatile Map<String, List<BsCommonDict>> ALL_MAP_DICT_CACHE = new ConcurrentHashMap<>();

    @Autowired
    private BsCommonDictRepository dictRepository;

    @Override
    public Page<BsCommonDict> getPageList(Map<String, Object> params) {
        Specification<BsCommonDict> specification = new ByDictSpecification(params);
        return dictRepository.findAll(specification, getPagination(params));
    }

    @Override
    public boolean isDictExist(BsCommonDict dict) {
        BsCommonDict temp = dictRepository.findByClassTypeAndDictCode(dict.getClassType(), dict.getDictCode());
        // Another row with the same classType and dictCode counts as a clash; the row with the
        // same id is the entry being edited and does not. A new entry with a null id therefore
        // clashes with any match.
        return temp != null && !temp.getId().equals(dict.getId());
    }

    @Override
    public void addDict(BsCommonDict dict) {
        // An id is generated only when missing, so an id supplied by the caller is kept.
        if (dict.getId() == null) {
            dict.setId(UUID.randomUUID().toString().replace("-", ""));
        }
        dictRepository.save(dict);
        reloadCache();
    }

    @Override
    public void editDict(BsCommonDict dict) {
        dictRepository.save(dict);
        reloadCache();
    }

    @Override
    public void deleteByIds(String ids) {
        if (StringUtils.isEmpty(ids)) {
            return;
        }
        // A null or empty string does nothing. "a,b" deletes ids a and b; no trimming is done, so
        // "a, b" passes " b".
        dictRepository.deleteByIdIn(Arrays.asList(ids.split(",")));
        reloadCache();
    }

    @Override
    public BsCommonDict getDictById(String dictId) {
        return dictRepository.findOne(dictId);
    }

    @Override
    public List<BsCommonDict> getAllDicts() {

        // Reads the database, not the cache.
        return dictRepository.findAll();
    }

    @Override
    public Map<String, List<BsCommonDict>> getAllDictMap() {
        // Returns the current cache map, not a copy. A reload swaps in a new map.
        return ALL_MAP_DICT_CACHE;
    }

    @Override
    public List<BsCommonDict> getDictsByClassType(String classType, String sortField, Boolean isDesc) {
        Map<String, Object> params = new HashMap<>();
        params.put("classType", classType);
        Specification<BsCommonDict> specification = new ByDictSpecification(params);

        // A null isDesc sorts descending, the same as true. sortField must name a property of the
        // entity.
        Sort.Direction direction = isDesc == null || isDesc ? Sort.Direction.DESC : Sort.Direction.ASC;
        Sort sort = new Sort(direction, sortField);
        return dictRepository.findAll(specification, sort);
    }

    /**
     * A new map is filled aside and then swapped in, so readers see the old map or the new one,
     * never an empty or partly filled one.
     */
    private void reloadCache() {
        Map<String, List<BsCommonDict>> cache = new ConcurrentHashMap<>();
        List<BsCommonDict> list = getAllDicts();
        for (BsCommonDict dict : list) {
            // Within each class type, entries keep the order that findAll returned.
            List<BsCommonDict> classTypeList = cache.computeIfAbsent(dict.getClassType(), k -> new ArrayList<>());
            classTypeList.add(dict);
        }
        ALL_MAP_DICT_CACHE = cache;
    }

    @Override
    public void onApplicationEvent(ApplicationEvent event) {
        if (event instanceof ContextRefreshedEvent) {
            // 初始化加载缓存
            if (((ContextRefreshedEvent) event).getApplicationContext().getParent() == null) {
                this.reloadCache();
            }
        }
    }
}
