/*
 * Sets up Spring Security for the web application, reading URLs, patterns, session limits and the
 * encoder cost from CsfSecurityProperties. Requests on ignored paths skip the filter chain
 * entirely. All other requests pass the header and permission filters, and the login filter
 * defined here takes the place of the default form-login filter. Authentication asks the providers
 * from radiusAuthenticationProvider and ldapAuthenticationProvider first, then the local user
 * details service with BCrypt. The class also exposes the captcha image generator, a session
 * registry, a session listener and the verification code strategy as beans. The built-in path
 * lists are merged with the configured ones before they are applied.
 */
package com.brabenor.csf.core.security;

import com.brabenor.csf.core.security.filter.SecurityHeaderFilter;
import com.brabenor.csf.core.security.filter.SecurityPermissionFilter;
import com.brabenor.csf.core.security.filter.SecurityUserPwdAuthenticationFilter;
import com.brabenor.csf.core.security.handler.LoginFailureHandler;
import com.brabenor.csf.core.security.handler.LoginSuccessHandler;
import com.brabenor.csf.core.security.session.CsfSessionListener;
import com.brabenor.csf.core.security.support.LdapAuthenticationProvider;
import com.brabenor.csf.core.security.support.RadiusAuthenticationProvider;
import com.brabenor.csf.core.security.verification.VerificationCode;
import com.brabenor.csf.core.security.verification.VerificationCodeBuilder;
import com.google.code.kaptcha.impl.DefaultKaptcha;
import com.google.code.kaptcha.util.Config;

import java.util.Arrays;
import java.util.EventListener;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.boot.web.servlet.ServletListenerRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.builders.WebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.core.session.SessionRegistryImpl;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.access.intercept.FilterSecurityInterceptor;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;

/**
 * @comments 安全配置
 */
@Order(1)
@Configuration
@ComponentScan(basePackages = {"com.brabenor.csf.core.security", "com.brabenor.csf.core.security.filter", "com.brabenor.csf.core.security.evaluator","com.brabenor.csf.core.security.verification"})
@ServletComponentScan(basePackageClasses = SecurityHeaderFilter.class)
@EnableConfigurationProperties({ CsfSecurityProperties.class })
public class CsfSecurityConfiguration extends WebSecurityConfigurerAdapter{
	
	private static final Logger logger = LoggerFactory.getLogger(CsfSecurityConfiguration.class);

	@Autowired
	private CsfSecurityProperties csfSecurityProperties;
	
	@Autowired
	private SecurityPermissionFilter securityPermissionFilter;

	// The local user lookup, registered last in configure(AuthenticationManagerBuilder) so it is
	// tried only after both custom providers.
	@Autowired
	private SecurityUserDetailsImpl securityUserDetailsService;
	
	/**
	 * @comments 配置拦截器之前或之外的一些策略,通常是静态文件拦截策略.
	 */
	@Override
	public void configure(WebSecurity webSecurity) throws Exception {
		// Built-in patterns come first, then the configured ones, with duplicates dropped; when no
		// patterns are configured, only the two defaults apply.
		String[] ignoreUrlPatterns = addExtraStringArray(DEFAULT_IGNOREURL_PATTERNS, csfSecurityProperties.getIgnoreUrlPatterns());
		//设置忽略过滤策略
		for(String pattern : ignoreUrlPatterns) {
			// Ignored paths bypass the whole security filter chain, so no authentication, session
			// or permission filter sees them; this differs from the permitAll list below, which
			// still runs through the filters.
			webSecurity.ignoring().antMatchers(pattern);
		}
		logger.debug("WebSecurity configure IgnoreUrlPatterns : " + Arrays.toString(ignoreUrlPatterns));
	}

	/**
	 * @comments 拦截方式配置,url路径匹配，表单，登出等设置
	 */
	@Override
	protected void configure(HttpSecurity http) throws Exception {
		//设置iframe可以被嵌套
		http.headers().frameOptions().disable();
		
		//添加权限判断Filter
		http.addFilterBefore(securityPermissionFilter, FilterSecurityInterceptor.class);
		
		//设置表单登录过滤器,替换默认表单登录过滤器
		http.addFilterAt(usernamePasswordAuthenticationFilter(loginFailureHandler(), loginSuccessHandler()), UsernamePasswordAuthenticationFilter.class);
						
		//配置失效URL
		http.sessionManagement().invalidSessionUrl(csfSecurityProperties.getInvalidSessionUrl());
		// The invalid-session redirect is always set; its default in CsfSecurityProperties is the
		// same path as the login page.
		logger.debug("WebSecurity configure invalidSessionUrl : " + csfSecurityProperties.getInvalidSessionUrl());

		//设置最大session数,不大于0时表示不限制
		if(csfSecurityProperties.getMaximumSessions() > 0) {
			// The property defaults to 0, so no concurrency control is installed unless it is
			// configured.
			http.sessionManagement().maximumSessions(csfSecurityProperties.getMaximumSessions());
			logger.debug("WebSecurity configure MaximumSessions : " + csfSecurityProperties.getMaximumSessions());
		}
		
		//路径配置权限
		String[] permitAllPatterns = addExtraStringArray(DEFAULT_PERMITALL_PATTERNS, csfSecurityProperties.getPermitAllPatterns());
		// The permitAll matchers must be registered before anyRequest(), because anyRequest() has
		// to come last; any path not in the merged list needs an authenticated user.
		http.authorizeRequests().antMatchers(permitAllPatterns).permitAll().anyRequest().authenticated();
		
		//登录参数设置
		http.formLogin()
				.loginPage(csfSecurityProperties.getLoginUrl())
				.defaultSuccessUrl(csfSecurityProperties.getSuccessUrl())
				.successHandler(loginSuccessHandler())
				.failureHandler(loginFailureHandler());
		
		//注销
		http.logout()
				.logoutUrl(csfSecurityProperties.getLogoutUrl())
				.logoutSuccessUrl(csfSecurityProperties.getLogoutSuccessUrl())
				.invalidateHttpSession(true)
				.clearAuthentication(true)
				.deleteCookies("JSESSIONID");	
		
		// Logged after the whole setup so the final merged pattern list is shown.
		logger.debug("WebSecurity configure permitAllPatterns : " + Arrays.toString(permitAllPatterns));
		logger.debug("WebSecurity configure LoginUrl : " + csfSecurityProperties.getLoginUrl());
		logger.debug("WebSecurity configure LogoutUrl : " + csfSecurityProperties.getLogoutUrl());
		logger.debug("WebSecurity configure LogoutSuccessUrl : " + csfSecurityProperties.getLogoutSuccessUrl());
		logger.debug("WebSecurity configure SuccessUrl : " + csfSecurityProperties.getSuccessUrl());
		logger.debug("WebSecurity configure FailureUrl : " + csfSecurityProperties.getFailureUrl());
	}
	
	/**
	 * @comments 配置认证管理策略
	 */
	@Override
	public void configure(AuthenticationManagerBuilder auth) throws Exception {
		//自定义认证实现放在系统内用户认证之前
		auth.authenticationProvider(radiusAuthenticationProvider());
		// Providers are consulted in registration order, so the RADIUS provider, then the LDAP
		// provider, then the local user details service.
		auth.authenticationProvider(ldapAuthenticationProvider());
		// passwordEncoder() is a @Bean method of a @Configuration class, so this call returns the
		// container's single encoder instance.
		auth.userDetailsService(securityUserDetailsService).passwordEncoder(passwordEncoder());
	}
	
	
	/**
	 * @comments 加密方式设置
	 */
	@Bean
	public PasswordEncoder passwordEncoder() {
		logger.debug("WebSecurity configure PasswordEncoderStrength : " + csfSecurityProperties.getPasswordEncoderStrength());
		// Strength is the BCrypt log2 cost: the default 7 means 2^7 = 128 key-expansion rounds per
		// hash, and BCryptPasswordEncoder rejects values outside 4 to 31.
		return new BCryptPasswordEncoder(csfSecurityProperties.getPasswordEncoderStrength());
	}
	
	/**
	 * @comments 权限认证成功后的操作
	 */
	@Bean
	public LoginSuccessHandler loginSuccessHandler() {
		// Called from configure(HttpSecurity) in two places; because of the configuration proxy,
		// both the form login and the custom filter receive this same bean.
		return new LoginSuccessHandler();
	}
	
	/**
	 * @comments 权限认证失败后的操作
	 */
	@Bean
	public LoginFailureHandler loginFailureHandler() {
		// Failed logins are sent to the configured failure URL, which defaults to "/login?error".
		return new LoginFailureHandler(csfSecurityProperties.getFailureUrl());
	}

	/** 默认忽略的路径 */
	private static final String[] DEFAULT_IGNOREURL_PATTERNS = {"/druid/**", "/v2/api-docs/**"};
	
	/** 默认允许所有的路径 */
	private static final String[] DEFAULT_PERMITALL_PATTERNS = {"/login", "/druid", "/docs.html", "/getStaticSource","/webjars/**","/i18n/**","/activation/**","/verificationCode"};

	
	private String[] addExtraStringArray(String[] srcParams, String[] configParams) {
		Set<String> strings = new LinkedHashSet<>();
		Arrays.asList(srcParams).stream().forEach(param -> {
			strings.add(param);
		});
		if (configParams != null) {
			Arrays.asList(configParams).stream().forEach(param -> {
				strings.add(param);
			});
		}
		return strings.toArray(new String[strings.size()]);
	}

	/** google验证码配置
	 * 
	 * @return */
	@Bean
	public DefaultKaptcha defaultKaptcha() {
		// The captcha settings are fixed in code: four characters per image, a 110 by 40 pixel
		// image, and a session attribute name set through kaptcha.session.key.
		Properties properties = new Properties();
		properties.setProperty("kaptcha.border", "yes");
		properties.setProperty("kaptcha.border.color", "105,179,90");
		properties.setProperty("kaptcha.textproducer.font.color", "blue");
		properties.setProperty("kaptcha.textproducer.font.size", "30");
		properties.setProperty("kaptcha.textproducer.char.length", "4");
		properties.setProperty("kaptcha.textproducer.font.names", "微软雅黑");
		properties.setProperty("kaptcha.image.width", "110");
		properties.setProperty("kaptcha.image.height", "40");
		properties.setProperty("kaptcha.session.key", "checkcode");
		
		Config config = new Config(properties);
		DefaultKaptcha defaultKaptcha = new DefaultKaptcha();
		defaultKaptcha.setConfig(config);
		return defaultKaptcha;
	}
	
	/**
	 * 自定义登录过滤器
	 * @param loginFailureHandler
	 * @param loginSuccessHandler
	 * @return
	 * @throws Exception
	 */
	@Bean
	public UsernamePasswordAuthenticationFilter usernamePasswordAuthenticationFilter(
			AuthenticationFailureHandler loginFailureHandler, AuthenticationSuccessHandler  loginSuccessHandler) throws Exception {

		UsernamePasswordAuthenticationFilter filter = new SecurityUserPwdAuthenticationFilter();
		// With postOnly set, a login attempt by any other method fails with an
		// AuthenticationServiceException.
		filter.setPostOnly(true);
		// authenticationManager() builds the manager from configure(AuthenticationManagerBuilder),
		// so this filter uses the same provider chain.
		filter.setAuthenticationManager(authenticationManager());
		// The processing path is fixed to POST "/login" and does not follow the loginUrl property.
		filter.setRequiresAuthenticationRequestMatcher(new AntPathRequestMatcher("/login","POST")); 	
		//处理自定义逻辑
		filter.setAuthenticationFailureHandler(loginFailureHandler);
		filter.setAuthenticationSuccessHandler(loginSuccessHandler);
		
		return filter;
	}
	
	/**
	 * 自定义Session管理
	 * @return {@link SessionRegistry}
	 */
	@ConditionalOnMissingBean
	@Bean
	public SessionRegistry sessionRegistry(){
		// @ConditionalOnMissingBean lets a SessionRegistry bean defined elsewhere take this one's
		// place.
		return new SessionRegistryImpl();
	}
	
	/**
	 * Session管理监听
	 * @return {@link ServletListenerRegistrationBean}
	 */
	@Bean
	public ServletListenerRegistrationBean<EventListener> servletListenerRegistrationBean() {
		ServletListenerRegistrationBean<EventListener> servletListenerRegistrationBean = new ServletListenerRegistrationBean<>();
		// The wrapper registers CsfSessionListener with the servlet container so that it receives
		// the container's session events.
		servletListenerRegistrationBean.setListener(new CsfSessionListener());
		return servletListenerRegistrationBean;
	}
	
	/**
	 * @name radius认证登录
	 * @return
	 */
	@Bean
	public AuthenticationProvider radiusAuthenticationProvider() {
		return new RadiusAuthenticationProvider();
	}
	
	/**
	 * @name ldap认证登录
	 * @return
	 */
	@Bean
	public AuthenticationProvider ldapAuthenticationProvider() {
		return new LdapAuthenticationProvider();
	}
	
	/**
	 * 验证码生成
	 * @return
	 */
	@Bean
	public VerificationCode verificationCode() {
		// The strategy is chosen once at startup from checkCodeMode (default NONE), so a change to
		// the mode only takes effect on restart.
		return VerificationCodeBuilder.create().build(csfSecurityProperties.getCheckCodeMode());
	}
}
