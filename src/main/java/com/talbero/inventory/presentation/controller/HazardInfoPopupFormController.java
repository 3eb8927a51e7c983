package com.talbero.inventory.presentation.controller;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.web.InventoryGuiMetafield;

/**
 * 
 * This class is responsible for building the component to display Hazard information on the unit.
 *
 */
public class HazardInfoPopupFormController extends UnitBaseFormController
{
	//==============================================================================
    //    Methods
    //==============================================================================
	
	/**
	 * 
	 * This method will set the hazards info popup widget to the built hazard text.
	 * Otherwise it will call the parent method.
	 * 
	 */
    @Override
    public void setWidgetValue(ICarinaWidget inWidget, Object inValue) {    	
    	// Only the hazards popup widget is built from the query. Its incoming value is ignored.
    	if (InventoryGuiMetafield.HAZARDS_INFO_POPUP.equals(inWidget.getMetafieldId())) {
    		inWidget.setValue(buildComponent());
    	} else {
    		super.setWidgetValue(inWidget, inValue);
    	}
    }

	//==============================================================================
    //    Internal Methods
    //==============================================================================
    
    /**
     * 
     * This method dynamically builds the message to show to the user.  It shows the imdg class,
     * explosive class, un number and proper name (where set) of each hazard item.  No iso codes
     * are shown or stuff like that.  It is basically UiName stuff (UI / human readable).
     */
    private String buildComponent() {
    	
		DomainQuery dq = QueryUtils.createDomainQuery("HazardItem")
									.addDqField(InventoryField.HZRDI_IMDG_CLASS)
									.addDqField(InventoryField.HZRDI_EXPLOSIVE_CLASS)
									.addDqField(InventoryField.HZRDI_U_NNUM)
									.addDqField(InventoryField.HZRDI_PROPER_NAME)
									.addDqPredicate(PredicateFactory.eq(InventoryField.HZRDI_HAZARDS, getHazardsGkey()));
		
		// Distinct fields collapse hazard items with identical class, explosive class, UN number
		// and name into one line.
		dq.setDqFieldsDistinct();
		
		
		StringBuffer paneBuf = new StringBuffer();
		StringBuffer buf = new StringBuffer();
		
		UserContext uc = FrameworkPresentationUtils.getUserContext();
		BizResponse br = CrudDelegate.doDomainQuery(uc, dq);
		
		QueryResult queryResult = br.getQueryResult();
		
		// Both bounds are inclusive.
		for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {
			ImdgClass imdgClass = (ImdgClass) queryResult.getValue(row, InventoryField.HZRDI_IMDG_CLASS);
			String explosiveClass = (String) queryResult.getValue(row, InventoryField.HZRDI_EXPLOSIVE_CLASS);
			String unNum = (String) queryResult.getValue(row, InventoryField.HZRDI_U_NNUM);
			String properName = (String) queryResult.getValue(row, InventoryField.HZRDI_PROPER_NAME);
			
			// The line buffer is cleared for each row, so lines never carry over.
			buf.setLength(0);
			// The IMDG class is always written. Each other part is added with a ", " separator
			// only when not null.
			buf.append("class ").append(imdgClass.getKey());
			if (explosiveClass != null) {
				buf.append(", ");
				buf.append(explosiveClass);
			}
			if (unNum != null) {
				buf.append(", ");
				// For example, UN number 1234 with no explosive class or proper name gives "class
				// <key>, UN1234".
				buf.append("UN").append(unNum);
			}
			if (properName != null) {
				buf.append(", ");
				buf.append(properName);
			}
			
			paneBuf.append(buf.toString());
			// Each hazard line ends with a space and a newline.
			paneBuf.append(" \n");
		}
		
		return paneBuf.toString();
		
    }
    
}
