package com.talbero.argo.web;

import com.meterware.httpunit.WebForm;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.web.context.StandAloneTestWebRequestContext;
import junit.framework.AssertionFailedError;

import java.util.Map;

/**
 * Stand-in for the host framework: base of the mobile (JSF) web tests. Their data work goes through _argoTestCase; the
 * stand-in host serves no mobile web pages, so each step on a page fails the test.
 */
public abstract class ArgoJSFWebTestCase extends BaseArgoTestCase {

    protected StandAloneTestWebRequestContext _rc;
    protected final ArgoTestCase _argoTestCase = new ArgoTestCase();

    public ArgoJSFWebTestCase() {
        super(null);
    }

    /** The argo test case the web tests do their data work through, its units of work open to them. */
    public static class ArgoTestCase extends BaseArgoTestCase {

        ArgoTestCase() {
            super("argo");
        }

        public PersistenceTemplate sessionForYard1111() {
            return super.sessionForYard1111();
        }

        public void startHibernateAtYard1111() {
            super.startHibernateAtYard1111();
        }

        public void endHibernate() {
            super.endHibernate();
        }

        public void setSetting(Config inConfig, Object inValue) {
            super.setSetting(inConfig, inValue);
        }

        public Object getSetting(Config inConfig) {
            return super.getSetting(inConfig);
        }
    }

    private static AssertionFailedError noWebPages() {
        return new AssertionFailedError("the stand-in host serves no mobile web pages");
    }

    public String getBaseUrl() {
        throw noWebPages();
    }

    public void loginAsForScope(String inUserId, String inPassword, String inOprId, String inCpxId, String inFcyId, String inYrdId) {
        throw noWebPages();
    }

    public void loginAsForScopeAndProgram(String inUserId, String inPassword, String inOprId, String inCpxId, String inFcyId,
                                          String inYrdId, String inProgram) {
        throw noWebPages();
    }

    public void logOut() {
        throw noWebPages();
    }

    /** The page the test is on. */
    public interface Dialog {
        WebForm getForm();

        String getResponseText();
    }

    public Dialog getDialog() {
        throw noWebPages();
    }

    public boolean jsCanFindButtonWithLabel(String inLabel) {
        throw noWebPages();
    }

    public void jsfSubmitButton(String inFormId, MetafieldId inButton) {
        throw noWebPages();
    }

    public void jsfSubmitButtonWithLabel(String inLabel) {
        throw noWebPages();
    }

    public void jsfSubmitMenuBarButton(MetafieldId inButton) {
        throw noWebPages();
    }

    public void setMetafieldValue(String inFormId, MetafieldId inField, Object inValue) {
        throw noWebPages();
    }

    public void setDynamicMetafieldValue(String inFormId, MetafieldId inListField, MetafieldId inField, String inValue) {
        throw noWebPages();
    }

    public void setMetafieldValuesInVariform(String inFormId, Map<MetafieldId, Object> inValues) {
        throw noWebPages();
    }

    public void setShortcutFieldValue(String inValue) {
        throw noWebPages();
    }

    public String getMetafieldValue(String inFormId, MetafieldId inField) {
        throw noWebPages();
    }

    public MobileLov getMobileLov(MetafieldId inField, String inValue) {
        throw noWebPages();
    }

    public String[] getSelectedValuesinLov(String inFormId, MetafieldId inField) {
        throw noWebPages();
    }

    public void assertMetafieldPresent(String inFormId, MetafieldId inField) {
        throw noWebPages();
    }

    public void assertDynamicMetafieldPresent(String inFormId, MetafieldId inListField, MetafieldId inField) {
        throw noWebPages();
    }

    public void assertMetafieldsValue(String inFormId, MetafieldId inField, String inValue) {
        throw noWebPages();
    }

    public void assertStaticMetafieldsPresent(String inFormId) {
        throw noWebPages();
    }

    public void assertJsfValidation(String inMessage) {
        throw noWebPages();
    }

    public String extractErrorMessage() {
        throw noWebPages();
    }
}
