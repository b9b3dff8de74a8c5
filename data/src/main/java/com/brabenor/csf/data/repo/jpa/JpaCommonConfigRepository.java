package com.brabenor.csf.data.repo.jpa;

import com.brabenor.csf.data.entity.BsCommonConfig;
import com.brabenor.csf.data.repo.BsCommonConfigRepository;

import java.util.List;

import org.springframework.context.annotation.Profile;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

/**
 * @description: 系统配置
 **/
@Profile({"mysql","h2","oracle","sqlite","hsql"})
public interface JpaCommonConfigRepository extends BsCommonConfigRepository {

    @Override
    List<BsCommonConfig> findAll();


    @Override
    Page<BsCommonConfig> findAll(Specification<BsCommonConfig> specification, Pageable pageable);


    // Derived query on confCode. It returns null when nothing matches and throws if more than one
    // row shares the code.
    @Override
    BsCommonConfig findByConfCode(String code);


    @Override
    List<BsCommonConfig> findByConfCodeIn(List<String> codeList);


    @Override
    void deleteByConfCodeIn(List<String> codeList);


    // JPQL bulk update on entity fields, so it needs @Modifying and a transaction. It skips the
    // persistence context, so BsCommonConfig instances already loaded keep the old confValue.
    @Override
    @Modifying
    @Transactional
    @Query(value = "update BsCommonConfig set confValue=?1 where confCode = ?2")
    void updateConfigByCode(String confValue,String confCode);
}
