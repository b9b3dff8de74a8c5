package com.brabenor.csf.common.service;

import com.brabenor.csf.data.entity.BsCommonDict;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;

/**
 * deleteByIds takes its ids in a single String. getDictsByClassType takes isDesc as a boxed
 * Boolean, so callers are able to pass null.
 */
public interface DictService {


    /**
     * 获取字典列表
     * @param params
     * @return
     */
    Page<BsCommonDict> getPageList(Map<String, Object> params);

    /**
     * 判断相同的字典是否存在
     * @param dict
     * @return
     */
    boolean isDictExist(BsCommonDict dict);

    /**
     * 添加字典
     * @param dict
     */
    void addDict(BsCommonDict dict);

    /**
     * 编辑字典
     * @param dict
     */
    void editDict(BsCommonDict dict);

    /**
     * 根据id删除字典
     * @param ids
     */
    void deleteByIds(String ids);

    /**
     * 根据id获取字典
     * @param id
     * @return
     */
    BsCommonDict getDictById(String id);

    /**
     * 获取所有的字典列表
     * @return
     */
    List<BsCommonDict> getAllDicts();

    /**
     * 查询Map结构的所有字典
     * @return
     */
    Map<String, List<BsCommonDict>> getAllDictMap();

    /**
     * 根据字典类型选择对应的字典
     *
     * @param classType 字典组
     * @param sortField 排序字段
     * @param isDesc 是否降序
     * @return
     */
    List<BsCommonDict> getDictsByClassType(String classType, String sortField, Boolean isDesc);

}
