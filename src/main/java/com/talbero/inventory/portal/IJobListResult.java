/*
 * Job-list result pairing a Serializable-keyed map of ValueHolders with the current job list as
 * ValueObjects.
 */
package com.talbero.inventory.portal;

import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface IJobListResult {

    Map<Serializable, ValueHolder> getUfvUnits();

    List<ValueObject> getCurrentJobList();
}
