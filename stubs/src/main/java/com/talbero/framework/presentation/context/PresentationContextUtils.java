package com.talbero.framework.presentation.context;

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
