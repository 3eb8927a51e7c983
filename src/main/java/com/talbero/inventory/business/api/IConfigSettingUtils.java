/*
 * Provides two static helpers that reset config settings. Each runs its work in one transaction
 * through the given persistence template and returns the template's message collector. One helper
 * writes a null value for each setting at the operator, complex, facility and yard scopes of the
 * current thread's context. The other deletes the stored setting rows for each config id across
 * all scopes.
 */
package com.talbero.inventory.business.api;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.framework.ConfigSettingField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.message.MessageCollector;

import java.io.Serializable;
import java.util.stream.Stream;

public interface IConfigSettingUtils {

	static MessageCollector clearConfigSettings(final PersistenceTemplate inPt, final Config ...inConfigSettings){
		return inPt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// The context keys and user are read once, before the loop, so every setting is
				// written against the same four scope keys.
				ConfigProvider cp = (ConfigProvider)Roastery.getBean("configProvider");
				Serializable oprGkey = ContextHelper.getThreadOperatorKey();
				Serializable cpxGkey = ContextHelper.getThreadComplexKey();
				Serializable fcyGkey = ContextHelper.getThreadFacilityKey();
				Serializable yrdGkey = ContextHelper.getThreadYardKey();
				UserContext user = ContextHelper.getThreadUserContext();

				Stream.of(inConfigSettings).forEach(cfg -> {
						// Writes a null value for the setting at each scope in turn: operator,
						// complex, facility, then yard.
						cp.persistConfigSetting(user, cfg, null, ArgoScope.OPERATOR, oprGkey);
						cp.persistConfigSetting(user, cfg, null, ArgoScope.COMPLEX, cpxGkey);
						cp.persistConfigSetting(user, cfg, null, ArgoScope.FACILITY, fcyGkey);
						cp.persistConfigSetting(user, cfg, null, ArgoScope.YARD, yrdGkey);
				});
			}
		});
	}
	static MessageCollector nullifyConfigSettings(final PersistenceTemplate inPt, final Config ...inConfigsToNullify){
		return inPt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// With no configs given, the loop runs no query.
				Stream.of(inConfigsToNullify).forEach(c -> {
					DomainQuery dq = QueryUtils.createDomainQuery("ConfigSetting")
							.addDqPredicate(PredicateFactory.eq(ConfigSettingField.CNFIG_ID, c.getConfigId()));
					//Delete the setting at every scope, not only the current one
					dq.setScopingEnabled(false);
					// One bulk delete per config, matched only by its config id.
					getHibernateApi().deleteByDomainQuery(dq);
				});
			}
		});
	}
}
