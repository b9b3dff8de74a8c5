/*
 * Returns the translated messages for a named module as a JSON object, read from the bundles
 * cached by CsfMessageSource for the current request's locale. parseModel maps the name. A name
 * from the inner CommonModel enum uses the COMMON bundle, and only its keys under that name's
 * prefix are kept. A name matching a ModelEnum constant returns that whole bundle. Any other name
 * yields ANONYMOUS and an empty object.
 */
package com.brabenor.csf.common.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.common.service.I18nService;
import com.brabenor.csf.core.context.i18n.CsfMessageBundle;
import com.brabenor.csf.core.context.i18n.CsfMessageSource;
import com.brabenor.csf.core.support.ModelEnum;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class CommonI18nServiceImpl implements I18nService {

    /**
     * Each constant's name, upper-cased, equals the constant's own name; parseModel relies on this
     * when it calls valueOf on modelName.toUpperCase().
     */
    protected enum CommonModel {
        SYSTEM("system"), LOGIN("login"), COM("com"), BS("bs"), PANLE("panle"), AUTH("auth");
        String name;

        CommonModel(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    @Override
    public JSONObject getMessages(String modelName) {
        JSONObject json = new JSONObject();
        ModelEnum model = parseModel(modelName);
        if (model.equals(ModelEnum.ANONYMOUS)) {
            return json;
        }
        Locale locale = LocaleContextHolder.getLocale();
        // The bundles are looked up first by module name and then by the exact request locale.
        Map<Locale, ResourceBundle> localeMap = CsfMessageSource.getCachedResourceBundles().get(model.getName());
        CsfMessageBundle.PropertyMessageResourceBundle bundle = (CsfMessageBundle.PropertyMessageResourceBundle) localeMap.get(locale);
        Map<String, Object> messages = bundle.properties();
        if (model.equals(ModelEnum.COMMON)) {
            // Each prefix is a regular expression, so "system.*" matches any key that starts with
            // "system": both "system.title" and "systemTitle".
            String systemPrefix = "system.*",loginPrefix = "login.*",comPrefix = "com.*",authPrefix = "auth.*",modelSuffix = ".*";
            Map<String, Object> systemMap = new HashMap<>();
            messages.forEach((k, v) -> {
                if (k.matches(systemPrefix)) {
                    systemMap.put(k, v);
                }
                // For "bs", every key outside the login, com, auth and system prefixes is
                // returned. For any other common name, the keys starting with that name are
                // returned.
                if (modelName.equals(CommonModel.BS.getName())) {
                    if (!(k.matches(loginPrefix) || k.matches(comPrefix) || k.matches(authPrefix)|| k.matches(systemPrefix))) {
                        json.put(k, v);
                    }
                } else {
                    if (k.matches(modelName + modelSuffix)) {
                        json.put(k, v);
                    }
                }
            });
            // Application-specific system entries override bundle keys of the same name in
            // systemMap.
            Map<String, Object> appSystem = CsfMessageSource.getAppSystem(locale);
            if (appSystem != null) {
                systemMap.putAll(appSystem);
            }
            // Only login and com responses get the system keys merged in; a "system" request
            // already got them through the prefix match above.
            if (modelName.equals(CommonModel.LOGIN.getName()) || modelName.equals(CommonModel.COM.getName())) {
                json.putAll(systemMap);
            }
        } else {
            json.putAll(messages);
        }
        return json;
    }

    private ModelEnum parseModel(String modelName) {
        ModelEnum model = ModelEnum.COMMON;
        // modelName must not be null. The upper-casing uses the JVM's default locale.
        String upper = modelName.toUpperCase();
        try {
            // Only whether valueOf succeeds matters: on success, model stays COMMON.
            CommonModel.valueOf(upper);

        } catch (Exception e) {
            try {
                // A name matching neither enum leaves model as ANONYMOUS.
                model = ModelEnum.valueOf(upper);
            } catch (IllegalArgumentException e1) {
                model = ModelEnum.ANONYMOUS;
            }
        }
        return model;
    }
}
