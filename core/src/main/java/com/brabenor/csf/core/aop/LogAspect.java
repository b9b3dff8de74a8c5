/*
 * Runs after every call to a method annotated with LogAnnotation, whether the call returns or
 * throws. It builds a BsCommonLog from the current user and the annotation's attributes.
 * getLogPoint finds those attributes by reflection and hands them over in a small string map keyed
 * by the constants below. The entry is saved only when its log type matches the configured record
 * pattern, and a debug line is written either way.
 */
package com.brabenor.csf.core.aop;

import com.brabenor.csf.core.context.UserContext;
import com.brabenor.csf.core.security.CsfSecurityProperties;
import com.brabenor.csf.core.security.SecurityUser;
import com.brabenor.csf.core.support.RegexMutliMatcher;
import com.brabenor.csf.data.entity.BsCommonLog;
import com.brabenor.csf.data.repo.BsCommonLogRepository;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 方法级日志的切面.
 *
 * 此切面的pointCutMethod()方法匹配标注了"@LogAnnotation"的方法,并在方法执行后切入记录日志操作.
 */
@Aspect
@Component
public class LogAspect {
    /**
     * Map keys shared by getLogPoint, which fills the map, and recordLog, which reads it.
     */
    private static final String LOG_TYPE = "type";
    private static final String LOG_MODULE = "module";
    private static final String LOG_OPERATE = "operate";
    private static final String LOG_ACCESSURL = "accessUrl";
    private static final String LOG_DESCRIPTION = "description";
    private static final Logger logger = LoggerFactory.getLogger(LogAspect.class);

    @Autowired
    private CsfSecurityProperties csfSecurityProperties;
    @Autowired
    private BsCommonLogRepository bsCommonLogRepository;

    /**
     * 此处的切点是注解的方式，也可以用包名的方式达到相同的效果 <code>'execution(* com.xyz.demo.service.*.*(..))'</code>
     */
    @Pointcut("@annotation(com.brabenor.csf.core.aop.LogAnnotation)")
    private void pointCutMethod() {
    }

    /**
     * 记录日志方法
     * @param joinPoint 切点
     */
    @After(value = "pointCutMethod()")
    public void recordLog(JoinPoint joinPoint) {
        // Any exception, including one from reading the current user, is printed and swallowed
        // here, so logging adds no error of its own to the advised call.
        try {
            SecurityUser user = UserContext.getCurrentUser();
            Map<String, String> logPoint = getLogPoint(joinPoint);
            BsCommonLog log = new BsCommonLog();
            log.setId(UUID.randomUUID().toString().replaceAll("-", ""));
            log.setUserCode(user.getUsername());
            log.setLogTime(new Date());
            // The same logType is also tested below to decide whether the entry is stored.
            String logType = logPoint.get(LOG_TYPE);
            log.setLogType(logType);
            log.setMenuCode(logPoint.get(LOG_MODULE));
            log.setOperateModule(logPoint.get(LOG_OPERATE));
            // accessUrl is filled from the annotation's targetType attribute.
            log.setAccessUrl(logPoint.get(LOG_ACCESSURL));
            log.setNote(logPoint.get(LOG_DESCRIPTION));
            log.setClientIp(user.getIp());
            // 根据日志类型判断是否需要插入到表（是否为需要记录的日志类型）
            if (RegexMutliMatcher.regexMultiMatch(logType, csfSecurityProperties.getRecordLogPattern())) {
                bsCommonLogRepository.save(log);
            }
            // Written whether or not the entry was saved.
            logger.debug("CSF LogAspect recordLog:" + "-----" + log);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Matches by method name among the public methods of the target's runtime class, so a
     * non-public annotated method is never found. Unannotated overloads are skipped. If several
     * annotated overloads share the name, the last one in getMethods order overwrites the earlier
     * ones. If none matches, the map stays empty and every log field is set to null.
     */
    private Map<String, String> getLogPoint(JoinPoint joinPoint) throws ClassNotFoundException {
        Map<String, String> logMap = new HashMap<String, String>(5);
        String methodName = joinPoint.getSignature().getName();
        String targetName = joinPoint.getTarget().getClass().getName();

        // Loads the class by name again, which is why ClassNotFoundException is declared.
        Class<?> targetClass = Class.forName(targetName);
        Method[] methods = targetClass.getMethods();
        for (Method method : methods) {
            // 比较方法名
            if (method.getName().equals(methodName)) {
                // 获取标注类，未标注的同名重载方法跳过
                LogAnnotation logAnnotation = method.getAnnotation(LogAnnotation.class);
                if (logAnnotation == null) {
                    continue;
                }
                logMap.put(LOG_TYPE, logAnnotation.logType());
                logMap.put(LOG_MODULE, logAnnotation.module());
                logMap.put(LOG_OPERATE, logAnnotation.operate());
                logMap.put(LOG_ACCESSURL, logAnnotation.targetType());
                logMap.put(LOG_DESCRIPTION, logAnnotation.descript());
            }
        }
        return logMap;
    }
}
