/*
 * Keeps per-thread state in ThreadLocals and derives scope from the bound user context's
 * coordinates: levels 1 to 4 give the operator, complex, facility and yard keys, and each entity
 * is then loaded by its key. A missing context, a missing coordinate or an invalid level gives
 * null rather than an error.
 */
package com.talbero.argo;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.xpscache.xpsmessage.XpsContextHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Stand-in for the host framework: answers the current thread's user context (bound by TransactionParms), its
 * scope (operator, complex, facility, yard, read from the context's scope coordinates and loaded from the stand-in
 * persistence) and the per-thread flags the code reads back (data source, external user, SNX event suppression, XPS manual posting)
 * and EDI posting context; the other flags have nothing to steer here.
 */
public class ContextHelper {

    private static final ThreadLocal<DataSourceEnum> DATA_SOURCE = new ThreadLocal<DataSourceEnum>();
    private static final ThreadLocal<String> EXTERNAL_USER = new ThreadLocal<String>();
    private static final ThreadLocal<Boolean> SNX_SUPPRESS_EVENTS = new ThreadLocal<Boolean>();
    private static final ThreadLocal<EdiPostingContext> EDI_POSTING_CONTEXT = new ThreadLocal<EdiPostingContext>();

    private ContextHelper() {
    }

    public static UserContext getThreadUserContext() {
        return TransactionParms.isBound() ? TransactionParms.getBoundParms().getUserContext() : null;
    }

    public static MessageCollector getThreadMessageCollector() {
        return TransactionParms.isBound() ? TransactionParms.getBoundParms().getMessageCollector() : null;
    }

    public static String getThreadUserId() {
        UserContext uc = getThreadUserContext();
        return uc == null ? null : uc.getUserId();
    }

    public static TimeZone getThreadUserTimezone() {
        UserContext uc = getThreadUserContext();
        TimeZone tz = uc == null ? null : uc.getTimeZone();
        return tz == null ? TimeZone.getDefault() : tz;
    }

    /**
     * Fills the scope upward from the given level only: a yard key also sets its facility, complex
     * and operator, while an operator key leaves the three lower levels null. A key that loads
     * nothing leaves its level null.
     */
    public static UserContext getSystemUserContextForScope(ScopeEnum inScope, Serializable inScopeGkey) {
        Operator opr = null;
        Complex cpx = null;
        Facility fcy = null;
        Yard yard = null;
        if (ScopeEnum.YARD.equals(inScope)) {
            yard = HibernateApi.getInstance().get(Yard.class, inScopeGkey);
            fcy = yard == null ? null : yard.getYrdFacility();
        } else if (ScopeEnum.FACILITY.equals(inScope)) {
            fcy = HibernateApi.getInstance().get(Facility.class, inScopeGkey);
        } else if (ScopeEnum.COMPLEX.equals(inScope)) {
            cpx = HibernateApi.getInstance().get(Complex.class, inScopeGkey);
        } else if (ScopeEnum.OPERATOR.equals(inScope)) {
            opr = HibernateApi.getInstance().get(Operator.class, inScopeGkey);
        }
        if (fcy != null) {
            cpx = fcy.getFcyComplex();
        }
        if (cpx != null) {
            opr = cpx.getCpxOperator();
        }
        ScopeCoordinates sc = new ScopeCoordinates(new Serializable[]{opr != null ? opr.getPrimaryKey() : null,
                cpx != null ? cpx.getPrimaryKey() : null, fcy != null ? fcy.getPrimaryKey() : null,
                yard != null ? yard.getPrimaryKey() : null});
        return UserContextUtils.getSystemUserContext(sc);
    }


    public static Serializable getFacilityKey(UserContext inUserContext) {
        return getScopeKey(inUserContext, ScopeCoordinates.SCOPE_LEVEL_3.intValue());
    }

    public static Serializable getYardKey(UserContext inUserContext) {
        return getScopeKey(inUserContext, ScopeCoordinates.SCOPE_LEVEL_4.intValue());
    }

    public static Serializable getOperatorKey(RequestContext inContext) {
        return getScopeKey(inContext.getUserContext(), ScopeCoordinates.SCOPE_LEVEL_1.intValue());
    }

    public static Serializable getComplexKey(RequestContext inContext) {
        return getScopeKey(inContext.getUserContext(), ScopeCoordinates.SCOPE_LEVEL_2.intValue());
    }

    private static Serializable getScopeKey(UserContext inUserContext, int inLevel) {
        if (inUserContext == null || inUserContext.getScopeCoordinate() == null
                || !inUserContext.getScopeCoordinate().isValidScopeLevel(inLevel)) {
            return null;
        }
        return inUserContext.getScopeCoordinate().getScopeLevelCoord(inLevel);
    }

    public static Serializable getThreadOperatorKey() {
        return getScopeKey(getThreadUserContext(), ScopeCoordinates.SCOPE_LEVEL_1.intValue());
    }

    public static Serializable getThreadComplexKey() {
        return getScopeKey(getThreadUserContext(), ScopeCoordinates.SCOPE_LEVEL_2.intValue());
    }

    public static Serializable getThreadFacilityKey() {
        return getFacilityKey(getThreadUserContext());
    }

    public static Serializable getThreadYardKey() {
        return getYardKey(getThreadUserContext());
    }

    public static Operator getThreadOperator() {
        Serializable key = getThreadOperatorKey();
        return key == null ? null : HibernateApi.getInstance().get(Operator.class, key);
    }

    public static Complex getThreadComplex() {
        Serializable key = getThreadComplexKey();
        return key == null ? null : HibernateApi.getInstance().get(Complex.class, key);
    }

    public static Facility getThreadFacility() {
        Serializable key = getThreadFacilityKey();
        return key == null ? null : HibernateApi.getInstance().get(Facility.class, key);
    }

    public static Yard getThreadYard() {
        Serializable key = getThreadYardKey();
        return key == null ? null : HibernateApi.getInstance().get(Yard.class, key);
    }

    public static String getThreadYardId() {
        Yard yard = getThreadYard();
        return yard == null ? null : yard.getYrdId();
    }

    /** The thread's yard, or else the first active yard of the thread's facility. */
    public static Yard getThreadDefaultYard() {
        Yard yard = getThreadYard();
        Facility fcy = getThreadFacility();
        if (yard == null && fcy != null) {
            List yards = Yard.findActiveYardsForFacility(fcy);
            if (yards != null && !yards.isEmpty()) {
                yard = (Yard) yards.get(0);
            }
        }
        return yard;
    }

    /** The EDI posting session of the thread: the context of the transaction the EDI layer is posting, else none. */
    public static EdiPostingContext getThreadEdiPostingContext() {
        return EDI_POSTING_CONTEXT.get();
    }

    public static void setThreadEdiPostingContext(EdiPostingContext inContext) {
        EDI_POSTING_CONTEXT.set(inContext);
    }

    public static DataSourceEnum getThreadDataSource() {
        DataSourceEnum ds = DATA_SOURCE.get();
        // An unset data source reads as USER_LCL, so isUpdateFromHumanUser is true on any thread
        // that never set one.
        return ds == null ? DataSourceEnum.USER_LCL : ds;
    }

    public static void setThreadDataSource(DataSourceEnum inDataSource) {
        DATA_SOURCE.set(inDataSource);
    }

    public static boolean isUpdateFromHumanUser() {
        return DataSourceEnum.USER_LCL.equals(getThreadDataSource());
    }

    public static void setThreadExternalUser(String inExternalUserId) {
        EXTERNAL_USER.set(inExternalUserId);
    }

    public static String getThreadExternalUserId() {
        return EXTERNAL_USER.get();
    }

    public static void setThreadExternalEventTime(Date inEventTime) {
    }

    public static boolean isThreadSnxSupressInternalUnitEvents() {
        return Boolean.TRUE.equals(SNX_SUPPRESS_EVENTS.get());
    }

    public static void setThreadSnxSupressInternalUnitEvents(Boolean inSuppress) {
        SNX_SUPPRESS_EVENTS.set(inSuppress);
    }

    public static void setThreadSuppressNotices(Boolean inSuppress) {
    }

    public static void setThreadLowPriorityQueueMode(boolean inLowPriority) {
    }

    public static void setThreadIsFromUpgrade(boolean inFromUpgrade) {
    }

    public static void setTransForXPSManualPosting(Boolean inManual) {
        XpsContextHelper.setTransForXPSManualPosting(inManual);
    }

    public static String formatTimestamp(Date inDate, TimeZone inTimeZone) {
        return format("yyyy-MMM-dd HH:mm", inDate, inTimeZone);
    }

    public static String formatDate(Date inDate, TimeZone inTimeZone) {
        return format("yyyy-MMM-dd", inDate, inTimeZone);
    }

    private static String format(String inPattern, Date inDate, TimeZone inTimeZone) {
        if (inDate == null) {
            return null;
        }
        SimpleDateFormat df = new SimpleDateFormat(inPattern);
        if (inTimeZone != null) {
            df.setTimeZone(inTimeZone);
        }
        return df.format(inDate);
    }
}
