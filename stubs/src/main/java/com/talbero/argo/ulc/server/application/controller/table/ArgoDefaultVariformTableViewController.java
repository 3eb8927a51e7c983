package com.talbero.argo.ulc.server.application.controller.table;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.table.DefaultTableDefinition;
import com.talbero.framework.presentation.table.ITableDefinition;
import com.talbero.framework.presentation.table.TableQueryFactory;
import com.talbero.framework.presentation.ui.event.ICarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.variforms.api.TableVariform;
import com.talbero.framework.presentation.view.AbstractSharedUiTableManager;
import com.talbero.framework.presentation.variforms.VariformDefinitions;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.controller.ShowHelpEntityCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.presentation.command.DeleteFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.table.ITableActionDescription;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.controller.table.RefreshTableEntityCommand;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.event.CarinaEntityUIEvent;
import com.talbero.framework.ulc.server.application.model.table.PrimaryKeyQueryTableModel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.table.BorderedMetafieldTableView;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.ulc.server.extension.ULCDropDownButton;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCMenuItem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host framework: the controller of a desktop table variform. Its view holds a
 * table whose model runs the controller's query (the table variform's entity, or the query of
 * the table manager its table names) through the stand-in persistence, again when entities of the table are created,
 * updated or deleted (a CREATE, UPDATE or DELETE event); its actions are kept by user action with the places they are
 * offered, each with its command (its create and update given the table manager as "sourceTableSharedUiManager"; nothing
 * is drawn).
 */
public class ArgoDefaultVariformTableViewController implements ITableViewController {
    private final String _tableVariformId;
    private final String _formVariformId;
    private TableVariform _table;
    private IMetafieldTableView _tableView;
    private AbstractSharedUiTableManager _sharedUiTableManager;
    private final Map<String, Object> _attributes = new HashMap<String, Object>();
    private final Map<UserAction, List<TableLocation>> _actionLocations = new LinkedHashMap<UserAction, List<TableLocation>>();
    private final Map<UserAction, IEntityCommand> _commands = new HashMap<UserAction, IEntityCommand>();
    private final Map<UserAction, ULCComponent> _elements = new HashMap<UserAction, ULCComponent>();
    /** Entities of the table created, updated or deleted (a CREATE, UPDATE or DELETE event published): the rows are read again. */
    private final ICarinaUIEventListener _entityListener = new ICarinaUIEventListener() {
        public void onCarinaUIEvent(ICarinaUIEvent inEvent) {
            if (inEvent instanceof CarinaEntityUIEvent && Arrays.asList(FrameworkUserActions.CREATE, FrameworkUserActions.UPDATE,
                    FrameworkUserActions.DELETE).contains(((CarinaEntityUIEvent) inEvent).getAction())
                    && isAffectedByEntity(((CarinaEntityUIEvent) inEvent).getEntityName())) {
                refresh();
            }
        }
    };

    public ArgoDefaultVariformTableViewController(String inTableVariformId) {
        this(inTableVariformId, null);
    }

    public ArgoDefaultVariformTableViewController(String inTableVariformId, String inFormVariformId) {
        _tableVariformId = inTableVariformId;
        _formVariformId = inFormVariformId;
    }

    public ArgoDefaultVariformTableViewController(TableVariform inTable) {
        this(inTable.getVariformId(), null);
        _table = inTable;
    }

    /** The table variform; one without a definition here shows the entity named by the "entityname" attribute. */
    public TableVariform getTable() {
        if (_table == null) {
            _table = ViewHelper.findTable(_tableVariformId);
            if (_table == null) {
                _table = new TableVariform(_tableVariformId, null, (String) getAttribute("entityname"), new MetafieldIdList(), null);
            }
        }
        return _table;
    }

    public ITableDefinition getTableDefinition() {
        return new DefaultTableDefinition(getTable());
    }

    /** The view, built on first use: given its model (the query, run when the rows are first read), then configured. */
    public IMetafieldTableView getTableView() {
        if (_tableView == null) {
            _tableView = new BorderedMetafieldTableView();
            _tableView.getTable().setModel(new PrimaryKeyQueryTableModel(createQuery(), getTableDefinition().getColumns()));
            addVariformActions();
            configureTableView(_tableView);
            finalizeTableView(_tableView);
            FrameworkPresentationUtils.getCarinaUIEventManager().addListener(_entityListener);
        }
        return _tableView;
    }

    /** The entities of the table variform, or the table manager's query when it has one. */
    protected DataQuery createQuery() {
        DataQuery query = getSharedUiTableManager().createQuery();
        if (query == null && getTable().getEntityName() != null) {
            query = new TableQueryFactory().createDomainQuery(getTable(), getTableDefinition());
        }
        return query;
    }

    /** Adds the standard actions: the select-action drop down, create, update, view, delete, refresh, filter, help. */
    protected void configureTableView(IMetafieldTableView inTableView) {
        TableLocation.TableLocationList everywhere = new TableLocation.TableLocationList().add(TableLocation.BUTTON_PANE)
                .add(TableLocation.CONTEXT_MENU).add(TableLocation.KEYBOARD_SHORTCUT);
        putAction(FrameworkUserActions.SELECT_ACTION, TableLocation.DROP_DOWN_BUTTON_PANE, null);
        _elements.put(FrameworkUserActions.SELECT_ACTION, new ULCDropDownButton());
        if (_formVariformId != null) {
            IEntityCommand create = createCreateCommand(_formVariformId, inTableView);
            if (create instanceof ShowCreateFormCommand) {
                ((ShowCreateFormCommand) create).setAttribute("sourceTableSharedUiManager", getSharedUiTableManager());
            }
            putAction(FrameworkUserActions.CREATE, everywhere, create);
            IEntityCommand update = createUpdateCommand(_formVariformId, inTableView);
            if (update instanceof ShowUpdateFormCommand) {
                ((ShowUpdateFormCommand) update).setAttribute("sourceTableSharedUiManager", getSharedUiTableManager());
            }
            putAction(FrameworkUserActions.UPDATE, new TableLocation.TableLocationList().add(everywhere).add(TableLocation.DOUBLE_CLICK), update);
            putAction(FrameworkUserActions.DELETE, everywhere, createDeleteCommand(_formVariformId, inTableView));
        }
        putAction(FrameworkUserActions.QUERY, everywhere, createRefreshCommand());
        putAction(FrameworkUserActions.FILTER_SEARCH, everywhere, createFilterCommand());
        putAction(FrameworkUserActions.HELP, TableLocation.BUTTON_PANE, createHelpCommand());
    }

    /** Called once the view is configured and filled. */
    protected void finalizeTableView(IMetafieldTableView inTableView) {
    }

    /** The actions the table variform names; none are defined here. */
    protected void addVariformActions() {
    }

    protected IEntityCommand createCreateCommand(String inFormId, IMetafieldTableView inTableView) {
        return new ShowCreateFormCommand(inFormId);
    }

    protected IEntityCommand createUpdateCommand(String inFormId, IMetafieldTableView inTableView) {
        return new ShowUpdateFormCommand(inFormId);
    }

    protected IEntityCommand createDeleteCommand(String inFormId, IMetafieldTableView inTableView) {
        return new DeleteFormDataCommand();
    }

    protected IEntityCommand createRefreshCommand() {
        return new RefreshTableEntityCommand(getTableView().getTable(), true);
    }

    protected IEntityCommand createFilterCommand() {
        return new RefreshTableEntityCommand(getTableView().getTable(), true);
    }

    protected IEntityCommand createHelpCommand() {
        return new ShowHelpEntityCommand(_tableVariformId);
    }

    private void putAction(UserAction inAction, TableLocation inLocations, IEntityCommand inCommand) {
        _actionLocations.put(inAction, inLocations.getLocations());
        _commands.put(inAction, inCommand);
    }

    public IEntityCommand getCommand(UserAction inAction) {
        return _commands.get(inAction);
    }

    /** Offers the action registered for the user action at those places. */
    protected void addRegisteredActionElement(UserAction inAction, TableLocation inLocations) {
        addRegisteredActionElement(null, inAction, inLocations, false);
    }

    /** Offers the registered action, under the parent menu when given; a menu action gets a drop down of its own. */
    protected void addRegisteredActionElement(UserAction inParent, UserAction inAction, TableLocation inLocations, boolean inIsMenu) {
        addActionElement(inParent, inAction, null, inLocations, ControllerHelper.getUiEntityCommandRegistry().get(inAction));
        if (inIsMenu) {
            _elements.put(inAction, new ULCDropDownButton());
        }
    }

    protected void addActionElement(UserAction inParent, UserAction inAction, ITableActionDescription inDescription,
                                    TableLocation inLocations, IEntityCommand inCommand) {
        if (!isGrantedBySecurity(inAction)) {
            return;
        }
        putAction(inAction, inLocations, inCommand);
        ULCComponent parent = inParent == null ? null : _elements.get(inParent);
        if (parent instanceof ULCDropDownButton) {
            ((ULCDropDownButton) parent).getDropDownMenu().add(new ULCMenuItem(inAction.getName()));
        }
    }

    protected void removeActionElement(UserAction inAction, TableLocation inLocations) {
        List<TableLocation> locations = _actionLocations.get(inAction);
        if (locations != null) {
            locations.removeAll(inLocations.getLocations());
        }
    }

    protected void removeActionElement(UserAction inParent, UserAction inAction, TableLocation inLocations) {
        removeActionElement(inAction, inLocations);
    }

    /** The component offering the action at that place (a drop down for a menu action). */
    protected ULCComponent getActionElement(UserAction inAction, TableLocation inLocation) {
        return _elements.get(inAction);
    }

    public void enableActionElements(UserAction inAction, boolean inEnabled) {
        ULCComponent element = _elements.get(inAction);
        if (element != null) {
            element.setEnabled(inEnabled);
        }
    }

    protected void addToDisplayMenu(UserAction inAction) {
        addRegisteredActionElement(FrameworkUserActions.SELECT_DISPLAY, inAction, TableLocation.DROP_DOWN_BUTTON_PANE, false);
    }

    protected void removeFromToDisplayMenu(UserAction inAction) {
        removeActionElement(inAction, TableLocation.DROP_DOWN_BUTTON_PANE);
    }

    protected void addDividerToPullDownMenu(UserAction inMenu, UserAction inBeforeAction) {
    }

    protected boolean isGrantedBySecurity(UserAction inAction) {
        return FrameworkPresentationUtils.isGrantedBySecurity(inAction, null);
    }

    public boolean isAffectedByEntity(String inEntityName) {
        return inEntityName != null && inEntityName.equals(getTable().getEntityName());
    }

    protected MetafieldId getClipboardCopyMetafieldId() {
        return null;
    }

    protected String getPopupMenuGroupCategory() {
        return null;
    }

    /** Gives a command launched from the table the table's attributes. */
    protected void addAttributesToCommand(IBaseCommand inCommand) {
        for (Map.Entry<String, Object> attribute : _attributes.entrySet()) {
            inCommand.setAttribute(attribute.getKey(), attribute.getValue());
        }
    }

    /** The query runs again. */
    public void refresh() {
        if (_tableView != null && _tableView.getTable().getModel() instanceof PrimaryKeyQueryTableModel) {
            ((PrimaryKeyQueryTableModel) _tableView.getTable().getModel()).refresh();
        }
    }

    /** The query is made again and runs. */
    public void replaceQuery() {
        if (_tableView != null && _tableView.getTable().getModel() instanceof PrimaryKeyQueryTableModel) {
            ((PrimaryKeyQueryTableModel) _tableView.getTable().getModel()).replaceBaseQuery(createQuery());
        }
    }

    public AbstractSharedUiTableManager getSharedUiTableManager() {
        if (_sharedUiTableManager == null) {
            _sharedUiTableManager = VariformDefinitions.createTableManager(_tableVariformId != null ? _tableVariformId
                    : VariformDefinitions.findTableOfController(getClass()));
            _sharedUiTableManager.getAttributes().putAll(_attributes);
            _sharedUiTableManager.setAttribute("entityname", getTable().getEntityName());
            _sharedUiTableManager.setTableController(this);
            _sharedUiTableManager.initialize();
        }
        return _sharedUiTableManager;
    }

    public void dispose() {
        FrameworkPresentationUtils.getCarinaUIEventManager().removeListener(_entityListener);
        internalDispose();
    }

    protected void internalDispose() {
    }

    public Object getAttribute(String inName) {
        return _attributes.get(inName);
    }

    public void setAttribute(String inName, Object inValue) {
        _attributes.put(inName, inValue);
    }

    public RequestContext getRequestContext() {
        return UlcRequestContextFactory.currentUlcRequestContext();
    }

    public UserContext getUserContext() {
        return getRequestContext().getUserContext();
    }
}
