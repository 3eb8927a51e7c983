package com.talbero.framework.presentation.variforms;

import com.talbero.argo.presentation.controller.ArgoDefaultFormController;
import com.talbero.argo.presentation.ui.inspector.DefaultArgoInspectorController;
import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;
import com.talbero.argo.ulc.server.application.view.form.inspector.DefaultArgoInspectorVariformUiCommandLayoutStrategy;
import com.talbero.argo.zk.controller.ArgoDefaultTableController;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.GuiWidgetType;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.entity.EntityIdFactory;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.metafields.FieldUsageImp;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.variforms.api.TableVariform;
import com.talbero.framework.presentation.view.AbstractSharedUiTableManager;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.ulc.server.application.controller.form.widget.DefaultVariformChildTableViewController;
import com.talbero.framework.util.BizFailure;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.zkoss.zul.Div;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host framework: the module's variform definitions (forms/InventoryVariforms.xml on the class path),
 * read once: "form", "table" and "inspector" elements by id, with the entity they show, their "field" children (an
 * inspector's "inspection" children: the variforms it lists), the
 * controller (bean id or class) that the host makes when one opens, a form's submit "command", the business "api"
 * its changes go to and its "action" (CREATE: a new entity, whatever entities it is opened on), a table's "manager",
 * "defaultSearch" field, "masterField" (the field holding the key of the entity the table is opened on), the
 * "desktopController" the desktop client makes for it and the "form" its create action opens; a field of "widget" LOV
 * is edited with a list, a field's "lovKey" names the list its definition gives and its "lovParent" the form's field or
 * attribute whose value that list depends on.
 */
public class VariformDefinitions {
    private static Map<String, Element> _elements;
    private static Map<String, String> _lovKeys;

    private static Element find(String inVariformId) {
        return elements().get(inVariformId);
    }

    private static synchronized Map<String, Element> elements() {
        if (_elements == null) {
            _elements = readById("forms/InventoryVariforms.xml");
        }
        return _elements;
    }

    /** The elements under the root of a definition file of the module (a class path resource), by their "id". */
    public static Map<String, Element> readById(String inResource) {
        Map<String, Element> byId = new HashMap<String, Element>();
        try (InputStream in = VariformDefinitions.class.getClassLoader().getResourceAsStream(inResource)) {
            for (Object child : new SAXBuilder().build(in).getRootElement().getChildren()) {
                byId.put(((Element) child).getAttributeValue("id"), (Element) child);
            }
        } catch (Exception e) {
            throw BizFailure.wrap(e);
        }
        return byId;
    }

    /**
     * The form of that id (a new one, its fields in order, a field of widget "LOV" edited with a list, a field's "lovKey" and
     * "lovParent" set on its usage), or null.
     */
    public static Form findForm(String inVariformId) {
        Element element = find(inVariformId);
        if (element == null || !"form".equals(element.getName())) {
            return null;
        }
        Form form = new Form(inVariformId, EntityIdFactory.valueOf(element.getAttributeValue("entity")));
        for (Object field : element.getChildren("field")) {
            FieldUsageImp usage = new FieldUsageImp(MetafieldIdFactory.valueOf(((Element) field).getAttributeValue("id")));
            if ("LOV".equals(((Element) field).getAttributeValue("widget"))) {
                usage.setWidgetType(GuiWidgetType.LOV);
            }
            if (((Element) field).getAttributeValue("lovKey") != null) {
                usage.setLovKey(LovKeyFactory.valueOf(((Element) field).getAttributeValue("lovKey")));
            }
            usage.setAttribute("lovParent", ((Element) field).getAttributeValue("lovParent"));
            form.addFieldUsage(usage);
        }
        return form;
    }

    /** The list key ("lovKey") that a variform's field of that id names, or null. */
    public static String findLovKey(String inFieldId) {
        return lovKeys().get(inFieldId);
    }

    /** The list key each field id is named with, read once (the first variform field of the id naming one). */
    private static synchronized Map<String, String> lovKeys() {
        if (_lovKeys == null) {
            _lovKeys = new HashMap<String, String>();
            for (Element element : elements().values()) {
                for (Object field : element.getChildren("field")) {
                    if (((Element) field).getAttributeValue("lovKey") != null && !_lovKeys.containsKey(((Element) field).getAttributeValue("id"))) {
                        _lovKeys.put(((Element) field).getAttributeValue("id"), ((Element) field).getAttributeValue("lovKey"));
                    }
                }
            }
        }
        return _lovKeys;
    }

    /** The table of that id, or null. */
    public static TableVariform findTable(String inVariformId) {
        Element element = find(inVariformId);
        if (element == null || !"table".equals(element.getName())) {
            return null;
        }
        MetafieldIdList fields = new MetafieldIdList();
        for (Object field : element.getChildren("field")) {
            fields.add(MetafieldIdFactory.valueOf(((Element) field).getAttributeValue("id")));
        }
        String search = element.getAttributeValue("defaultSearch");
        return new TableVariform(inVariformId, EntityIdFactory.valueOf(element.getAttributeValue("entity")), element.getAttributeValue("entity"),
                fields, search == null ? null : MetafieldIdFactory.valueOf(search));
    }

    /** The form that the table's create action opens, or null. */
    public static String findTableForm(String inTableId) {
        Element element = inTableId == null ? null : find(inTableId);
        return element == null ? null : element.getAttributeValue("form");
    }

    /** The table's master field (the path from its entity to the entity whose children it lists), or null. */
    public static String findTableMasterField(String inTableId) {
        Element element = inTableId == null ? null : find(inTableId);
        return element == null ? null : element.getAttributeValue("masterField");
    }

    /** The entity of the inspector that lists the variform among its inspections, or null. */
    public static String findInspectorEntity(String inVariformId) {
        for (Element element : elements().values()) {
            for (Object inspection : element.getChildren("inspection")) {
                if ("inspector".equals(element.getName()) && inVariformId.equals(((Element) inspection).getAttributeValue("variform"))) {
                    return element.getAttributeValue("entity");
                }
            }
        }
        return null;
    }

    /** The id of the table whose (web or desktop) controller is that class or the nearest of its superclasses, or null. */
    public static String findTableOfController(Class inControllerClass) {
        for (Class c = inControllerClass; c != null; c = c.getSuperclass()) {
            for (Element element : elements().values()) {
                if ("table".equals(element.getName()) && (c.getName().equals(element.getAttributeValue("controller"))
                        || c.getName().equals(element.getAttributeValue("desktopController")))) {
                    return element.getAttributeValue("id");
                }
            }
        }
        return null;
    }

    /** A new table manager of the table: the one it names, else the default one. */
    public static AbstractSharedUiTableManager createTableManager(String inTableId) {
        Element element = inTableId == null ? null : find(inTableId);
        return create(element == null ? null : element.getAttributeValue("manager"), DefaultSharedUiTableManager.class);
    }

    /**
     * Opens the command's variform as the host does: makes the controller its definition names (kept as the command's
     * "controller"), gives it the command's attributes, the command as "parent" and "command", the "variformId", the
     * "entityname" of a form or table (an inspector's when the command names none; an inspector opened as an inspection
     * of an inspector of another entity gets its own, and as "source" the key of it that the enclosing inspector answers,
     * getPrimaryKeyBelongingToEntity), an inspection the key of the entity its inspector shows ("baseEntityGkey"), a form's "submitApiName" and a
     * table's master key (the first source key), then sets up a form (its variform; initForm, then its values shown), composes a table
     * on its page (which holds the table as "zTableToRefresh", for the page's commands) or has an inspector create its component
     * and lays it out on the desktop (its header, its inspections list, whose pick opens an inspection, and its actions).
     * Answers the controller, or null when the variform is not defined here.
     */
    public static Object open(VariformUiCommand inCommand) {
        Element element = find(inCommand.getVariformId());
        if (element == null) {
            return null;
        }
        Map<String, Object> attributes = new HashMap<String, Object>(inCommand.getAttributes());
        attributes.put("parent", inCommand);
        attributes.put("command", inCommand);
        attributes.put("variformId", inCommand.getVariformId());
        String entity = element.getAttributeValue("entity");
        // The enclosing inspector: that of the command's "command", else of its "parent" (as a picked inspection has it).
        Object enclosing = controllerOf(inCommand.getAttribute("command"));
        if (!(enclosing instanceof DefaultArgoInspectorController)) {
            enclosing = controllerOf(inCommand.getAttribute("parent"));
        }
        if (enclosing instanceof DefaultArgoInspectorController) {
            // An inspection is given the key of the entity its inspector shows.
            attributes.put("baseEntityGkey", ((DefaultArgoInspectorController) enclosing).getPrimaryKeyBelongingToEntity(
                    (String) ((DefaultArgoInspectorController) enclosing).getAttribute("entityname")));
        }
        if ("inspector".equals(element.getName()) && enclosing instanceof DefaultArgoInspectorController && !entity.equals(attributes.get("entityname"))) {
            // An inspection of an inspector that shows another entity is opened on the key of its own entity.
            attributes.put("source", Collections.singletonList(((DefaultArgoInspectorController) enclosing).getPrimaryKeyBelongingToEntity(entity)));
            attributes.put("entityname", entity);
        } else if (!"inspector".equals(element.getName()) || attributes.get("entityname") == null) {
            attributes.put("entityname", entity);
        }
        String controllerName = element.getAttributeValue("controller");
        if ("form".equals(element.getName())) {
            FormController controller = create(controllerName, ArgoDefaultFormController.class);
            inCommand.setAttribute("controller", controller);
            controller.getAttributes().putAll(attributes);
            if (element.getAttributeValue("api") != null) {
                controller.setAttribute("submitApiName", element.getAttributeValue("api"));
            }
            if (element.getAttributeValue("action") != null) {
                controller.setAttribute("formAction", FormAction.valueOf(element.getAttributeValue("action")));
            }
            controller.setVariform(findForm(inCommand.getVariformId()));
            if (!controller.initForm()) {
                return null;
            }
            controller.assignValues();
            return controller;
        }
        if ("table".equals(element.getName())) {
            List source = (List) attributes.get("source");
            if (element.getAttributeValue("masterField") != null && source != null && !source.isEmpty()) {
                attributes.put("masterRefField", MetafieldIdFactory.valueOf(element.getAttributeValue("masterField")));
                attributes.put("masterRefFieldValue", (Serializable) source.get(0));
            }
            ArgoDefaultTableController controller = create(controllerName, ArgoDefaultTableController.class);
            inCommand.setAttribute("controller", controller);
            for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
                controller.setAttribute(attribute.getKey(), attribute.getValue());
            }
            Div page = new Div();
            controller.doAfterCompose(page);
            page.setAttribute("zTableToRefresh", controller.getTable());
            return controller;
        }
        DefaultArgoInspectorController controller = create(controllerName, DefaultArgoInspectorController.class);
        inCommand.setAttribute("controller", controller);
        controller.setAttributes(attributes);
        controller.createComponent(inCommand.getVariformId(), attributes);
        DefaultArgoInspectorVariformUiCommandLayoutStrategy layout = new DefaultArgoInspectorVariformUiCommandLayoutStrategy();
        layout.configure(null, inCommand.getVariformId(), element, controller.getAttributes());
        layout.setController(controller);
        layout.createComponent();
        return controller;
    }

    /**
     * Opens the table inspection as the desktop inspector does, when its definition names a "desktopController": makes that
     * controller with the command's attributes; a child table gets as master key that of its master reference field's
     * entity that the inspector answers. Builds its view and answers the controller; null when the variform is no table naming one.
     */
    public static ArgoDefaultVariformTableViewController openDesktopTable(VariformUiCommand inCommand, DefaultArgoInspectorController inInspector) {
        Element element = find(inCommand.getVariformId());
        if (element == null || !"table".equals(element.getName()) || element.getAttributeValue("desktopController") == null) {
            return null;
        }
        ArgoDefaultVariformTableViewController controller = create(element.getAttributeValue("desktopController"), null);
        for (Map.Entry<String, Object> attribute : inCommand.getAttributes().entrySet()) {
            controller.setAttribute(attribute.getKey(), attribute.getValue());
        }
        if (controller instanceof DefaultVariformChildTableViewController && ((DefaultVariformChildTableViewController) controller).getMasterRefField() != null) {
            Class master = HiberCache.getFieldClass(((DefaultVariformChildTableViewController) controller).getMasterRefField());
            ((DefaultVariformChildTableViewController) controller).setMasterPrimaryKey(
                    inInspector.getPrimaryKeyBelongingToEntity(HiberCache.getEntityNameFromClassName(master.getName())));
        }
        controller.getTableView();
        return controller;
    }

    private static Object controllerOf(Object inCommand) {
        return inCommand instanceof IBaseCommand ? ((IBaseCommand) inCommand).getAttribute("controller") : null;
    }

    /** A new submit command of the form, the one it names ("command"), or null when it names none. */
    public static SubmitFormCommand createSubmitCommand(String inFormId) {
        Element element = inFormId == null ? null : find(inFormId);
        String name = element == null ? null : element.getAttributeValue("command");
        return name == null ? null : (SubmitFormCommand) create(name, null);
    }

    /** A new controller of the form, the one it names ("controller"), or null when it names none. */
    public static FormController createFormController(String inFormId) {
        Element element = inFormId == null ? null : find(inFormId);
        String name = element == null ? null : element.getAttributeValue("controller");
        return name == null ? null : (FormController) create(name, null);
    }

    /** The bean of that id, else a new instance of the class of that name, else of the default class. */
    private static <T> T create(String inName, Class inDefault) {
        try {
            if (inName == null) {
                return (T) inDefault.newInstance();
            }
            return (T) (Roastery.getBeanFactory().containsBean(inName) ? Roastery.getBean(inName) : Class.forName(inName).newInstance());
        } catch (ReflectiveOperationException e) {
            throw BizFailure.wrap(e);
        }
    }
}
