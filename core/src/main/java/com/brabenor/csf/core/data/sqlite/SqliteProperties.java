/*
 * Holds the JDBC settings bound under the spring.datasource prefix: a driver class, an optional
 * pool type, a URL and credentials. Each setting is exposed as a plain getter and setter pair,
 * which is what Spring's property binding uses to fill them.
 */
package com.brabenor.csf.core.data.sqlite;

import javax.sql.DataSource;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * SQLite 数据源属性(sqlite 环境), 与 Spring Boot 数据源同一前缀, 例如:
 * <pre>
 * spring.datasource.driver-class-name=org.sqlite.JDBC
 * spring.datasource.url=jdbc:sqlite:csf.db
 * </pre>
 * type 为空时由 DataSourceBuilder 选用类路径上的连接池。
 */
@ConfigurationProperties(prefix = "spring.datasource")
public class SqliteProperties {

    /**
     * Defaults to the SQLite JDBC driver, so a configuration that sets only the URL still names a
     * driver; a bound value replaces the default.
     */
    private String driverClassName = "org.sqlite.JDBC";

    /**
     * Stays null when no pool class is configured.
     */
    private Class<? extends DataSource> type;

    private String url;

    private String username;

    private String password;

    public String getDriverClassName() {
        return driverClassName;
    }

    public void setDriverClassName(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    public Class<? extends DataSource> getType() {
        return type;
    }

    public void setType(Class<? extends DataSource> type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
