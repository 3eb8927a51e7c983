/*
 * Carries a job-list result in two mutable slots: a list of ValueObject jobs and a map from
 * Serializable keys to ValueHolder units. Getters hand back the stored references and setters
 * replace them.
 */
package com.talbero.inventory.portal;

import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JobListResult implements IJobListResult {
	@Override
	public Map<Serializable, ValueHolder> getUfvUnits() {
		return _ufvUnits;
	}

	@Override
	public List<ValueObject> getCurrentJobList() {
		return _currentJobList;
	}

	public void setCurrentJobList(List<ValueObject> inCurrentJobList) {
		_currentJobList = inCurrentJobList;
	}

	public void setUfvUnits(Map<Serializable, ValueHolder> inUfvUnits) {
		_ufvUnits = inUfvUnits;
	}

	/**
	 * Both collections start empty, so the getters return non-null values until a setter stores
	 * something else. The setters store whatever they are given, null included.
	 */
	private List<ValueObject> _currentJobList = new ArrayList<ValueObject>();
	private Map<Serializable, ValueHolder> _ufvUnits = new HashMap<Serializable, ValueHolder>();
}
