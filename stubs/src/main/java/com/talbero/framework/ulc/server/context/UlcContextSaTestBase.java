package com.talbero.framework.ulc.server.context;

import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.test.BaseTestCase;
import com.talbero.framework.util.scope.ScopeCoordinates;

/**
 * Stand-in for the host framework: base of the test suites that need a desktop request context
 * for a user (set on the thread in setUp, cleared in tearDown); the test users of the terminal's
 * scopes come from the argo test base.
 */
public abstract class UlcContextSaTestBase extends BaseTestCase {
    private final BaseArgoTestCase _argoTestCase;
    private UlcRequestContext _requestContext;

    protected UlcContextSaTestBase(String inName) {
        super(inName);
        _argoTestCase = new BaseArgoTestCase(inName);
    }

    protected void setUp() throws Exception {
        super.setUp();
        _requestContext = null;
        getRequestContext();
    }

    protected void tearDown() throws Exception {
        if (shouldClearContext()) {
            new PresentationContextUtils.RequestContextManager().clearContext();
            _requestContext = null;
        }
        super.tearDown();
    }

    protected boolean shouldClearContext() {
        return true;
    }

    /** The user of the request context; the test user at yard 1111 unless overridden. */
    protected UserContext createUserContext() {
        return getTestUserContextAtYrd1111();
    }

    /** The desktop request context of the test, set on the current thread. */
    protected RequestContext getRequestContext() {
        if (_requestContext == null) {
            _requestContext = new UlcRequestContext();
            _requestContext.setUserContext(createUserContext());
            new PresentationContextUtils.RequestContextManager().setContext(_requestContext);
        }
        return _requestContext;
    }

    public UserContext getTestUserContextAtYrd1111() {
        return _argoTestCase.getTestUserContextAtYrd1111();
    }

    public void assertTrueResponseSuccess(BizResponse inResponse) {
        _argoTestCase.assertTrueResponseSuccess(inResponse);
    }

    public void assertTrueResponseSuccess(String inMessage, BizResponse inResponse) {
        _argoTestCase.assertTrueResponseSuccess(inMessage, inResponse);
    }

    public UserContext getAuthenticatedUserContext(String inUserId, String inPassword, ScopeCoordinates inScope) {
        return _argoTestCase.getAuthenticatedUserContext(inUserId, inPassword, inScope);
    }
}
