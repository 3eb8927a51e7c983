package com.talbero.argo.presentation.command;

import com.talbero.argo.business.snx.SnxUtil;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.presentation.command.AbstractBaseCommand;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Stand-in for the host framework: the table action exporting the selected rows as SNX (bean "exportSnxCommand"). It runs
 * the host's SNX export of the command's entity ("entityname") and selected keys ("source") and answers the SNX document
 * as text; the host offers it to the user as a file, here it is logged.
 */
public class ExportSnxCommand extends AbstractBaseCommand {
    private static final Logger LOGGER = Logger.getLogger(ExportSnxCommand.class);

    public Object execute(Map<String, Object> inArguments) {
        String snx = XmlUtil.toString(SnxUtil.getSnxExport((String) inArguments.get("entityname"), getSourceAsArray()), true);
        LOGGER.info(snx);
        return snx;
    }
}
