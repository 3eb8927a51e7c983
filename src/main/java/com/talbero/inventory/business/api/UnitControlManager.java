/*
 * Declares a service, registered under BEAN_ID, that picks the next slot position on a carriage
 * for a work instruction, given a list of work instructions. One overload takes a Che and the
 * other an Equipment. Either may return null, and every argument is annotated not-null.
 */
package com.talbero.inventory.business.api;

import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface UnitControlManager {
    public static final String BEAN_ID = "unitControlManager";

 
    @Nullable
    public Integer getNextPositionSlotOnCarriage(@NotNull Che che, @NotNull WorkInstruction wi, @NotNull List<WorkInstruction> wiList);

    @Nullable
    public Integer getNextPositionSlotOnCarriage(@NotNull Equipment equipment, @NotNull WorkInstruction wi,
                                                 @NotNull List<WorkInstruction> wiList);
  }
