/*
 * Registers the application's JDBC DataSource bean only when the sqlite profile is active,
 * building it from the driver class, DataSource type, URL and credentials held in the bound
 * SqliteProperties. Spring injects those properties before it calls dataSource(), so the bean
 * always reflects what the configuration supplied.
 */
package com.brabenor.csf.core.data.sqlite;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.jdbc.DataSourceBuilder;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

/**
 * 数据库链接 <br>
 */
@Profile({"sqlite"})
@Configuration
@EnableConfigurationProperties(SqliteProperties.class)
public class SqliteDataSource {

    @Autowired
    private SqliteProperties sqliteProperties;

    /**
     * 数据库数据源
     * @return DataSource
     */
    @Bean
    public DataSource dataSource(){
        // Each builder setting is copied straight from the properties, and build() then creates a
        // DataSource of the configured type.
        DataSourceBuilder dataSourceBuilder = DataSourceBuilder.create();
        dataSourceBuilder.driverClassName(sqliteProperties.getDriverClassName());
        dataSourceBuilder.type(sqliteProperties.getType());
        dataSourceBuilder.url(sqliteProperties.getUrl());
        dataSourceBuilder.username(sqliteProperties.getUsername());
        dataSourceBuilder.password(sqliteProperties.getPassword());
        return dataSourceBuilder.build();
    }
}
