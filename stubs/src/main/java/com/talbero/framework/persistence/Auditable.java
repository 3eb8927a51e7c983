package com.talbero.framework.persistence;

/** Stand-in for the host framework: an entity that vets its audit events (null vetoes one). */
public interface Auditable {

  AuditEvent vetAuditEvent(AuditEvent inAuditEvent);
}
