package com.talbero.framework.presentation.view;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.table.ITableController;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.variforms.VariformDefinitions;
import com.talbero.framework.presentation.variforms.api.TableVariform;
import com.talbero.framework.util.BizViolation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host framework: the client-independent part of a table view. Its attributes
 * come from the launching command ("entityname", "source", "parent", "masterRefField",
 * "masterRefFieldValue", "variformId"); its query selects the entities of its entity name, those of
 * the master key when it has a master field, with the columns of its table variform; a custom model
 * (rows of values) replaces the query when given.
 */
public abstract class AbstractSharedUiTableManager implements ISharedUiTableManager {
    private final Map<String, Object> _attributes = new HashMap<String, Object>();
    private List _currentSelection;
    private ITableController _tableController;

    protected void init() {
    }

    /** Called by the host once the manager has its attributes and table controller: runs init. */
    public void initialize() {
        init();
    }

    public void dispose() {
    }

    public DataQuery createQuery() {
        String entityName = (String) getAttribute("entityname");
        if (entityName == null) {
            return null;
        }
        DomainQuery dq = QueryUtils.createDomainQuery(entityName);
        TableVariform table = VariformDefinitions.findTable((String) getAttribute("variformId"));
        if (table != null) {
            dq.addDqFields(table.getQueryFields(getRequestContext()));
        }
        Object masterField = getAttribute("masterRefField");
        Serializable masterKey = getMasterPrimaryKey();
        if (masterField instanceof MetafieldId && masterKey != null) {
            dq.addDqPredicate(PredicateFactory.eq((MetafieldId) masterField, masterKey));
        }
        return dq;
    }

    /** Rows of values shown instead of the query's; null: the query is used. */
    public List createCustomModel(Map inArgs) throws BizViolation {
        return null;
    }

    /** Submits the rows of a custom model; null when the table submits through its entity. */
    public BizResponse[] submit(String inEntityName, Serializable[] inPrimaryKeys) {
        return null;
    }

    protected IEntityCommand getEntityDeleteCommand(String inFormId, Map inArgs) {
        return null;
    }

    public Serializable getMasterPrimaryKey() {
        return (Serializable) getAttribute("masterRefFieldValue");
    }

    public Serializable getSourcePrimaryKey() {
        List source = (List) getAttribute("source");
        return source == null || source.isEmpty() ? null : (Serializable) source.get(0);
    }

    public void onSelectionChanged(List<Serializable> inSelection) {
        _currentSelection = inSelection;
    }

    public List getCurrentSelection() {
        return _currentSelection;
    }

    public void setCurrentSelection(List inSelection) {
        _currentSelection = inSelection;
    }

    public void onTabActivation(CarinaUIEvent inEvent) {
    }

    /** Enables or disables the table's places offering the action. */
    protected void enableActionElements(UserAction inAction, boolean inEnabled) {
        if (_tableController != null) {
            _tableController.enableActionElements(inAction, inEnabled);
        }
    }

    public boolean isGrantedBySecurity(UserAction inAction) {
        return FrameworkPresentationUtils.isGrantedBySecurity(inAction, null);
    }

    /** Whether changes of entities of that name change the rows of this table. */
    public boolean isAffectedByEntity(String inEntityName) {
        return inEntityName != null && inEntityName.equals(getAttribute("entityname"));
    }

    public ITableController getTableController() {
        return _tableController;
    }

    public void setTableController(ITableController inTableController) {
        _tableController = inTableController;
    }

    public Object getAttribute(String inName) {
        return _attributes.get(inName);
    }

    public void setAttribute(String inName, Object inValue) {
        _attributes.put(inName, inValue);
    }

    public Map<String, Object> getAttributes() {
        return _attributes;
    }

    public RequestContext getRequestContext() {
        return PresentationContextUtils.getRequestContext();
    }
}
