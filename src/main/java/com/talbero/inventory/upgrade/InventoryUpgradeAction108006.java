/*
 * Moves damage records from EquipmentState to UnitEquipment, one operator at a time, as the
 * upgrade step for build 108006. upgradeTask lowers Hibernate logging and times the run. It
 * collects every Operator key, and for each one runs the move in a persistence transaction and
 * then clears that operator's damage columns in inv_eq_state through JDBC. A failure for any
 * operator ends the run and comes back as a warning message.
 */
package com.talbero.inventory.upgrade;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.AllOtherFrameworkPropertyKeys;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.business.units.UnitEquipment;

import java.io.Serializable;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.JdbcTemplate;

public class InventoryUpgradeAction108006 extends AbstractUpgradeAction {

	public Integer getBuildNumber() {
		return BUILD_NUMBER;
	}

	public MessageCollector upgradeTask() {

		LOGGER.warn("");
		LOGGER.warn("upgradeTask: Moving Damages from EquipmentState entity to UnitEquipment...");

		// turn off hibernate noise during this big update
		Level prevLevel = LogUtils.pushLogLevel("org.hibernate", Level.WARN);
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

		try {
			CodeTimer ct = new CodeTimer(LOGGER, Level.WARN);
			ct.report("schema task");
			// CodeTimer logs elapsed time at WARN around the move.
			fasterUpgradeOfDamagesFromEqsToUe();
			ct.report("Move Damages from EquipmentState entity to UnitEquipment");

		} catch (Exception e) {
			LOGGER.warn("upgradeTask for action InventoryUpgradeAction108006: failed upgrade - " + e);
			messageCollector.appendMessage(MessageLevel.WARNING, AllOtherFrameworkPropertyKeys.FAILURE__UPGRADE, null, null);
		}

		// turn Hibernate noise back on.
		LogUtils.setLogLevel("org.hibernate", prevLevel);
		return messageCollector;
	}

	private void fasterUpgradeOfDamagesFromEqsToUe() {
		//  Upgrade the damages operator by operator
		DomainQuery dq = QueryUtils.createDomainQuery("Operator");

		UserContext userContext = UserContextUtils.getSystemUserContext();
		// Keys come from a domain query over all Operator records, run under the system user
		// context.
		Serializable[] operatorKeys = getPrimaryKeysFromDq(dq, userContext);

		// Operators are handled one after another. The first exception stops the loop, so later
		// operators are left unprocessed.
		for (Serializable operatorKey : operatorKeys) {
			upgradeDamagesModelForOneOperator(operatorKey);
		}
	}

	/**
	 * Moves the damages of one operator from EquipmentState to UnitEquipment, then detaches them from the EquipmentState records.
	 */
	public void upgradeDamagesModelForOneOperator(Serializable inOperatorKey) {

		// turn off hibernate noise during this big update
		Level prevLevel = LogUtils.pushLogLevel("org.hibernate", Level.WARN);
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

		// Build the code for a user context within the operator
		final UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.OPERATOR, inOperatorKey);
		// The move runs in its own persistence transaction under a system context scoped to this
		// operator. It finishes before the JDBC update below starts.
		PersistenceTemplate pt = new PersistenceTemplate(userContext);
		FasterDamagesUpgrade callBack = new FasterDamagesUpgrade(inOperatorKey);
		pt.invoke(callBack);

		try {
			// set the damages of the EquipState records null so they cannot be evaluated later.
			LOGGER.warn("upgradeTask: detach damages from EquipmentState ...");
			// The clearing runs only after the move has copied the damages, so swapping the two
			// steps would null the references before anything was copied.
			String updateString = "UPDATE inv_eq_state SET dmgs_gkey = null, damage = null WHERE opr_gkey = ?";

			JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
			// The operator key is bound as the single parameter, so only that operator's rows
			// change.
			jt.update(updateString, new Object[]{inOperatorKey});
			LOGGER.info("...successfully detached damages");

		} catch (BadSqlGrammarException e) {
			LOGGER.warn(e);
			messageCollector.appendMessage(BizFailure.wrap(e));
			throw e;
		} catch (Exception upgradeException) {
			LOGGER.warn("upgradeTask: Problem in detaching damages...");
			messageCollector.registerExceptions(upgradeException);
			throw upgradeException;
		} finally {
			// turn Hibernate noise back on.
			LogUtils.setLogLevel("org.hibernate", prevLevel);
		}
	}

	/**
	 * Moves the damages of one operator from EquipmentState to UnitEquipment.
	 */
	@SuppressWarnings("serial")
	private static class FasterDamagesUpgrade extends CarinaPersistenceCallback {

		FasterDamagesUpgrade(Serializable inOprGkey) {
			_oprGkey = inOprGkey;
		}

		/**
		 * Runs inside the transaction that PersistenceTemplate.invoke opens, for the single
		 * operator key given to the constructor.
		 */
		protected void doInTransaction() {
			UnitEquipment.moveDamagesFromEqsToUe(_oprGkey);
		}

		private Serializable _oprGkey;
	}



	private Serializable[] getPrimaryKeysFromDq(DomainQuery inDq, UserContext inUc) {
		PersistenceTemplate pt = new PersistenceTemplate(inUc);
		// A one-element array lets the anonymous callback pass its result out, since it can only
		// capture effectively final locals.
		final Object[] gkeyHolder = new Object[1];
		pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				gkeyHolder[0] = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(inDq);
			}
		});
		// The cast expects findPrimaryKeysByDomainQuery to have returned a Serializable array, set
		// inside the callback's transaction.
		return (Serializable[]) gkeyHolder[0];
	}


	private static final Integer BUILD_NUMBER = 108006;
	private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction108006.class);
}
