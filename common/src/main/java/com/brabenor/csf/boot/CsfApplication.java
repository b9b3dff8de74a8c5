/*
 * Starts the Spring Boot application with the CSF module enabled, and registers an SMS API that
 * records messages. On each context refresh it seeds base data, then reloads the menu caches and
 * the URL permission definitions from the seeded tables.
 */
package com.brabenor.csf.boot;

import com.brabenor.csf.common.api.CsfApiImpl;
import com.brabenor.csf.common.autoconfigure.annotations.EnableCsfModule;
import com.brabenor.csf.common.service.MenuService;
import com.brabenor.csf.core.security.SecurityMetadataSourceService;
import com.brabenor.csf.stubs.sms.RecordingSmsApi;
import com.brabenor.csf.utils.api.sms.CsfSmsApi;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;

/**
 * 程序入口：启用CSF平台，容器刷新后、端口打开前初始化基础数据（admin用户、角色、权限和系统菜单）
 */
@SpringBootApplication
@EnableCsfModule
public class CsfApplication {

    public static void main(String[] args) {
        SpringApplication.run(CsfApplication.class, args);
    }

    /**
     * 短信网关的替身，只记录发送的短信
     */
    @Bean
    public CsfSmsApi csfSmsApi() {
        // Code that sends SMS through the CsfSmsApi bean has each message recorded here.
        return new RecordingSmsApi();
    }

    @EventListener(ContextRefreshedEvent.class)
    public void initData(ContextRefreshedEvent event) {
        new CsfApiImpl().initData();
        // The menu caches and the URL permissions were loaded at startup, before the menus above
        // existed.
        ApplicationContext context = event.getApplicationContext();
        MenuService menuService = context.getBean(MenuService.class);
        menuService.reloadAllMenuCode();
        menuService.reloadPublicMenus();
        context.getBean(SecurityMetadataSourceService.class).loadResourceDefine();
    }
}
