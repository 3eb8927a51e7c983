/*
 * Represents a yard-bound user filter that implements the XPS user-filter accessor and mutator
 * interfaces on top of its UserFilterHbr superclass. Its own code adds a yard constructor and
 * setters that take a Collection.
 */
package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.mediators.IXpeUserFilterAccessor;
import com.talbero.argo.business.xps.mediators.IXpeUserFilterMutator;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Auditable;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class UserFilter extends UserFilterHbr implements Auditable, IXpeUserFilterAccessor, IXpeUserFilterMutator {

	public UserFilter() {
		super();
	}
	public UserFilter(@NotNull Yard inYard) {
		this();
		setUserfilterYard(inYard);
	}

	// accepts a Collection and passes it on as a List
	public void setUserfilterTextFields(Collection inUserFilterTextFields) {
		// The argument must be a List at runtime; any other Collection throws ClassCastException
		// here, while null passes through.
		super.setUserfilterTextFields((List)inUserFilterTextFields);
	}

	public void setUserfilterWtArray(Collection inUserFilterWtArray) {
		// The same cast rule applies here: a Collection that is not a List fails before the
		// superclass setter runs.
		super.setUserfilterWtArray((List)inUserFilterWtArray);
	}

	public AuditEvent vetAuditEvent(final AuditEvent inAuditEvent) {
		return inAuditEvent;
	}
}
