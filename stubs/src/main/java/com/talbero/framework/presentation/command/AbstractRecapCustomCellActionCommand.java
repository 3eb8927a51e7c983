package com.talbero.framework.presentation.command;

import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.context.RecapContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host framework: a custom recap cell. The recap asks it for rows of values
 * (group keys then the value) for a query, converts each value and shows it with its label.
 */
public abstract class AbstractRecapCustomCellActionCommand extends AbstractBaseCommand {
    protected RecapContext _recapContext;

    /** The rows of the cell; a cell that computes its values itself has none. */
    public List<Object[]> generateValues(DomainQuery inDomainQuery, RecapContext inRecapContext) {
        return new ArrayList<Object[]>();
    }

    public Number convertValue(String inValue) {
        return Double.valueOf(inValue);
    }

    public String getShortLabel() {
        return getLabel();
    }

    public String getTextColor() {
        return null;
    }

    public String getAbbreviation() {
        return getShortLabel();
    }

    /** Whether the recap shows the value of this cell. */
    protected boolean doShowValue() {
        return true;
    }

    /** The group key of a row: its values except the last (the count), joined. */
    protected String generateKeyForRow(Object[] inRow) {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < inRow.length - 1; i++) {
            key.append(inRow[i]).append('|');
        }
        return key.toString();
    }

    public Object execute(Map<String, Object> inArguments) {
        _recapContext = (RecapContext) inArguments.get("recapContext");
        return generateValues((DomainQuery) inArguments.get("domainQuery"), _recapContext);
    }
}
