package com.talbero.inventory.external.inventory;

import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.framework.business.Roastery;
import com.talbero.inventory.business.IWiEmtUpdaterValidator;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AbstractUpdateWIEstimatedMoveTime extends AbstractExtensionCallback implements EUpdateWIEstimatedMoveTime {

    @Override
    public void updateWIEstimatedMoveTime() {

    }

    /**
     * Returns null by default, not an empty list, so callers of the default get null.
     */
    @Override
    public List<WorkInstruction> updateMoveTime(@NotNull List<PointOfWork> inPOWs) {
        return null;
    }

    @Override
    public List<PointOfWork> getApplicablePowsForMoveTimeUpdate() {
        // Also null by default, not an empty list.
        return null;
    }

    /**
     * When implementing this API, return the amount of time (in milliseconds) before this logic
     * runs again.
     *
     * @return null by default
     */
    @Nullable
    @Override
    public Long getRepeatIntervalInMillis() {
        // Null by default: no repeat interval is given.
        return null;
    }

    /**
     * Describe the job which exercises this API to calculate container WI EMT update.
     *
     * @return the description, null if nothing to add
     */
    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public IWiEmtUpdaterValidator getValidator() {
        // The bean is looked up by the name "wiEmtUpdaterValidator" on every call and is not
        // cached here.
        return (IWiEmtUpdaterValidator)Roastery.getBean("wiEmtUpdaterValidator");
    }
}
