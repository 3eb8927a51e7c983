package com.talbero.inventory.business.monitor;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.BasicInventoryServiceEventRecorder;
import com.talbero.inventory.business.api.InventoryServiceEventRecorder;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.EventTypeResolver;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Holds immutable event data. Nothing is looked up until record is called.
 */
public class BasicMonitoringEvent implements IMonitoringEvent, Serializable {
    // ----------------------------------------------------
    public BasicMonitoringEvent(@NotNull final String inEntityName,
                                @NotNull final Long inEntityGkey,
                                @NotNull final String inReason,
                                @NotNull final Serializable inCheGkey,
                                @NotNull final EventEnum inEventEnum) {
        // Nulls are not rejected here despite the annotations. isValid reports them, and record
        // skips such events.
        _entityName = inEntityName;
        _entityGkey = inEntityGkey;
        _reason = inReason;
        _cheGkey = inCheGkey;
        _eventEnum = inEventEnum;
    }

    // ----------------------------------------------------
    @Override
    @NotNull
    public String getEntityName() {
        return _entityName;
    }

    @Override
    @NotNull
    public Long getEntityGkey() {
        return _entityGkey;
    }

    @Override
    @NotNull
    public String getReason() {
        return _reason;
    }

    @Override
    @NotNull
    public Serializable getCheGkey() {
        return _cheGkey;
    }

    @Override
    @NotNull
    public EventEnum getEventEnum() {
        return _eventEnum;
    }

    // ----------------------------------------------------
    /**
     * this method defers to record(InventoryServiceEventRecorder, HiberCacheName2EntityClassSupplier, EventTypeResolver)
     * to handle the actual recording. The HiberCacheName2EntityClassSupplier will be constructed using this class' entity name and
     * the event type resolver will be used for the given event enum
     */
    @Override
    public void record() {
        // Uses the default recorder and resolves the entity class and event type from this event's
        // own name and enum.
        this.record(new BasicInventoryServiceEventRecorder(),
                new HiberCacheName2EntityClassSupplier(getEntityName()),
                new EventTypeResolver(getEventEnum()));
    }

    /**
     * Will do nothing if the monitoring event is invalid (has null fields)
     *
     * This method requires a user context as it will create a persistence template.
     *
     * If the che cannot be found in the database, we just exit quietly (no event created) and no exception thrown.
     *
     * If the entity class, the entity or the event type cannot be found, recording will stop.
     *
     * Otherwise we will create a service event.
     * @param inServiceEventRecorder - the recorder to use
     * @param inHiberCacheSupplier - the supplier for the class associated with the entity name
     * @param inEventTypeResolver - the resolver for the event type
     */
    @Override
    public void record(@NotNull final InventoryServiceEventRecorder inServiceEventRecorder,
                       @NotNull final HiberCacheName2EntityClassSupplier inHiberCacheSupplier,
                       @NotNull final EventTypeResolver inEventTypeResolver) {

        // Returns before the transaction is opened, so an invalid event needs no user context.
        if (!isValid()) {
            return;
        }
        // Needs a user context on the current thread.
        final PersistenceTemplate persistenceTemplate = new PersistenceTemplate(ContextHelper.getThreadUserContext());
        persistenceTemplate.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // The steps run in order: che, entity class, entity, then event type. Any missing
                // step ends the transaction silently, with no event and no log entry.
                final Che che = (Che) getHibernateApi().get(Che.class, getCheGkey());
                if (che == null) {
                    //It is possible that the che no longer exists in the database
                    return;
                }

                final Class entityClass = inHiberCacheSupplier.get();
                if (entityClass == null) {
                    return;
                }

                // The entity is looked up by the resolved class and this event's gkey.
                final Entity relatedEntity = (Entity) getHibernateApi().get(entityClass, getEntityGkey());
                if (relatedEntity == null) {
                    return;
                }

                final EventType eventType = inEventTypeResolver.get();
                if (eventType == null) {
                    return;
                }

                // A BizViolation is logged and swallowed, so it never reaches the caller. Other
                // exceptions are not caught here.
                try {
                    inServiceEventRecorder.recordServiceEventAfterCheckingForDuplicates(che, relatedEntity, eventType, getReason());
                } catch (final BizViolation inBizViolation) {
                    LOGGER.error("Exception while recording a service event [" + inBizViolation.getLocalizedMessage() + "]", inBizViolation);
                }
            }
        });
    }

    // ----------------------------------------------------
    /**
     * There are quite a few fields which are not allowed to be null for this record method to be successful
     * @return - true if none of the required fields is null
     */
    @Override
    public boolean isValid() {
        // Any one null field makes the event invalid. The order of the checks has no effect on the
        // result.
        if (getCheGkey() == null) {
            return false;
        }
        if (getEntityGkey() == null) {
            return false;
        }
        if (getEntityName() == null) {
            return false;
        }
        if (getReason() == null) {
            return false;
        }
        if (getEventEnum() == null) {
            return false;
        }
        return true;
    }

    /**
     * Keep this fixed so serialized events stay readable when the class changes.
     */
    private static final long serialVersionUID = 8981082269919929841L;
    private static final Logger LOGGER = Logger.getLogger(BasicMonitoringEvent.class);

    private final String _entityName;
    private final Long _entityGkey;
    private final String _reason;
    private final Serializable _cheGkey;
    private final EventEnum _eventEnum;
}
