package com.talbero.framework.ulc.server.application.controller;

import org.springframework.beans.factory.config.BeanPostProcessor;

/**
 * Stand-in for the host framework: at start, as the context makes each bean, registers every command provider among
 * them (IUiEntityCommandProvider) with the desktop command registry.
 */
public class UiEntityCommandProviderRegistrar implements BeanPostProcessor {
    public Object postProcessBeforeInitialization(Object inBean, String inBeanName) {
        return inBean;
    }

    public Object postProcessAfterInitialization(Object inBean, String inBeanName) {
        if (inBean instanceof IUiEntityCommandProvider) {
            ((IUiEntityCommandProvider) inBean).register(ControllerHelper.getUiEntityCommandRegistry());
        }
        return inBean;
    }
}
