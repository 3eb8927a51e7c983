package com.talbero.framework.ulc.server.context;

import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;

/**
 * Stand-in for the host framework: gives the desktop client's request context of the current
 * thread: the thread's request context when it is a desktop one, else one made for the thread.
 */
public class UlcRequestContextFactory {
    private static final UlcRequestContextFactory FACTORY = new UlcRequestContextFactory();
    private static final ThreadLocal<UlcRequestContext> CONTEXT = new ThreadLocal<UlcRequestContext>();

    public static UlcRequestContextFactory getUlcRequestContextFactory() {
        return FACTORY;
    }

    public static UlcRequestContext currentUlcRequestContext() {
        return FACTORY.getUlcRequestContext();
    }

    public UlcRequestContext getUlcRequestContext() {
        RequestContext context = PresentationContextUtils.getRequestContext();
        if (context instanceof UlcRequestContext) {
            return (UlcRequestContext) context;
        }
        if (CONTEXT.get() == null) {
            UlcRequestContext ulcContext = new UlcRequestContext();
            ulcContext.setUserContext(context.getUserContext());
            CONTEXT.set(ulcContext);
        }
        return CONTEXT.get();
    }
}
