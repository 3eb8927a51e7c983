/*
 * Builds each test scope on demand: the scope getters, the scope-taking context and session
 * helpers and the routing-point getters all call scopes() first, so none needs a prior
 * initializeTestScopes call. The startHibernate methods bind a unit of work to the calling thread,
 * and endHibernate or endTransactionAndSession unbinds it. Settings, startTransaction and the SNX
 * helpers read the thread's user context when one is bound. Without one, they fall back to the
 * system user at global scope, the test user at global scope, and the test user at YRD1111
 * respectively.
 */
package com.talbero.argo.test;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.ArgoBizRolePrivilege;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.security.ArgoSecRole;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.business.snx.IEntityXmlExporter;
import com.talbero.argo.portal.snx.SnxXmlProcessor;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.configuration.BooleanConfig;
import com.talbero.framework.configuration.CodedConfig;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.configuration.LongConfig;
import com.talbero.framework.configuration.StringConfig;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.test.BaseTestCase;
import com.talbero.framework.test.TestFileUtils;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.services.business.api.EventManager;
import com.talbero.security.authorization.IPrivilege;
import com.talbero.security.business.user.SecRole;
import com.talbero.services.business.rules.EventType;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the host framework: base of the argo tests. It keeps the test scopes in the stand-in persistence (operator
 * OPR1; complexes CPX11, CPX12 of OPR1 and CPX21 of OPR2; facilities FCY111..FCY115 and the non-operational FCY11NONOP of
 * CPX11, FCY121, FCY211; yards YRD1111, YRD1112, YRD1121, YRD1131, YRD1141, YRD1211, YRD2111; facility FCY11n at routing
 * point RPn), binds a unit of work with the test user at a scope to the test's thread, and makes test reference data.
 */
public class BaseArgoTestCase extends BaseTestCase {

    protected static final SnxTestCase SNX_TEST_CASE = new SnxTestCase();
    private static final Serializable TEST_USER_GKEY = Long.valueOf(-1L);
    private static final Logger LOGGER = Logger.getLogger(BaseArgoTestCase.class);

    protected final HibernateApi _hibernateApi = HibernateApi.getInstance();
    protected final CrudDelegate _crudDelegate = new CrudDelegate();

    public BaseArgoTestCase(String inName) {
        setName(inName);
    }

    /** Lloyd's numbers for test vessels: seven digits, from a counter that starts at the clock. */
    public static class LloydsIdProvider {
        private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() % 9000000L);

        public String getNextLloydsId() {
            return String.valueOf(1000000L + NEXT.incrementAndGet() % 9000000L);
        }
    }

    // test scopes

    /** Makes the test scopes that do not exist yet. */
    public synchronized void initializeTestScopes() {
        scopes();
    }

    private static synchronized Operator scopes() {
        Operator opr = operator("OPR1");
        Complex cpx11 = complex("CPX11", opr);
        for (int i = 1; i <= 5; i++) {
            Facility fcy = Facility.findOrCreateFacility("FCY11" + i, "FCY11" + i, cpx11, RoutingPoint.findOrCreateRoutingPoint("RP" + i, null));
            Yard.findOrCreateYard("YRD11" + i + "1", fcy);
        }
        Yard.findOrCreateYard("YRD1112", Facility.findFacility("FCY111", cpx11));
        if (Facility.findFacility("FCY11NONOP", cpx11) == null) {
            Facility.findOrCreateFacility("FCY11NONOP", "FCY11NONOP", cpx11, null).setFcyNonOperational(Boolean.TRUE);
        }
        Yard.findOrCreateYard("YRD1211", Facility.findOrCreateFacility("FCY121", "FCY121", complex("CPX12", opr), null));
        Yard.findOrCreateYard("YRD2111", Facility.findOrCreateFacility("FCY211", "FCY211", complex("CPX21", operator("OPR2")), null));
        return opr;
    }

    private static Operator operator(String inId) {
        Operator opr = Operator.findOperator(inId);
        if (opr == null) {
            opr = new Operator();
            opr.setOprId(inId);
            opr.setOprName(inId);
            HibernateApi.getInstance().save(opr);
        }
        return opr;
    }

    private static Complex complex(String inId, Operator inOperator) {
        Complex cpx = Complex.findComplex(inId, inOperator);
        if (cpx == null) {
            cpx = new Complex();
            cpx.setCpxId(inId);
            cpx.setCpxName(inId);
            cpx.setCpxOperator(inOperator);
            HibernateApi.getInstance().save(cpx);
        }
        return cpx;
    }

    /** The scope of the ids, from the operator down; the test scopes are made first. */
    private static ScopeCoordinates scope(String inOprId, String inCpxId, String inFcyId, String inYrdId) {
        scopes();
        return ArgoTestUtil.getScopeCoordinates(inOprId, inCpxId, inFcyId, inYrdId);
    }

    public Operator getOpr1() {
        return scopes();
    }

    public Complex getCpx11() {
        return Complex.findComplex("CPX11", getOpr1());
    }

    private Facility fcy(String inId) {
        return Facility.findFacility(inId, getCpx11());
    }

    public Facility getFcy111() {
        return fcy("FCY111");
    }

    public Facility getFcy112() {
        return fcy("FCY112");
    }

    public Facility getFcy113() {
        return fcy("FCY113");
    }

    public Facility getFcy114() {
        return fcy("FCY114");
    }

    public Facility getFcy115() {
        return fcy("FCY115");
    }

    public Facility getFcy11NonOp() {
        return fcy("FCY11NONOP");
    }

    public Yard getYrd1111() {
        return Yard.findYard("YRD1111", getFcy111());
    }

    public Yard getYrd1112() {
        return Yard.findYard("YRD1112", getFcy111());
    }

    public Yard getYrd1121() {
        return Yard.findYard("YRD1121", getFcy112());
    }

    public Yard getYrd1131() {
        return Yard.findYard("YRD1131", getFcy113());
    }

    public Yard getYrd1141() {
        return Yard.findYard("YRD1141", getFcy114());
    }

    /** Routing point n: that of facility FCY11n (n up to 5). */
    private RoutingPoint rp(int inN) {
        scopes();
        return RoutingPoint.findOrCreateRoutingPoint("RP" + inN, null);
    }

    public RoutingPoint getRoutingPoint1() {
        return rp(1);
    }

    public RoutingPoint getRoutingPoint2() {
        return rp(2);
    }

    public RoutingPoint getRoutingPoint3() {
        return rp(3);
    }

    public RoutingPoint getRoutingPoint4() {
        return rp(4);
    }

    public RoutingPoint getRoutingPoint5() {
        return rp(5);
    }

    public RoutingPoint getRoutingPoint6() {
        return rp(6);
    }

    // user contexts

    private static UserContext testUser(ScopeCoordinates inScope) {
        return UserContextUtils.createUserContext(TEST_USER_GKEY, "test", inScope);
    }

    public UserContext getTestUserContext() {
        return testUser(ScopeCoordinates.GLOBAL_SCOPE);
    }

    public UserContext getTestUserContextAtOpr1() {
        return testUser(scope("OPR1", null, null, null));
    }

    protected UserContext getTestUserContextAtCpx11() {
        return testUser(scope("OPR1", "CPX11", null, null));
    }

    public UserContext getTestUserContextAtFcy111() {
        return testUser(scope("OPR1", "CPX11", "FCY111", null));
    }

    public UserContext getTestUserContextAtFcy112() {
        return testUser(scope("OPR1", "CPX11", "FCY112", null));
    }

    public UserContext getTestUserContextAtFcy113() {
        return testUser(scope("OPR1", "CPX11", "FCY113", null));
    }

    public UserContext getTestUserContextAtFcy114() {
        return testUser(scope("OPR1", "CPX11", "FCY114", null));
    }

    public UserContext getTestUserContextAtFcy115() {
        return testUser(scope("OPR1", "CPX11", "FCY115", null));
    }

    public UserContext getTestUserContextAtYrd1111() {
        return testUser(scope("OPR1", "CPX11", "FCY111", "YRD1111"));
    }

    public UserContext getTestUserContextAtYrd1112() {
        return testUser(scope("OPR1", "CPX11", "FCY111", "YRD1112"));
    }

    public UserContext getTestUserContextAtYrd1121() {
        return testUser(scope("OPR1", "CPX11", "FCY112", "YRD1121"));
    }

    public UserContext getTestUserContextAtYrd1131() {
        return testUser(scope("OPR1", "CPX11", "FCY113", "YRD1131"));
    }

    public UserContext getTestUserContextAtYrd1141() {
        return testUser(scope("OPR1", "CPX11", "FCY114", "YRD1141"));
    }

    public UserContext getAdminUserContextAtYrd1111() {
        return UserContextUtils.createUserContext(TEST_USER_GKEY, "admin", getTestUserContextAtYrd1111().getScopeCoordinate());
    }

    /** The user's context at global scope; the stand-in host keeps no passwords to check. */
    public UserContext getAuthenticatedUserContext(String inUserId, String inPassword) {
        return getAuthenticatedUserContext(inUserId, inPassword, ScopeCoordinates.GLOBAL_SCOPE);
    }

    public UserContext getAuthenticatedUserContext(String inUserId, String inPassword, ScopeCoordinates inScope) {
        return UserContextUtils.createUserContext(TEST_USER_GKEY, inUserId, inScope);
    }

    // units of work

    /** Binds a unit of work in the user's context, with a new message collector, to the thread. */
    public void startHibernateWithUser(UserContext inUserContext) {
        TransactionParms parms = new TransactionParms();
        parms.setUserContext(inUserContext);
        parms.setMessageCollector(MessageCollectorFactory.createMessageCollector());
        parms.bind();
    }

    public void startHibernate() {
        startHibernateWithUser(getTestUserContext());
    }

    public void startHibernateWithGlobalUser() {
        startHibernateWithUser(getTestUserContext());
    }

    protected void startHibernateAtCpx11() {
        startHibernateWithUser(getTestUserContextAtCpx11());
    }

    public void startHibernateAtCpx21() {
        startHibernateWithUser(testUser(scope("OPR2", "CPX21", null, null)));
    }

    public void startHibernateAtFcy111() {
        startHibernateWithUser(getTestUserContextAtFcy111());
    }

    public void startHibernateAtFcy112() {
        startHibernateWithUser(getTestUserContextAtFcy112());
    }

    public void startHibernateAtFcy113() {
        startHibernateWithUser(getTestUserContextAtFcy113());
    }

    protected void startHibernateAtYard1111() {
        startHibernateWithUser(getTestUserContextAtYrd1111());
    }

    public void startHibernateAtYard1121() {
        startHibernateWithUser(getTestUserContextAtYrd1121());
    }

    public void startHibernateAtYard1131() {
        startHibernateWithUser(getTestUserContextAtYrd1131());
    }

    public void startHibernateAtYard1141() {
        startHibernateWithUser(getTestUserContextAtYrd1141());
    }

    public void startHibernateAtYard1211() {
        startHibernateWithUser(testUser(scope("OPR1", "CPX12", "FCY121", "YRD1211")));
    }

    public void startHibernateAtYard2111() {
        startHibernateWithUser(testUser(scope("OPR2", "CPX21", "FCY211", "YRD2111")));
    }

    /** A unit of work in the thread's user context, or the test user's at global scope. */
    public void startTransaction() {
        UserContext uc = ContextHelper.getThreadUserContext();
        startHibernateWithUser(uc != null ? uc : getTestUserContext());
    }

    /** Ends the thread's unit of work; in memory there is nothing to commit or roll back. */
    public void endTransactionAndSession(boolean inRollback) {
        endHibernate();
    }

    protected void endHibernate() {
        TransactionParms.unbind();
    }

    public void flushHibernate() {
        _hibernateApi.flush();
    }

    private static PersistenceTemplate session(ScopeCoordinates inScope) {
        return new PersistenceTemplate(testUser(inScope));
    }

    public PersistenceTemplate sessionForCpx11() {
        return session(scope("OPR1", "CPX11", null, null));
    }

    public PersistenceTemplate sessionForFacility111() {
        return session(scope("OPR1", "CPX11", "FCY111", null));
    }

    public PersistenceTemplate sessionForFacility112() {
        return session(scope("OPR1", "CPX11", "FCY112", null));
    }

    protected PersistenceTemplate sessionForYard1111() {
        return session(scope("OPR1", "CPX11", "FCY111", "YRD1111"));
    }

    public PersistenceTemplate sessionForYard1112() {
        return session(scope("OPR1", "CPX11", "FCY111", "YRD1112"));
    }

    public PersistenceTemplate sessionForYard1121() {
        return session(scope("OPR1", "CPX11", "FCY112", "YRD1121"));
    }

    public PersistenceTemplate sessionForYard1131() {
        return session(scope("OPR1", "CPX11", "FCY113", "YRD1131"));
    }

    public PersistenceTemplate sessionForYard1141() {
        return session(scope("OPR1", "CPX11", "FCY114", "YRD1141"));
    }

    public PersistenceTemplate sessionForYard1211() {
        return session(scope("OPR1", "CPX12", "FCY121", "YRD1211"));
    }

    public PersistenceTemplate sessionForYard2111() {
        return session(scope("OPR2", "CPX21", "FCY211", "YRD2111"));
    }

    // settings, at the narrowest scope of the thread's user (global without one)

    private static UserContext settingContext() {
        UserContext uc = ContextHelper.getThreadUserContext();
        return uc != null ? uc : UserContextUtils.getSystemUserContext(ScopeCoordinates.GLOBAL_SCOPE);
    }

    /** Sets the value (a String[] as its codes), or clears it for null. */
    protected void setSetting(Config inConfig, Object inValue) {
        ScopeCoordinates scope = settingContext().getScopeCoordinate();
        Object value = inValue instanceof String[] ? String.join(",", (String[]) inValue) : inValue;
        ((ConfigProvider) Roastery.getBean("configProvider")).persistConfigSetting(inConfig, value, scope.getDepth(),
                scope.getScopeLevelCoord(scope.getDepth()));
    }

    public void clearSetting(Config inConfig) {
        ((ConfigProvider) Roastery.getBean("configProvider")).clearConfigSetting(settingContext(), inConfig);
    }

    /** The value in force: a Boolean, Long, String, or String[] (the codes of a coded setting). */
    protected Object getSetting(Config inConfig) {
        UserContext uc = settingContext();
        if (inConfig instanceof BooleanConfig) {
            return Boolean.valueOf(((BooleanConfig) inConfig).isOn(uc));
        }
        if (inConfig instanceof LongConfig) {
            return Long.valueOf(((LongConfig) inConfig).getValue(uc));
        }
        if (inConfig instanceof CodedConfig) {
            return ((CodedConfig) inConfig).getSettings(uc);
        }
        return ((StringConfig) inConfig).getSetting(uc);
    }

    // assertions

    /** Fails unless the exception is a BizViolation (or one in its chain) or BizFailure with the key. */
    public void assertException(Exception inException, PropertyKey inExpectedKey) {
        assertException(inException, inExpectedKey.getKey());
    }

    public void assertException(Exception inException, String inExpectedKey) {
        List<String> keys = new ArrayList<String>();
        if (inException instanceof BizViolation) {
            for (BizViolation bv = (BizViolation) inException; bv != null; bv = bv.getNextViolation()) {
                keys.add(bv.getMessageKey() == null ? null : bv.getMessageKey().getKey());
            }
        } else if (inException instanceof BizFailure && ((BizFailure) inException).getMessageKey() != null) {
            keys.add(((BizFailure) inException).getMessageKey().getKey());
        }
        assertTrue("expected " + inExpectedKey + " but got " + inException, keys.contains(inExpectedKey));
    }

    public void assertTrueResponseSuccess(BizResponse inResponse) {
        assertTrueResponseSuccess("request failed", inResponse);
    }

    /** Fails when the response holds an error. */
    public void assertTrueResponseSuccess(String inMessage, BizResponse inResponse) {
        assertFalse(inMessage + ": " + inResponse, inResponse.hasError());
    }

    public void failOnException(String inMessage, Throwable inThrowable) {
        LOGGER.error(inMessage, inThrowable);
        fail(inMessage + ": " + inThrowable);
    }

    public void failOnSevereError(MessageCollector inMessageCollector, String inMessage) {
        if (inMessageCollector.hasError()) {
            fail(inMessage + ": " + inMessageCollector);
        }
    }

    /** Checks the date's day (month from 1) in the time zone. */
    public void assertDate(String inMessage, int inYear, int inMonth, int inDay, TimeZone inTimeZone, Date inDate) {
        assertEquals(inMessage, String.format("%04d-%02d-%02d", inYear, inMonth, inDay), format("yyyy-MM-dd", inTimeZone, inDate));
    }

    public void assertTimestamp(String inMessage, int inYear, int inMonth, int inDay, int inHour, int inMinute, int inSecond,
                                TimeZone inTimeZone, Date inDate) {
        assertEquals(inMessage, String.format("%04d-%02d-%02d %02d:%02d:%02d", inYear, inMonth, inDay, inHour, inMinute, inSecond),
                format("yyyy-MM-dd HH:mm:ss", inTimeZone, inDate));
    }

    /** The two times are the same to the second. */
    public void assertTimestamp(String inMessage, Date inExpected, Date inActual) {
        assertEquals(inMessage, inExpected == null ? null : inExpected.getTime() / 1000L, inActual == null ? null : inActual.getTime() / 1000L);
    }

    private static String format(String inPattern, TimeZone inTimeZone, Date inDate) {
        if (inDate == null) {
            return null;
        }
        SimpleDateFormat df = new SimpleDateFormat(inPattern);
        df.setTimeZone(inTimeZone);
        return df.format(inDate);
    }

    // utilities

    protected String getUniqueId(String inPrefix, int inDigits) {
        return ArgoTestUtil.getUniqueId(inPrefix, inDigits);
    }

    public void sleep(int inSeconds) {
        try {
            Thread.sleep(inSeconds * 1000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Now, moved by the days, hours, minutes, seconds and milliseconds. */
    public Calendar getDate(int inDays, int inHours, int inMinutes, int inSeconds, int inMillis) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, inDays);
        cal.add(Calendar.HOUR_OF_DAY, inHours);
        cal.add(Calendar.MINUTE, inMinutes);
        cal.add(Calendar.SECOND, inSeconds);
        cal.add(Calendar.MILLISECOND, inMillis);
        return cal;
    }

    /** Now, moved by the days. */
    public Date getEffectiveDate(int inDays) {
        return getDate(inDays, 0, 0, 0, 0).getTime();
    }

    public void deleteByGkey(Class inClass, Serializable inGkey) {
        Object entity = _hibernateApi.get(inClass, inGkey);
        if (entity != null) {
            _hibernateApi.delete(entity);
        }
    }

    public void configureLoggerLevels(Level inLevel, Class... inClasses) {
        for (Class c : inClasses) {
            Logger.getLogger(c).setLevel(inLevel);
        }
    }

    public String loadFileAsStringFromClasspath(String inFileName) {
        return TestFileUtils.getFileContentsAsString(resourcePath(inFileName));
    }

    /** The file, beside the test's class or at the root of the class path, parsed. */
    protected Document loadDocumentFromClasspath(String inFileName) {
        return parse(loadFileAsStringFromClasspath(inFileName));
    }

    public Document buildDocumentFromByteArray(byte[] inBytes) {
        try {
            return new SAXBuilder().build(new ByteArrayInputStream(inBytes));
        } catch (Exception e) {
            throw BizFailure.wrap(e);
        }
    }

    private String resourcePath(String inFileName) {
        String local = getClass().getPackage().getName().replace('.', '/') + "/" + inFileName;
        return Thread.currentThread().getContextClassLoader().getResource(local) != null ? local : inFileName;
    }

    private static Document parse(String inXml) {
        try {
            return new SAXBuilder().build(new StringReader(inXml));
        } catch (Exception e) {
            throw BizFailure.wrap(e);
        }
    }

    // reference data

    public static VesselVisitFinder getVvFinder() {
        return (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
    }

    public static CarrierVisit createTestVesselVisit(String inVisitId, String inLineId) {
        return createTestVesselVisit(inVisitId, inLineId, ContextHelper.getThreadFacility());
    }

    public static CarrierVisit createTestVesselVisit(String inVisitId, String inLineId, Facility inFacility) {
        return createTestVesselVisit(inVisitId, null, inLineId, inFacility);
    }

    /** A vessel visit of the line, with the vessel (its id the visit's unless given) and vessel class "TEST". */
    public static CarrierVisit createTestVesselVisit(String inVisitId, String inVesselId, String inLineId, Facility inFacility) {
        String vesselId = inVesselId != null ? inVesselId : inVisitId;
        return getVvFinder().createTestVesselVisit(inFacility, vesselId, null, inLineId, inVisitId, vesselId, "TEST",
                new LloydsIdProvider().getNextLloydsId(), vesselId, inVisitId, inVisitId, null);
    }

    public static CarrierVisit createTestVesselVisit(String inVisitId, String inVesselId, String inLineId) {
        return createTestVesselVisit(inVisitId, inVesselId, inLineId, ContextHelper.getThreadFacility());
    }

    public CarrierVisit createTestTrainVisit(String inVisitId) {
        return CarrierVisit.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), inVisitId);
    }

    public CarrierVisit reloadCv(Serializable inCvGkey) {
        return _hibernateApi.load(CarrierVisit.class, inCvGkey);
    }

    /** The carrier visit arrives at its facility at the time (now for null). */
    public void arriveCarrierToFacility(CarrierVisit inCv, Date inTime) {
        inCv.setCvATA(inTime != null ? inTime : new Date());
        inCv.setCvVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
        _hibernateApi.save(inCv);
    }

    /** Moves each carrier visit still before INBOUND to INBOUND, in a unit of work at its facility. */
    public void safelyUpdateVisitPhaseToInbound(final Serializable[] inCvGkeys) {
        sessionForCpx11().invokeRunnable(new PersistenceTemplate.BizRunnable() {
            public void run() {
                for (Serializable gkey : inCvGkeys) {
                    CarrierVisit cv = reloadCv(gkey);
                    if (CarrierVisitPhaseEnum.CREATED.equals(cv.getCvVisitPhase())) {
                        cv.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                        _hibernateApi.save(cv);
                    }
                }
            }
        }).throwIfError();
    }

    public void purgeCarrierVisit(String inCvId) {
        for (Object cv : _hibernateApi.findEntitiesByDomainQuery(QueryUtils.createDomainQuery("CarrierVisit")
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("cvId"), inCvId)))) {
            _hibernateApi.delete(cv);
        }
    }

    public ScopedBizUnit findOrCreateTestScopedBizUnit(String inId, BizRoleEnum inRole) {
        return ScopedBizUnit.findOrCreateScopedBizUnit(inId, inRole);
    }

    public ScopedBizUnit getTestLineOp1() {
        return LineOperator.findOrCreateLineOperator("LINE1");
    }

    public ScopedBizUnit getTestLineOp2() {
        return LineOperator.findOrCreateLineOperator("LINE2");
    }

    public CarrierItinerary getCarrierItinerary1() {
        return CarrierItinerary.findOrCreateCarrierItinerary("ITIN1", new String[]{getRoutingPoint1().getPointId(),
                getRoutingPoint2().getPointId(), getRoutingPoint3().getPointId()});
    }

    public CarrierService getVslService1() {
        return CarrierService.findOrCreateCarrierService("VSLSRV1", "VSLSRV1", LocTypeEnum.VESSEL, getCarrierItinerary1());
    }

    /** A vessel service calling at the points, in order. */
    public CarrierService findOrCreateVesselService(String inId, String inName, String[] inPointIds) {
        return CarrierService.findOrCreateCarrierService(inId, inName, LocTypeEnum.VESSEL,
                CarrierItinerary.findOrCreateCarrierItinerary(inId, inPointIds));
    }

    public Container findOrCreateTestContainer(String inId, String inEqTypeId) throws BizViolation {
        return ctr(inId, inEqTypeId);
    }

    private static Container ctr(String inId, String inEqTypeId) {
        try {
            return Container.findOrCreateContainer(inId, inEqTypeId != null ? inEqTypeId : "2200", DataSourceEnum.TESTING);
        } catch (BizViolation e) {
            throw BizFailure.wrap(e);
        }
    }

    public Container findOrCreateTestCtr(String inId, String inEqTypeId) {
        return ctr(inId, inEqTypeId);
    }

    /** The container, operated by the line. */
    public Container findOrCreateTestCtr(String inId, String inEqTypeId, String inLineId) {
        Container ctr = ctr(inId, inEqTypeId);
        ctr.setEquipmentOperator(LineOperator.findOrCreateLineOperator(inLineId));
        return ctr;
    }

    public Chassis findOrCreateTestChs(String inId) {
        return Chassis.findOrCreateChassis(inId, "CH40", DataSourceEnum.TESTING);
    }

    public Accessory findOrCreateTestAcry(String inId) {
        try {
            return Accessory.findOrCreateAccessory(inId, "ACRY", DataSourceEnum.TESTING);
        } catch (BizViolation e) {
            throw BizFailure.wrap(e);
        }
    }

    /** A new container, in place of any of that id. */
    public Container createContainer(String inId, String inEqTypeId) {
        purgeEquipment(inId);
        return ctr(inId, inEqTypeId);
    }

    public Chassis createChassis(String inId, String inEqTypeId) {
        purgeEquipment(inId);
        return Chassis.findOrCreateChassis(inId, inEqTypeId, DataSourceEnum.TESTING);
    }

    public void purgeEquipment(String inId) {
        Equipment eq = Equipment.findEquipment(inId);
        if (eq != null) {
            _hibernateApi.delete(eq);
        }
    }

    public void purgeEqType(String inId) {
        EquipType type = EquipType.findEquipType(inId);
        if (type != null) {
            _hibernateApi.delete(type);
        }
    }

    // users and roles

    public Serializable createUser(String inUserId) {
        return createUser(inUserId, null, null, null);
    }

    public Serializable createUser(String inUserId, Serializable inBizUnitGkey) {
        return createUser(inUserId, null, null, inBizUnitGkey);
    }

    /** A user of the id (its password too); the stand-in user belongs to no business unit, so the unit is not kept. */
    public Serializable createUser(String inUserId, String inFirstName, String inLastName, Serializable inBizUnitGkey) {
        return ArgoUser.findOrCreateArgoUser(inUserId, inUserId, inFirstName != null ? inFirstName : inUserId,
                inLastName != null ? inLastName : inUserId).getBuserGkey();
    }

    public Serializable createRole(String inRoleId) {
        return ArgoSecRole.findOrCreateSecRole(inRoleId).getRoleGkey();
    }

    /** A role of the id with the privileges. */
    public Serializable createRole(String inRoleId, IPrivilege[] inPrivileges) {
        ArgoSecRole role = ArgoSecRole.findOrCreateSecRole(inRoleId);
        for (IPrivilege privilege : inPrivileges) {
            role.addPrivilege(privilege);
        }
        return role.getRoleGkey();
    }

    /** The privilege of the id becomes its base privilege (the id without the role's suffix) constrained to the role. */
    public void modifyPrivRoleContraint(String inPrivId, BizRoleEnum inRole) {
        ArgoBizRolePrivilege priv = ArgoBizRolePrivilege.findByPrivilegeId(inPrivId);
        if (priv == null) {
            priv = new ArgoBizRolePrivilege();
            priv.setRoprvPrivilegeId(inPrivId);
            priv.setRoprvBasePrivilegeId(StringUtils.removeEnd(inPrivId, "_" + inRole.getKey()));
        }
        priv.setRoprvRole(inRole);
        _hibernateApi.saveOrUpdate(priv);
    }

    public void assignUserToRole(Serializable inUserGkey, Serializable inRoleGkey) {
        Set<SecRole> roles = new HashSet<SecRole>();
        roles.add((SecRole) _hibernateApi.load(ArgoSecRole.class, inRoleGkey));
        _hibernateApi.load(ArgoUser.class, inUserGkey).setBuserRoleList(roles);
    }

    // events

    public EventManager getEventManager() {
        return (EventManager) Roastery.getBean("eventManager");
    }

    public ServicesManager getServiceManager() {
        return (ServicesManager) Roastery.getBean("servicesManager");
    }

    protected EventType evnttyp(IEventType inEventType) {
        return EventType.resolveIEventType(inEventType);
    }

    public EventType getEvnttyp(IEventType inEventType) {
        return evnttyp(inEventType);
    }

    // SNX, through the SNX processor of the stand-in host in the thread's user context (the test user's at yard 1111 without one)

    private UserContext snxContext() {
        UserContext uc = ContextHelper.getThreadUserContext();
        return uc != null ? uc : getTestUserContextAtYrd1111();
    }

    /** Imports each entity element of the document (the children of an snx root, or the root itself). */
    public MessageCollector importSnx(Document inDocument, UserContext inUserContext) {
        MessageCollector all = MessageCollectorFactory.createMessageCollector();
        Element root = inDocument.getRootElement();
        List<Element> elements = "snx".equals(root.getName()) ? new ArrayList<Element>(root.getChildren()) : Collections.singletonList(root);
        for (Element e : elements) {
            for (Object m : new SnxXmlProcessor().parseElement(e, null, inUserContext, null).getMessages()) {
                all.appendMessage((UserMessage) m);
            }
        }
        return all;
    }

    public MessageCollector importSnxDocument(Document inDocument, UserContext inUserContext) {
        return importSnx(inDocument, inUserContext);
    }

    public MessageCollector importSnxElement(Document inDocument, UserContext inUserContext) {
        return importSnx(inDocument, inUserContext);
    }

    public MessageCollector importSnxAsString(String inXml) {
        return importSnx(parse(inXml), snxContext());
    }

    public MessageCollector importSnxStringElement(String inXml) {
        return importSnxAsString(inXml);
    }

    public MessageCollector importCompleteSnxAsString(String inXml) {
        return importSnxAsString(inXml);
    }

    public MessageCollector importSnxFromFile(String inFileName, UserContext inUserContext) {
        return importSnx(loadDocumentFromClasspath(inFileName), inUserContext);
    }

    /** The snx element of the entities, made by the exporter bean "snx(entity name)Exporter". */
    public Element exportEntityViaSnx(String inEntityName, Serializable[] inPrimaryKeys) {
        IEntityXmlExporter exporter = (IEntityXmlExporter) Roastery.getBean("snx" + inEntityName + "Exporter");
        exporter.setPrimaryKeys(inPrimaryKeys);
        Element snx = new Element("snx");
        for (Iterator it = exporter.getElementIterator(); it.hasNext();) {
            snx.addContent((Element) it.next());
        }
        return snx;
    }

    public String getSnxExportAsString(String inEntityName, Serializable[] inPrimaryKeys) {
        return new XMLOutputter().outputString(exportEntityViaSnx(inEntityName, inPrimaryKeys));
    }

    public void verifySnxImportWithMinProperties(Entity inEntity, PredicateIntf inPredicate) {
        verifySnxImport(inEntity, inPredicate);
    }

    public void verifySnxImportWithAllProperties(Entity inEntity, PredicateIntf inPredicate) {
        verifySnxImport(inEntity, inPredicate);
    }

    /** Exports the entity, deletes it, imports the export and checks that the entity found by the predicate has its values. */
    private void verifySnxImport(Entity inEntity, PredicateIntf inPredicate) {
        HibernatingEntity entity = (HibernatingEntity) inEntity;
        String entityName = entity.getEntityName();
        ValueObject before = SnxTestCase.getEntityValueObject(entity);
        Element snx = exportEntityViaSnx(entityName, new Serializable[]{entity.getPrimaryKey()});
        _hibernateApi.delete(entity);
        MessageCollector mc = importSnx(new Document(snx), snxContext());
        assertFalse("SNX import failed: " + mc, mc.hasError());
        List found = _hibernateApi.findEntitiesByDomainQuery(QueryUtils.createDomainQuery(entityName).addDqPredicate(inPredicate));
        assertEquals("imported " + entityName + " not found", 1, found.size());
        SNX_TEST_CASE.assertSnxPropertyEquals(entityName, before, SnxTestCase.getEntityValueObject((Entity) found.get(0)));
    }

    /** Importing the element without the attribute fails. */
    public void assertSnxMissingAttribute(String inEntityName, Element inElement, String inAttribute) {
        Element copy = (Element) inElement.clone();
        copy.removeAttribute(inAttribute);
        assertTrue(inEntityName + " imported without " + inAttribute, importSnx(new Document(copy), snxContext()).hasError());
    }

    /** Importing the element with a bad value of the attribute fails. */
    public void assertSnxValueViolation(String inEntityName, Element inElement, String inAttribute) {
        Element copy = (Element) inElement.clone();
        copy.setAttribute(inAttribute, "#BAD#");
        assertTrue(inEntityName + " imported with a bad " + inAttribute, importSnx(new Document(copy), snxContext()).hasError());
    }
}
