/*
 * Holds the CsfCoreProperties given at construction, which CsfCoreConfiguration builds as a bean.
 * The setter can replace the properties later.
 */
package com.brabenor.csf.core.context;

import com.brabenor.csf.core.context.config.CsfCoreProperties;

/**
 * 应用程序上下文
 */
public class AppContext {
    private CsfCoreProperties coreProperties;

    public AppContext(CsfCoreProperties csfCoreProperties) {
        this.initCoreProperties(csfCoreProperties);
    }

    private void initCoreProperties(CsfCoreProperties csfCoreProperties) {
        this.coreProperties = csfCoreProperties;

    }

    public CsfCoreProperties getCoreProperties() {
        return coreProperties;
    }

    public void setCoreProperties(CsfCoreProperties coreProperties) {
        this.coreProperties = coreProperties;
    }

}
