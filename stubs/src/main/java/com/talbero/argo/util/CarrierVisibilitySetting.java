package com.talbero.argo.util;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.framework.portal.UserContext;

/**
 * Stand-in for the host framework: reads the multi-facility vessel visibility setting: NONE, PLANS (plans are
 * propagated to the other facilities of the vessel's rotation), PLAN_SAVE (plans are saved there) or MOVES (moves
 * too, which implies plans); without an argument for the thread's user.
 */
public class CarrierVisibilitySetting {

    private CarrierVisibilitySetting() {
    }

    private static boolean isSetTo(String inValue, UserContext inUserContext) {
        return ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY.isSetTo(inValue, inUserContext);
    }

    public static boolean shouldPropagate() {
        return shouldPropagate(ContextHelper.getThreadUserContext());
    }

    public static boolean shouldPropagate(UserContext inUserContext) {
        return shouldPropagatePlansOrPlanSave(inUserContext) || shouldPropagateMoves(inUserContext);
    }

    public static boolean shouldPropagatePlans() {
        UserContext uc = ContextHelper.getThreadUserContext();
        return isSetTo("PLANS", uc) || isSetTo("MOVES", uc);
    }

    public static boolean shouldPropagatePlanSave() {
        return isSetTo("PLAN_SAVE", ContextHelper.getThreadUserContext());
    }

    public static boolean shouldPropagatePlansOrPlanSave() {
        return shouldPropagatePlansOrPlanSave(ContextHelper.getThreadUserContext());
    }

    public static boolean shouldPropagatePlansOrPlanSave(UserContext inUserContext) {
        return isSetTo("PLANS", inUserContext) || isSetTo("PLAN_SAVE", inUserContext) || isSetTo("MOVES", inUserContext);
    }

    public static boolean shouldPropagateMoves() {
        return shouldPropagateMoves(ContextHelper.getThreadUserContext());
    }

    public static boolean shouldPropagateMoves(UserContext inUserContext) {
        return isSetTo("MOVES", inUserContext);
    }
}
