/*
 * Spring hands the ApplicationContext to setApplicationContext, which keeps it in a static field.
 * Code outside the container can then look up beans by name or by type through static methods.
 */
package com.brabenor.csf.core.context;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Spring上下文持有者, 供非Spring管理的类取得Bean。
 * <p>
 * 由CsfCoreConfiguration创建, 在其初始化时即已可用。
 */
public class SpringContext implements ApplicationContextAware {

    /**
     * Static, so a context set later replaces this one.
     */
    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        SpringContext.applicationContext = context;
    }

    /**
     * 按名称取得Bean
     */
    public static Object getBean(String name) {
        // Unlike the typed lookup, this throws: NullPointerException before the context is set,
        // and Spring's exception for an unknown name.
        return applicationContext.getBean(name);
    }

    /**
     * 按类型取得Bean, 上下文未就绪或没有该类型的Bean时返回null
     */
    public static <T> T getBean(Class<T> clazz) {
        if (applicationContext == null) {
            return null;
        }
        try {
            return applicationContext.getBean(clazz);
        } catch (BeansException e) {
            return null;
        }
    }
}
