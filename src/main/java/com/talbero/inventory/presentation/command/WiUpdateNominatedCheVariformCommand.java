/*
 * Decides whether the nominated CHE can be edited for the work instructions selected as this
 * command's source. It queries the selected keys, narrowed to rail discharge or rail load moves in
 * the planned, carry underway or carry complete stages, and compares the match count with the
 * selection size. No matches gives one warning and a partial match another; only a full match
 * opens the nominated CHE variform on the same keys.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.MovesField;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

 /**
  * The command is used to update nominated che on work instruction. It shall show the variform,
  * if all the work instructions can be updated , otherwise shall show warning message.
  */
public class WiUpdateNominatedCheVariformCommand extends AbstractBaseCommand  {

    private static final Logger LOGGER = Logger.getLogger(WiUpdateNominatedCheVariformCommand.class);

    @SuppressWarnings("unchecked")
    public Object execute(@Nullable Map<String, Object> arguments) {
        // The source must be a List of primary keys; a null source fails at the isEmpty check,
        // while an empty list is logged and ends the command.
        List<Serializable> primaryKeys = (List<Serializable>)getSource();
        if (primaryKeys.isEmpty()) {
            LOGGER.error("Nominated CHE on work instruction cannot be updated because work instruction list is empty");
            return null;
        }
        //Find which of the selected work instructions can be updated
        DomainQuery wiDq = QueryUtils.createDomainQuery("WorkInstruction")
                .addDqPredicate(PredicateFactory.in(MovesField.WI_GKEY, primaryKeys))
                .addDqPredicate(PredicateFactory.in(MovesField.WI_MOVE_KIND, new WiMoveKindEnum[]{WiMoveKindEnum.RailDisch, WiMoveKindEnum.RailLoad}))
                .addDqPredicate(PredicateFactory.in(MovesField.WI_MOVE_STAGE, new WiMoveStageEnum[]{WiMoveStageEnum.PLANNED, WiMoveStageEnum.CARRY_UNDERWAY, WiMoveStageEnum.CARRY_COMPLETE}));
        QueryResult queryResult = FrameworkPresentationUtils.processQuery(wiDq);
        // Example: five selected keys with three matching rows give a count of three, which is
        // neither zero nor five, so the partial warning is shown and no form opens. Duplicate keys
        // in the selection also make the counts differ.
        if (queryResult.getTotalResultCount() == 0) {
            OptionDialog.showWarning(InventoryPropertyKeys.NOMINATED_CHE_CANNOT_BE_UPDATED,
                    FrameworkPropertyKeys.LABEL_FRAME_WARNING, ButtonTypes.OK, null);
        } else if (queryResult.getTotalResultCount() != primaryKeys.size()) {
            OptionDialog.showWarning(InventoryPropertyKeys.NOMINATED_CHE_CANNOT_BE_UPDATED_ON_SELECTED_WIS,
                    FrameworkPropertyKeys.LABEL_FRAME_WARNING, ButtonTypes.OK, null);
        } else {
            VariformUiCommand variformUiCommand = new VariformUiCommand("INV_FORM_NOMINATED_CHE");
            // The form receives the same key list, so it works on exactly the records that passed
            // the query.
            variformUiCommand.setSource(primaryKeys);
            variformUiCommand.execute();
        }
        // Returns null on every path; the outcome is shown only through dialogs or the opened
        // form.
        return null;
    }

}
