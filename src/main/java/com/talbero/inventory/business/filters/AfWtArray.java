/*
 * Adapts a stored weight-range filter entry to IXpsTableFilterWeightArray: each interface getter
 * and setter forwards to AfWtArrayHbr, which holds a field name plus Long upper and lower limits,
 * and nothing here checks that lower stays at or below upper.
 */
package com.talbero.inventory.business.filters;

public class AfWtArray extends AfWtArrayHbr implements IXpsTableFilterWeightArray  {

	@Override
	public void setWeightArrayWeightField(String inWeightField) {
		setAfwtarrayWeightField(inWeightField);
	}

	@Override
	public void setWeightArrayWeightUpper(Long inUpperLimit) {
		setAfwtarrayWeightUpper(inUpperLimit);
	}
	
	@Override
	public void setWeightArrayWeightLower(Long inLowerLimit) {
		setAfwtarrayWeightLower(inLowerLimit);
	}

	@Override
	public String getWeightArrayWeightField() {
		return getAfwtarrayWeightField();
	}

	@Override
	public Long getWeightArrayWeightUpper() {
		return getAfwtarrayWeightUpper();
	}

	@Override
	public Long getWeightArrayWeightLower() {
		return getAfwtarrayWeightLower();
	}
}
