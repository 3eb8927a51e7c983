package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.presentation.controller.AbstractMessageFieldFormController;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.web.InventoryGuiMetafield;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * This class is responsible for searching a single
 * unit and opening the results in the Unit Inspector when it
 * is found.
 *
 */

public class FindOneUnitFormController extends AbstractMessageFieldFormController
{
	//==============================================================================
    //    Methods
    //==============================================================================
	
    @Override
    protected void configure()
    {
        super.configure();
        // label the execute button as OK
        CarinaButton save = getButton(FrameworkUserActions.EXECUTE);
        // The execute button may be absent from the form, so it is only relabelled when found.
        if (save != null){
        	save.setLabel(FrameworkPresentationUtils.getTranslation(FrameworkPropertyKeys.LABEL_ACTION_OK));
        	save.setLabelPropertyKey(FrameworkPropertyKeys.LABEL_ACTION_OK);
        }
    }
    
    /**
     * getCreateUpdateDataCommand
     * 
     * Returns a custom submit command which executes the search to find
     * the unit and then opens the results in Unit Inspector if found.
     */
    public ISubmitFormCommand getCreateUpdateDataCommand(){
        // This submit performs no create or update. It only runs the search, so the form's changes
        // are never saved.
        return new SubmitFormCommand(this){
			@Override
			@NotNull
			public BizResponse submit(String inEntityName, Serializable inEntityGkey,
								   FieldChanges inOutFieldChanges) {
				
				// If the digits field was not changed, nothing is searched and no message is set.
				if(inOutFieldChanges.hasFieldChange(InventoryGuiMetafield.FULL_NUM_OF_DIGITS)){
					findUnitByEnteredDigits(inOutFieldChanges.getFieldChange(InventoryGuiMetafield.FULL_NUM_OF_DIGITS).getNewValue());
				}

				// Always an empty response. Results are reported through setErrorMessage or by
				// opening the inspector, not through this response.
				return new BizResponse();
			}
        };

    }
    
    /**
     * findUnitByEnteredDigits
     * 
     * Executes the query to find the unit and acts on the query
     * result. Minimum of 4 entered chars are needed.
     */
    private void findUnitByEnteredDigits(Object inEntry){
    	
    	// Non-string entries are searched by their toString() text. A null entry falls into the
    	// too-short error below.
    	String inDigits = (inEntry != null) ? inEntry.toString() : null;
    	
    	// For example, "123" is rejected with the more-digits message, while "1234" runs the
    	// query.
    	int minDigits = 4;
    	//if user does not enter at least four digits show error
    	if(inDigits == null || inDigits.length() < minDigits){
    	    String message = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.UNIT_INSPECTOR_MORE_DIGITS, new String[]{String.valueOf(minDigits)});
    	    setErrorMessage(message);
    	    
    	//if valid inEntry, execute the query
    	}else{
			//execute query to find unit by digits
		    FinderQuery query = new FinderQuery();
			query.setFinderApiName("invFindUfvByDigits");
			query.setQueryParameter(ArgoRefField.EQ_ID_NBR_ONLY.getFieldId(), inDigits);
			// Departed units are included, chassis are searched too, and only exact matches count.
			query.setQueryParameter("ignoreDeparted", Boolean.FALSE);
			query.setQueryParameter("searchChassis", Boolean.TRUE);
			query.setQueryParameter("searchExactMatch", Boolean.TRUE);
			
			UserContext userContext = FrameworkPresentationUtils.getUserContext();
			BizResponse bizResponse = CrudDelegate.doFinderQuery(userContext, query);
						
			//if one result found, open unit in Unit Inspector
			//if multiple results found, show error to narrow search
			//if no results found, show error
			QueryResult result = bizResponse.getQueryResult();
			Object value = result.getValue(0, InventoryBizMetafield.QUERY_RESULT_COUNT);
			// A missing count is treated as zero, which gives the not-found message. The value is
			// expected to be a Long.
			int nFound = value == null ? 0 : ((Long)value).intValue();
			
			if (nFound == 0) {
				String message = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NONE, new String[]{inDigits});
				setErrorMessage(message);
			} else if (nFound > 1) {
				String message = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_MANY, new String[]{String.valueOf(nFound)});
				setErrorMessage(message);
			} else {
				//close this dialog
				getFormUiProcessor().hideWindow(this);
				// Row 0 is read only when exactly one unit matched.
				Serializable ufvGkey = (Serializable)result.getValue(0,UnitField.UFV_GKEY);
	            VariformUiCommand command = new VariformUiCommand("INSPECTOR_UNIT");
	            command.setAttribute("destination", DestinationEnum.DIALOG);
	            command.setAttribute("modalDialog", false);
	            // The inspector opens as a non-modal dialog on the single unit facility visit
	            // found.
	            command.execute("UnitFacilityVisit", new Serializable[]{ufvGkey});
			}
    	}
    }
}
