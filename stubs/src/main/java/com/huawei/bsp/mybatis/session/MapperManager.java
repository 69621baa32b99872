/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * hands out MyBatis mappers of the database named by the caller. It is a Spring bean that holds the
 * session factory of each database by name (property sqlSessionFactories); each mapper comes from a
 * mybatis-spring SqlSessionTemplate, so it joins Spring-managed transactions.
 */
package com.huawei.bsp.mybatis.session;

import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionTemplate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MapperManager {
    private final Map<String, SqlSessionTemplate> templates = new ConcurrentHashMap<>();

    /**
     * Registers the session factory of each database, keyed by database name.
     */
    public void setSqlSessionFactories(Map<String, SqlSessionFactory> sqlSessionFactories) {
        templates.clear();
        sqlSessionFactories.forEach((dbName, factory) -> templates.put(dbName, new SqlSessionTemplate(factory)));
    }

    /**
     * Returns the mapper of the given interface on the named database. A mapper interface that the
     * factory does not know yet is added to its configuration first.
     *
     * @throws IllegalArgumentException when no session factory is registered under dbName
     */
    public <T> T getMapper(Class<T> mapperClass, String dbName) {
        SqlSessionTemplate template = templates.get(dbName);
        if (template == null) {
            throw new IllegalArgumentException("No session factory registered for database " + dbName);
        }
        Configuration configuration = template.getConfiguration();
        if (!configuration.hasMapper(mapperClass)) {
            synchronized (configuration) {
                if (!configuration.hasMapper(mapperClass)) {
                    configuration.addMapper(mapperClass);
                }
            }
        }
        return template.getMapper(mapperClass);
    }
}
