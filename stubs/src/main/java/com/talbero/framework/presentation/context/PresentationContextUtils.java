package com.talbero.framework.presentation.context;

import java.util.function.Supplier;

/**
 * Stand-in for the host framework: the request context of the current thread. When none was set,
 * a default one (current thread's user context, beans from Roastery) is made.
 */
public class PresentationContextUtils {
    private static final ThreadLocal<RequestContext> CONTEXT = new ThreadLocal<RequestContext>();

    public static RequestContext getRequestContext() {
        RequestContext context = CONTEXT.get();
        if (context == null) {
            context = new StandAloneTestPresentationRequestContext();
            CONTEXT.set(context);
        }
        return context;
    }

    /** Answers the thread's request context (bean "requestContextSupplier", which the host gives the controllers that ask for one). */
    public static class RequestContextSupplier implements Supplier<RequestContext> {
        public RequestContext get() {
            return getRequestContext();
        }
    }

    /** Sets and clears the thread's request context (bean "requestContextManager"). */
    public static class RequestContextManager implements IRequestContextManager {
        public void setContext(RequestContext inContext) {
            CONTEXT.set(inContext);
        }

        public void clearContext() {
            CONTEXT.remove();
        }
    }
}
