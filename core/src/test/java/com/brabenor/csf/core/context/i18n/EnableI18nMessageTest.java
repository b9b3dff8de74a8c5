/*
 * Starts a minimal annotation context whose configuration class carries @EnableI18nMessage for the
 * App model and imports CsfMessageSource. It then checks messages resolved for two locales,
 * argument substitution, and the raw properties held in the static bundle cache.
 */
package com.brabenor.csf.core.context.i18n;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.junit.Test;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * A host class carrying @EnableI18nMessage gets its model's bundles (test resources i18n/app_*.properties)
 * loaded, cached and resolved by the platform's MessageSource bean.
 */
public class EnableI18nMessageTest {

    /**
     * The annotation value is written App, while the cache lookup below uses app, so the test
     * expects the model key to be stored in lower case.
     */
    @Configuration
    @EnableI18nMessage("App")
    @Import(CsfMessageSource.class)
    static class Host {
    }

    @Test
    public void hostModelBundlesAreLoaded() {
        // try-with-resources closes the context after the assertions, including when one of them
        // fails.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Host.class)) {
            // Fetched by the bean name messageSource, the name Spring's context uses for its
            // message source.
            MessageSource messageSource = context.getBean("messageSource", MessageSource.class);
            assertEquals("应用标题", messageSource.getMessage("app.title", null, Locale.CHINA));
            assertEquals("App title", messageSource.getMessage("app.title", null, Locale.US));
            // The Object[] fills the message's placeholder, giving Hello csf.
            assertEquals("Hello csf", messageSource.getMessage("app.hello", new Object[]{"csf"}, Locale.US));

            Map<Locale, ResourceBundle> bundles = CsfMessageSource.getCachedResourceBundles().get("app");
            // Casts the cached US bundle to the platform's property bundle to read its raw map,
            // which shows that the loaded values were cached per model and locale.
            Map<String, Object> properties = ((CsfMessageBundle.PropertyMessageResourceBundle) bundles.get(Locale.US)).properties();
            assertEquals("App title", properties.get("app.title"));
        }
    }
}
