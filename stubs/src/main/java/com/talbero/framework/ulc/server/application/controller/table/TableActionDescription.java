/*
 * Only stores its values, with no getters; deriveWithConstraint returns a copy that replaces just
 * the relative action and option.
 */
package com.talbero.framework.ulc.server.application.controller.table;

import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.view.IconId;
import com.talbero.framework.ulc.server.application.view.table.TableViewOption;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.ulcjava.base.application.util.KeyStroke;

/** Stand-in for the host framework: how a table action is shown; kept, nothing is drawn. */
public class TableActionDescription implements ITableActionDescription {
    private final String _name;
    private final PropertyKey _label;
    private final IconId _icon;
    private final PropertyKey _toolTip;
    private final UserAction _relativeTo;
    private final KeyStroke _keyStroke;
    private final TableViewOption _option;

    public TableActionDescription(String inName, PropertyKey inLabel, IconId inIcon, PropertyKey inToolTip, UserAction inRelativeTo,
                                  KeyStroke inKeyStroke, TableViewOption inOption) {
        _name = inName;
        _label = inLabel;
        _icon = inIcon;
        _toolTip = inToolTip;
        _relativeTo = inRelativeTo;
        _keyStroke = inKeyStroke;
        _option = inOption;
    }

    public ITableActionDescription deriveWithConstraint(UserAction inRelativeTo, TableViewOption inOption) {
        return new TableActionDescription(_name, _label, _icon, _toolTip, inRelativeTo, _keyStroke, inOption);
    }

}
