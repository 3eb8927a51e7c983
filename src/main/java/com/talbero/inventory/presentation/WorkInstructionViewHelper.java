/*
 * Runs work-instruction (WI) queries and changes for one user, each inside a persistence
 * transaction opened for the user context given at construction. Every public method except
 * createOrUpdateWiToPosition wraps its work in a CarinaPersistenceCallback and runs it through a
 * PersistenceTemplate. Errors found in the returned MessageCollector are rethrown as a
 * BizViolation. Values are carried out of the anonymous callbacks through one-element arrays, and
 * lookups are limited to the facility set on the calling thread. createPlanToSlot resolves a yard
 * position and hands it to createOrUpdateWiToPosition, while the revert and complete methods
 * delete WIs or finish them by moving their unit.
 */
package com.talbero.inventory.presentation;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.MoveInfoBean;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Presentation helper for SPARCS Terminal Operations
 */

public class WorkInstructionViewHelper {
        /**
         * User context handed to every PersistenceTemplate this helper creates, so each
         * transaction runs for that user; it is set once in the constructor and never changed.
         */
        private UserContext _userContext;

        public WorkInstructionViewHelper(UserContext inUserContext) {
                _userContext = inUserContext;
        }

        /**
         * Loads the entity of the given class by its primary key through HibernateApi and casts it
         * to HibernatingEntity; createPlanToSlot uses it to fetch the UFV it plans.
         */
        private HibernatingEntity findByGkey(Class inClass, Serializable inGkey) {
                return (HibernatingEntity) HibernateApi.getInstance().load(inClass, inGkey);
        }

        /**
         * This gets the WIs shown in SPARCS for the Ufv identified by the inUfvGkey in the current facility,
         * ordered by move number.
         * @param inUfvGkey
         * @param inIncludeCompleted This boolean determines whether the returned WIs should include those that are COMPLETEDs or not
         * @return QueryResult
         * @throws BizViolation
         */
        public QueryResult getWorkInstructions(final Serializable inUfvGkey, final boolean inIncludeCompleted) throws BizViolation {
                // The anonymous callback cannot assign a captured local variable, so it writes its
                // QueryResult into slot 0 of this final array and the method reads it back after
                // the transaction.
                final Object[] result = new Object[1];

                CarinaPersistenceCallback callback = new CarinaPersistenceCallback() {
                        protected void doInTransaction() {
                                // find all WIs for the given ufv

                                // get a domainquery object
                                DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction");
                                // Only the WI gkey and pkey are selected, so each result row
                                // carries these two values rather than a whole WorkInstruction
                                // entity.
                                dq.addDqField(MovesField.WI_GKEY);
                                dq.addDqField(MovesField.WI_PKEY);

                                // add a condition of WI stage NOT EQUAL 'COMPLETE'
                                if (!inIncludeCompleted){
                                        dq.addDqPredicate(PredicateFactory.ne(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE));
                                }

                                // The facility comes from the thread context, so the same UFV key
                                // can give different rows depending on the facility the caller is
                                // working in.
                                dq.addDqPredicate(PredicateFactory.eq(UnitField.WI_FACILITY, ContextHelper.getThreadFacilityKey()));

                                // need only show in sparcs WIs
                                dq.addDqPredicate(PredicateFactory.eq(UnitField.WI_VISIBLE_IN_SPARCS, Boolean.TRUE));

                                // only those on the passed in Unit please
                                dq.addDqPredicate(PredicateFactory.eq(UnitField.WI_UFV_GKEY, inUfvGkey));
                                dq.setFullLeftOuterJoin(true);

                                // ordered by move serial please
                                dq.addDqOrdering(Ordering.asc(MovesField.WI_MOVE_NUMBER));

                                // findValuesByDomainQuery returns the selected field values,
                                // matching the two fields added above, ordered by ascending move
                                // number.
                                QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);

                                result[0] = qr;
                        }
                };
                PersistenceTemplate pt = new PersistenceTemplate(_userContext);
                // invoke runs doInTransaction inside a transaction and returns the collector
                // holding any messages raised during it.
                MessageCollector mc = pt.invoke(callback);
                // A failed query surfaces as a thrown BizViolation, so the caller never gets a
                // partial result from a failed transaction.
                if (mc.hasError()) {
                        throw CarinaUtils.convertToBizViolation(mc);
                }

                // Slot 0 holds the QueryResult stored by the callback.
                return (QueryResult)result[0];
        }

        /**
         * This method gets the next WI to be executed for the passed in UFV. It returns a ValueHolder with indicated
         * fields from the WI
         * @param inUfvGkey     GKey of the unit which to get the next WI from
         * @param inFields      A list of fields to fill in in the ValueHolder
         * @return              A ValueHolder containing the passed in fields for the next WI
         * @throws BizViolation
         */
        public ValueHolder getNextWiValueHolder(final Serializable inUfvGkey, final MetafieldIdList inFields) throws BizViolation {
                final Object[] result = new Object[1];

                CarinaPersistenceCallback callback = new CarinaPersistenceCallback() {
                        protected void doInTransaction() {
                                // Choosing which WI counts as next, and which fields are copied,
                                // happens in UnitFacilityVisit; this method only supplies the
                                // transaction and turns errors into a BizViolation.
                                ValueHolder vh = UnitFacilityVisit.getNextWiValueHolder(inUfvGkey, inFields);

                                result[0] = vh;
                        }
                };
                PersistenceTemplate pt = new PersistenceTemplate(_userContext);
                MessageCollector mc = pt.invoke(callback);
                if (mc.hasError()) {
                        throw CarinaUtils.convertToBizViolation(mc);
                }

                return (ValueHolder)result[0];
        }

        /**
         * Plans the unit to the given position in the current yard, using the work queue of the current user.
         * @param inUfvGkey
         * @param inLocType
         * @param inLocId
         * @param inLocSlot
         * @throws BizViolation
         */
        public void createPlanToSlot(final Serializable inUfvGkey, final LocTypeEnum inLocType,
                                             final String inLocId, final String inLocSlot
        )
                        throws BizViolation {

                CarinaPersistenceCallback callback = new CarinaPersistenceCallback() {
                        protected void doInTransaction() {
                                try {
                                        // The UFV is loaded inside the transaction so the WI
                                        // created or changed below is saved in the same unit of
                                        // work.
                                        UnitFacilityVisit ufv = (UnitFacilityVisit) findByGkey(UnitFacilityVisit.class, inUfvGkey);

                                        // find the uyv for current yard
                                        UnitYardVisit uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());
                                        // A unit with no visit in the thread's yard cannot be
                                        // planned there; the plain Exception thrown here is caught
                                        // below and registered as an error rather than escaping
                                        // the callback.
                                        if (uyv == null) {
                                                throw new Exception("No uyv found for ufv: " + ufv.toString());
                                        }

                                        // generate or find the work queue for this user and yard
                                        WorkQueue wq = WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYardKey(),
                                                                                  ContextHelper.getThreadUserId());

                                        // now resolve the planposition
                                        LocPosition planPosition = LocPosition.resolvePosition(
                                                        ContextHelper.getThreadFacility(),
                                                        inLocType, inLocId, inLocSlot, null, ufv.getBasicLength());


                                        // if there is already a W.I. in the queue, update the position on that one. Otherwise make a new one.
                                        createOrUpdateWiToPosition(uyv, wq, planPosition);

                                } catch (Exception e) {
                                        // Any failure in this block, including the missing-UYV
                                        // case and errors while resolving the position, is
                                        // registered on the thread's message collector instead of
                                        // propagating.
                                        MessageCollector mc = ContextHelper.getThreadMessageCollector();
                                        mc.registerExceptions(e);
                                }
                        }
                };
                PersistenceTemplate pt = new PersistenceTemplate(_userContext);
                // The collector returned by invoke is checked, and any error it holds is rethrown
                // as a BizViolation.
                MessageCollector mc = pt.invoke(callback);
                if (mc.hasError()) {
                        throw CarinaUtils.convertToBizViolation(mc);
                }
        }

        /**
         * <p/>
         * If the current unit has uncompleted W.I. in the queue, update the position on that one.
         * Otherwise make a new one.
         *
         * @param inUyv
         * @param inWq
         * @param inPosition
         * @return The WI that's created or updated
         * @throws Exception
         */
        public WorkInstruction createOrUpdateWiToPosition(UnitYardVisit inUyv, WorkQueue inWq, LocPosition inPosition)
                        throws Exception {
                // Reuses the uncompleted WI with the highest move number and only moves it to
                // inPosition; otherwise it creates a WI numbered one past the count of all the
                // UYV's WIs, completed ones included. Example: WIs numbered 1 and 2, both
                // COMPLETE, give no reusable WI, so a new one is created with move number 3.0. If
                // WI 2 were not complete, it would be kept and only its position set. A null list
                // gives move number 1.
                WorkInstruction wi = null;
                Double moveNumber = 1d;
                List uyvWiList = inUyv.getUyvWiList();
                if (uyvWiList != null) {
                        WorkInstruction lastUncompletedWi = null;
                        // The start value is below any real move number, so the first uncompleted
                        // WI is always taken. Because the test below is strictly greater-than, the
                        // earliest WI in list order wins on equal move numbers.
                        double highestMoveNumber = Integer.MIN_VALUE;
                        for (Object el : uyvWiList) {
                                WorkInstruction aWi = (WorkInstruction) el;
                                // Completed WIs are never reused, but they still count toward the
                                // new move number below.
                                if (WiMoveStageEnum.COMPLETE.equals(aWi.getWiMoveStage())) {
                                        continue;
                                }
                                if (aWi.getWiMoveNumber() > highestMoveNumber) {
                                        highestMoveNumber = aWi.getWiMoveNumber();
                                        lastUncompletedWi = aWi;
                                }
                        }

                        if (lastUncompletedWi != null) {
                                wi = lastUncompletedWi;
                        }

                        // Uses the full list size, not highestMoveNumber; an empty list gives 1.0,
                        // as when the list is null.
                        moveNumber = uyvWiList.size() + 1d;
                }

                if (wi == null) {
                        // The work queue is used only on this path; a reused WI keeps the queue it
                        // already has.
                        wi = WorkInstruction.createOrUpdateWorkInstructionToPosition(inUyv, moveNumber, inWq, inPosition);
                } else {
                        // Only the position of the reused WI is set; its move number and stage are
                        // left as they are.
                        wi.setFieldValue(MovesField.WI_POSITION, inPosition);
                }
                return wi;
        }


        /**
         * Deletes each WI key in one transaction; an empty array does nothing. Keys are matched
         * only within the thread's facility, and a key that matches nothing is logged and skipped
         * rather than failing the call.
         */
        public void revertWorkInstructions(final Serializable[] inGkeys) throws BizViolation {

                CarinaPersistenceCallback callback = new CarinaPersistenceCallback() {
                        protected void doInTransaction() {
                                for (Serializable wiGkey : inGkeys) {
                                        DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction");
                                        dq.addDqPredicate(PredicateFactory.eq(MovesField.WI_GKEY, wiGkey));
                                        // The facility predicate makes a WI from another facility
                                        // look absent, so it reaches the warning branch instead of
                                        // being deleted.
                                        dq.addDqPredicate(PredicateFactory.eq(
                                                        MovesField.WI_FACILITY, ContextHelper.getThreadFacilityKey()));
                                        WorkInstruction wi = (WorkInstruction) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
                                        if (wi != null) {
                                                // Deletion goes through ArgoUtils.carefulDelete
                                                // rather than a direct delete.
                                                ArgoUtils.carefulDelete(wi);
                                        } else {
                                                LOGGER.warn("No Work Instruction found for gkey: " + wiGkey.toString());
                                        }
                                }
                        }
                };
                PersistenceTemplate pt = new PersistenceTemplate(_userContext);
                MessageCollector mc = pt.invoke(callback);
                if (mc.hasError()) {
                        throw CarinaUtils.convertToBizViolation(mc);
                }
        }

        /**
         * For each key, moves the WI's unit to the WI's position as a yard move stamped with the
         * current time, then marks the WI COMPLETE. A missing WI or UFV throws
         * IllegalArgumentException, which is caught below and registered as an error. That ends
         * the loop at that key, after earlier keys were already handled in the same callback.
         */
        public void completeWorkInstructions(final Serializable[] inGkeys) throws BizViolation {

                CarinaPersistenceCallback callback = new CarinaPersistenceCallback() {
                        protected void doInTransaction() {
                                try {
                                        for (Serializable wiGkey : inGkeys) {
                                                DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction");
                                                dq.addDqPredicate(PredicateFactory.eq(MovesField.WI_GKEY, wiGkey));
                                                dq.addDqPredicate(PredicateFactory.eq(
                                                                MovesField.WI_FACILITY, ContextHelper.getThreadFacilityKey()));
                                                WorkInstruction wi = (WorkInstruction) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
                                                // Unlike revertWorkInstructions, an unknown or
                                                // out-of-facility key is treated as an error, not
                                                // skipped.
                                                if (wi == null) {
                                                        throw new IllegalArgumentException("No Work Instruction found for gkey: " + wiGkey.toString());
                                                }

                                                UnitFacilityVisit wiUfv = wi.getWiUyv().getUyvUfv();
                                                if (wiUfv == null) {
                                                        throw new IllegalArgumentException("No Ufv found for Work Instruction with gkey: " + wiGkey.toString());
                                                }

                                                // Builds the default move information for a yard
                                                // move, timestamped now.
                                                MoveInfoBean moveInfo = MoveInfoBean.createDefaultMoveInfoBean(
                                                                WiMoveKindEnum.YardMove, new Date());

                                                // The unit is moved before the stage is set, so a WI
                                                // whose move throws is never marked COMPLETE.
                                                wiUfv.moveOrCorrectPosition(wi.getWiPosition(), moveInfo);
                                                wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE);
                                        }
                                } catch (Exception e) {
                                        MessageCollector mc = ContextHelper.getThreadMessageCollector();
                                        mc.registerExceptions(e);
                                }
                        }
                };
                PersistenceTemplate pt = new PersistenceTemplate(_userContext);
                MessageCollector mc = pt.invoke(callback);
                if (mc.hasError()) {
                        throw CarinaUtils.convertToBizViolation(mc);
                }
        }

        /**
         * Logger used by revertWorkInstructions to report keys with no matching WI.
         */
        private static final Logger LOGGER = Logger.getLogger(WorkInstructionViewHelper.class);
}
