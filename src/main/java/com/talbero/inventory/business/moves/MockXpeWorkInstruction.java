/*
 * Stands in for a work instruction record. The constructor captures a wi number, two serializable
 * keys, a queue pkey and a yard name. Getters derive slot, pkey and move number from the wi
 * number, return the stored yard name and queue pkey, or give fixed values. Every other getter
 * delegates to the abstract superclass. Only the move kind and queue reference can change after
 * construction, through their setters.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.inventory.business.units.SparcsInventoryUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * Test double for a work instruction. Its slot, pkey and move number all come from the wi number,
 * several fields return fixed constants, and the rest come from the superclass.
 */
public class MockXpeWorkInstruction extends AbstractMockXpeWorkInstruction {

    private Serializable _yardGkey;
    private Serializable _uyvGkey;
	private long _wiNbr;
	private Long _wqGkey;
	private Long _wqPkey;
    private String _yardName;
    /**
     * Null until setWorkinstructionMoveKind is called, and it then holds the string that
     * SparcsInventoryUtils maps the enum to.
     */
    private String _moveKind;

    public MockXpeWorkInstruction( long inWiNbr, Serializable inYardGkey, Serializable inUyvGkey, Long inWqPkey, String inYardName)
    {
    	super();
        _wiNbr = inWiNbr;
        _yardGkey = inYardGkey;
        _uyvGkey = inUyvGkey;
    	_wqPkey = inWqPkey;
        _yardName = inYardName;
    }

    public Long getWorkinstructionContainerGkey() {
		// The cast throws ClassCastException if the key passed to the constructor is not a Long,
		// and a null key gives null.
		return (Long)_uyvGkey;
	}

	public String getWorkinstructionMoveKind()
    {
        return _moveKind;
    }

    public void setWorkinstructionMoveKind(WiMoveKindEnum inMoveKind)
    {
        // Stores the converted string, not the enum, so the getter returns the mapped move kind.
        _moveKind =SparcsInventoryUtils.getXpsMoveKind(inMoveKind);
    }

    public void setWorkinstructionQueueReference(Long inWqPkey)
    {
    	// Replaces the queue pkey that was given to the constructor.
    	_wqPkey = inWqPkey;
    }
    
    public Long getWorkinstructionContainerPkey() {
		return new Long(0);
	}

	public Long getWorkinstructionTbdGkey() {
		return new Long(0);
	}

	public Long getWorkinstructionTbdPkey() {
		return new Long(0);
	}

	public Long getWorkinstructionGkey() {
		// Overrides like this one only call the superclass, so they return whatever the abstract
		// mock supplies.
		return super.getWorkinstructionGkey();
	}

	public String getWorkinstructionLocId() {
		return _yardName;
	}

	public Long getWorkinstructionLocOrientation() {
		return new Long(2);
	}

	public String getWorkinstructionLocSlot() {
		// The slot is the wi number prefixed with "SLT", so wi number 42 gives "SLT42".
		return "SLT"+_wiNbr;
	}

	public Character getWorkinstructionLocType() {
		return new Character('Y');
	}

	public Double getWorkinstructionMoveNumber() {
		// The long becomes a double, which keeps whole values exactly only up to 2^53.
		return new Double(_wiNbr);
	}

	public Long getWorkinstructionPkey() {
		// Mocks built with the same wi number share pkey, slot and move number.
		return new Long(_wiNbr);
	}

	public Long getWorkinstructionPlannerId() {
		return super.getWorkinstructionPlannerId();
	}

	public Date getWorkinstructionPlanTime() {
		return super.getWorkinstructionPlanTime();
	}

	public Long getWorkinstructionPoolLevel() {
		return super.getWorkinstructionPoolLevel();
	}

	public Long getWorkinstructionQueueReference() {
		return _wqPkey;
	}

	public Long getWorkinstructionRangeReference() {
		return super.getWorkinstructionRangeReference();
	}

	public Long getWorkinstructionSequence() {
		return super.getWorkinstructionSequence();
	}

	public String getWorkinstructionServiceOrder() {
		return super.getWorkinstructionServiceOrder();
	}

	public Date getWorkinstructionTimeStamp() {
		return super.getWorkinstructionTimeStamp();
	}

	public Long getWorkinstructionTruckVisitReference() {
		return super.getWorkinstructionTruckVisitReference();
	}

	public Boolean getWorkinstructionTwinIntendedCarry() {
		return super.getWorkinstructionTwinIntendedCarry();
	}

	public Boolean getWorkinstructionTwinIntendedFetch() {
		return super.getWorkinstructionTwinIntendedFetch();
	}

	public Boolean getWorkinstructionTwinIntendedPut() {
		return super.getWorkinstructionTwinIntendedPut();
	}

	public Character getWorkinstructionTwinWith() {
		return super.getWorkinstructionTwinWith();
	}

	public Long getWorkinstructionEmtTimeHorizonMin() {
		return super.getWorkinstructionEmtTimeHorizonMin();
	}


}
