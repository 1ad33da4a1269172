/*
 * Starts the Spring Boot application with JDBC DataSource auto-configuration excluded and async
 * method execution enabled, and adds two beans. One is a RequestContextListener. The other is an
 * MCFactory client built from the client user id, host and port held in ApolloSetting, with the
 * shared ApolloResultListener instance registered on it before Spring receives the bean. Any
 * failure while building that client is rethrown as RRException, so the application context fails
 * to start.
 */
package com.calnelor.rtmart;

import com.calnelor.apollo.client.netty.MCFactory;
import com.calnelor.rtmart.exception.RRException;
import com.calnelor.rtmart.listener.ApolloResultListener;
import com.calnelor.rtmart.paramSetting.ApolloSetting;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.web.context.request.RequestContextListener;

/**
 * 启动类
 */
@EnableAsync
@SpringBootApplication(exclude = {DataSourceAutoConfiguration.class})
public class RtmartApplication {

    // Field-injected, so it is populated before Spring invokes the mcFactory() bean method that
    // reads it.
    @Autowired
    private ApolloSetting apolloSetting;

    public static void main(String[] args) {
        SpringApplication.run(RtmartApplication.class, args);
    }

    @Bean
    public RequestContextListener requestContextListener() {
        return new RequestContextListener();
    }

    @Bean
    public MCFactory mcFactory() {
        MCFactory mcFactory = null;
        try {
            // The listener is registered right after the factory is obtained, so results it
            // delivers reach ApolloResultListener from the start.
            mcFactory = MCFactory.getInstance(apolloSetting.getClientUserId(), apolloSetting.getHost(), apolloSetting.getPort());
            mcFactory.registerListener(ApolloResultListener.getInstance());
        } catch (Exception e) {
            String className = this.getClass().getName();
            // Index 1 of the current thread's stack trace is normally this method's own frame,
            // giving the name "mcFactory" for the message.
            String method = Thread.currentThread().getStackTrace()[1].getMethodName();
            // The class name and method name are joined with no separator, and the original
            // exception is kept as the cause.
            throw new RRException(className + method + ",bean初始化失败,", e);
        }
        return mcFactory;
    }
}
