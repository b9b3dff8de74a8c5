/*
 * Reads and deletes BsCommonDict entries for the JPA profiles, grouped by class type and keyed
 * within a type by dict code.
 */
package com.brabenor.csf.data.repo.jpa;

import com.brabenor.csf.data.entity.BsCommonDict;
import com.brabenor.csf.data.repo.BsCommonDictRepository;

import java.util.List;

import org.springframework.context.annotation.Profile;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.transaction.annotation.Transactional;

/**
 * @description: 数据字典
 **/
@Profile({"mysql","h2","oracle","sqlite","hsql"})
public interface JpaCommonDictRepository extends BsCommonDictRepository {
    @Override
    List<BsCommonDict> findAll();


    // Returns every match in one ordered list, unlike the paged variant below.
    @Override
    List<BsCommonDict> findAll(Specification<BsCommonDict> specification,Sort sort);

    @Override
    Page<BsCommonDict> findAll(Specification<BsCommonDict> specification, Pageable pageable);


    @Override
    List<BsCommonDict> findByClassType(String type);

    @Override
    BsCommonDict findByClassTypeAndDictCode(String type,String code);

    // The derived delete loads each match and removes it, which needs the transaction declared
    // here.
    @Override
    @Transactional
    void deleteByIdIn(List<String> ids);
}
