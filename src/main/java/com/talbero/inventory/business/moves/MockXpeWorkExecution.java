package com.talbero.inventory.business.moves;

import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.inventory.business.units.SparcsInventoryUtils;

public class MockXpeWorkExecution extends AbstractMockXPpeWorkExecution{
    Long _gkey;
    Long _pkey;
    WiMoveStageEnum _moveStage;
    public MockXpeWorkExecution(Long inGkey, Long inPkey, WiMoveStageEnum inMoveStage)  {
        _gkey = inGkey;
        _pkey = inPkey;
        _moveStage = inMoveStage;
    }

    @Override
    public Long getWorkexecutionGkey() {
        return _gkey;
    }

    @Override
    public Long getWorkexecutionPkey() {
        return _pkey;
    }

    @Override
    public Long getWorkexecutionMoveStage() {
        // The stored move stage is converted through SparcsInventoryUtils on every call, not once
        // at construction.
        return SparcsInventoryUtils.getXpsMoveStage(_moveStage);
    }
}
