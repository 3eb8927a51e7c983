package com.talbero.argo.test;

import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.util.scope.ScopeCoordinates;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the host framework: test helpers: unique ids (a prefix and digits from a counter that starts at the
 * clock), scope coordinates by ids (in an open session) and a per-thread map of test values. The equipment-control
 * parameters steer no stand-in.
 */
public class ArgoTestUtil {

    private static final AtomicLong COUNTER = new AtomicLong(System.currentTimeMillis());
    private static final ThreadLocal<Map> THREAD_LOCAL = new ThreadLocal<Map>();

    private ArgoTestUtil() {
    }

    public static String getUniqueId(String inPrefix) {
        return getUniqueId(inPrefix, 7);
    }

    /** The prefix followed by inDigits digits. */
    public static String getUniqueId(String inPrefix, int inDigits) {
        long mod = (long) Math.pow(10, Math.min(inDigits, 18));
        String digits = String.valueOf(COUNTER.incrementAndGet() % mod + mod).substring(1);
        return inPrefix + digits;
    }

    public static Set<String> getUniqueContainerIds(int inCount) {
        Set<String> ids = new HashSet<String>();
        while (ids.size() < inCount) {
            ids.add(getUniqueId("TSTU", 7));
        }
        return ids;
    }

    public static ScopeCoordinates getScopeCoordinates(String inOperatorId, String inComplexId, String inFacilityId, String inYardId) {
        Operator opr = Operator.findOperator(inOperatorId);
        Complex cpx = opr == null || inComplexId == null ? null : Complex.findComplex(inComplexId, opr);
        Facility fcy = cpx == null || inFacilityId == null ? null : Facility.findFacility(inFacilityId, cpx);
        Yard yard = fcy == null || inYardId == null ? null : Yard.findYard(inYardId, fcy);
        return new ScopeCoordinates(new Serializable[]{opr != null ? opr.getPrimaryKey() : null, cpx != null ? cpx.getPrimaryKey() : null,
                fcy != null ? fcy.getPrimaryKey() : null, yard != null ? yard.getPrimaryKey() : null});
    }

    public static Map getThreadLocal() {
        return THREAD_LOCAL.get();
    }

    public static void setThreadLocal(Map inValues) {
        THREAD_LOCAL.set(inValues);
    }

    public static void setTBDDISEcParameter(String inValue) {
    }

    public static void setTRKDIREcParameter(String inValue) {
    }

    public static void setTRKSSQEcParameter(String inValue) {
    }

    /** The stand-in host has no Groovy engine. */
    public static Object createGroovyClassInstance(String inClassName) {
        throw new IllegalStateException("no Groovy engine in the stand-in host to create " + inClassName);
    }
}
