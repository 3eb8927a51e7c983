/*
 * Lists the goods documents that belong to any declaration of one goods record, using a variform
 * table whose query is narrowed by two nested subqueries. The goods key is fixed at construction,
 * and the query is built from it whenever the controller creates one. The parent form is only
 * stored and returned.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;
import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.presentation.table.TableQueryFactory;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;

@SuppressWarnings({"unchecked", "unused"})
public class UnitGoodsDocumentsInspectorPanel extends AbstractTableViewInspectorPanel{

	// Read by the anonymous controller's createQuery, so it must be set before the table runs its
	// query.
	private Serializable _gdsGkey;
	private IMetafieldForm _parentForm;

	public UnitGoodsDocumentsInspectorPanel(Serializable inGdsGkey) {
		super();
		_gdsGkey = inGdsGkey;
	}

	public void setParentForm(IMetafieldForm inForm) {
		_parentForm = inForm;
	}

	@Override
	public IMetafieldForm getParentForm() {
		return _parentForm;
	}

	@Override
	protected ITableViewController createTableViewController() {
		// Overrides only the query, filtering it by _gdsGkey; all other table behaviour comes from
		// the "INV110" controller.
		ITableViewController controller = new ArgoDefaultVariformTableViewController("INV110") {
			@Override
			protected DataQuery createQuery() {
				TableQueryFactory tableQueryFactory = new TableQueryFactory();
				// Innermost step: the GoodsBase keys equal to _gdsGkey, which is at most that one
				// key.
				DomainQuery goodsgKey = QueryUtils.createDomainQuery("GoodsBase")
						.addDqField(UnitField.GDS_GKEY)
						.addDqPredicate(PredicateFactory.eq(UnitField.GDS_GKEY, _gdsGkey));

				// Middle step: the declaration keys whose goods field is in the set above; for
				// example, goods 7 with declarations 11 and 12 yields {11, 12}.
				DomainQuery gdsDecgKey = QueryUtils.createDomainQuery("GoodsDeclaration")
						.addDqField(UnitField.GDSDECL_GKEY)
						.addDqPredicate(PredicateFactoryBase.subQueryIn(goodsgKey, UnitField.GDSDECL_GOODS));

				// Outer step: table rows whose declaration field is in that set, so the documents
				// of declarations 11 and 12 appear.
				DataQuery dq = tableQueryFactory.createDomainQuery(getTable(), getTableDefinition())
						.addDqPredicate(PredicateFactoryBase.subQueryIn(gdsDecgKey, UnitField.GDSDOC_GOODS_DECLARATION));
				return dq;
			}
		};
		return controller;
	}

	public String getInspectorName() {
		return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_GOODS_DOCUMENTS);
	}
}
