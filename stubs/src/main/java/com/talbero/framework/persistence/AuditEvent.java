package com.talbero.framework.persistence;

import com.talbero.framework.portal.FieldChanges;

import java.util.Date;

/** Stand-in for the host framework: a change to an entity, offered to the entity (Auditable) before it is recorded. */
public class AuditEvent {

  private final Date _time;
  private final String _userId;
  private final int _taskType;
  private final String _description;
  private final Object _entity;
  private final FieldChanges _fieldChanges;

  public AuditEvent(Date inTime, String inUserId, int inTaskType, String inDescription, Object inEntity,
                    FieldChanges inFieldChanges) {
    _time = inTime;
    _userId = inUserId;
    _taskType = inTaskType;
    _description = inDescription;
    _entity = inEntity;
    _fieldChanges = inFieldChanges;
  }

  public int getTaskType() {
    return _taskType;
  }

  public FieldChanges getFieldChanges() {
    return _fieldChanges;
  }
}
