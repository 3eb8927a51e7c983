/*
 * Chooses the form layout for each reefer-monitoring variform by its ID. The navigation variform
 * RM_NAV always gets its previous and next fields as one group of two. For any browser whose user
 * agent lacks tek_html, every other variform falls back to the generic layout. Only tek_html
 * browsers reach the fixed multi-column arrangements for RM07, RM04, RM13, RM08, RM09 and RM10,
 * and any other ID there also gets the generic layout. No page layout is supplied.
 */
package com.talbero.inventory.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.components.fieldgrid.UIFieldGrid;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.mobile.layout.MobilePanel;
import com.talbero.framework.mobile.layout.generic.MobileGenericLayoutStrategy;
import com.talbero.framework.mobile.layout.multiplecolumns.MobileMutiColumnLayoutStrategy;
import com.talbero.framework.web.IMobileLayoutBean;
import com.talbero.framework.web.MobileFieldValueObject;

import java.util.List;
import java.util.Map;

public class InventoryMobileReeferMonitorLayoutBean implements IMobileLayoutBean {
	
	@Override
	public MobilePanel getFormLayoutStrategy(final Map<MetafieldId, MobileFieldValueObject> inMetafieldMap,
											 final UIFieldGrid inUIFieldGrid) {
		// RM_NAV is tested before the user agent, so its layout is the same on every browser.
		if (inUIFieldGrid.getVariformId().equals("RM_NAV")) {
			MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();
			
			// In every call in this class the count given to addLayoutStrategy equals the array's
			// length; here it is two.
			MetafieldId[] fields1 = {InventoryMobileGuiMetafield.RM_PREV, InventoryMobileGuiMetafield.RM_NEXT};
			multiColumn.addLayoutStrategy(2, fields1);
			
			return multiColumn.layout(inMetafieldMap, inUIFieldGrid);
		}
		
		else if (!N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
			// Non-tek_html browsers stop here, so the branches below apply to tek_html browsers
			// only.
			return new MobileGenericLayoutStrategy().layout(inMetafieldMap, inUIFieldGrid);
		}
		
		
		else if (inUIFieldGrid.getVariformId().equals("RM07")) {
			// RM07 adds vent request, vent unit, ventilation setting and ventilation unit as four
			// separate one-field groups, in that order.
			MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();
			
			MetafieldId[] fields = { InventoryMobileGuiMetafield.RM_VENT_REQ};
			multiColumn.addLayoutStrategy(1, fields);
			
			MetafieldId[] fields0 = { InventoryMobileGuiMetafield.RM_VENT_UNIT};
			multiColumn.addLayoutStrategy(1, fields0);
			
			MetafieldId[] fields1 = { InventoryMobileGuiMetafield.RM_VENTILATION_SETTING};
			multiColumn.addLayoutStrategy(1, fields1);
			
			MetafieldId[] fields2 = { InventoryMobileGuiMetafield.RM_VENTILATION_UNIT};
			multiColumn.addLayoutStrategy(1, fields2);
			
			return multiColumn.layout(inMetafieldMap, inUIFieldGrid);
		}
		
		else if (inUIFieldGrid.getVariformId().equals("RM04")) {
			// RM04 adds action, reefer, alarm, on-power, wants-power and requested temperature
			// singly, then pairs min with max and return with supply, groups the four sensor
			// temperatures together, and ends with notes, commodity code and fault code.
			MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();
		
			MetafieldId[] fields = {InventoryMobileGuiMetafield.RM_ACTION};
			multiColumn.addLayoutStrategy(1, fields);
			
			MetafieldId[] fields0 = {InventoryMobileGuiMetafield.RM_REEFER};
			multiColumn.addLayoutStrategy(1, fields0);
			
			MetafieldId[] isAlarmOn = {InventoryMobileGuiMetafield.RM_IS_ALARM_ON};
			multiColumn.addLayoutStrategy(1,isAlarmOn);
			
			MetafieldId[] onPower = {InventoryMobileGuiMetafield.RM_ON_POWER};
			multiColumn.addLayoutStrategy(1, onPower);
			
			MetafieldId[] wantsPower = {InventoryMobileGuiMetafield.RM_WANT_POWER};
			multiColumn.addLayoutStrategy(1, wantsPower);
			
			MetafieldId[] fields1 = {InventoryMobileGuiMetafield.RM_TEMP_REQ};
			multiColumn.addLayoutStrategy(1, fields1);
			
			MetafieldId[] fields2 = {InventoryMobileGuiMetafield.RM_TEMP_MIN,InventoryMobileGuiMetafield.RM_TEMP_MAX};
			multiColumn.addLayoutStrategy(2, fields2);
			
			MetafieldId[] fields3 = {InventoryMobileGuiMetafield.RM_RETURN_TEMP,InventoryMobileGuiMetafield.RM_SUPPLY_TEMP};
			multiColumn.addLayoutStrategy(2, fields3);

			MetafieldId[] sensorTemp = {InventoryMobileGuiMetafield.RM_SENSOR1_TMP, InventoryMobileGuiMetafield.RM_SENSOR2_TMP,
					InventoryMobileGuiMetafield.RM_SENSOR3_TMP,InventoryMobileGuiMetafield.RM_SENSOR4_TMP};
			// The only four-field group in this class.
			multiColumn.addLayoutStrategy(4, sensorTemp);
			
			MetafieldId[] fields4 = { InventoryMobileGuiMetafield.RM_NOTES};
			multiColumn.addLayoutStrategy(1, fields4);

			// fields6 is added before fields5, so commodity code comes ahead of fault code.
			MetafieldId[] fields6 = { InventoryMobileGuiMetafield.RM_COMMODITY_CODE};
			multiColumn.addLayoutStrategy(1, fields6);

			MetafieldId[] fields5 = { InventoryMobileGuiMetafield.RM_FAULT_CODE};
			multiColumn.addLayoutStrategy(1, fields5);
			
			return multiColumn.layout(inMetafieldMap, inUIFieldGrid);
		}
		
		else if (inUIFieldGrid.getVariformId().equals("RM13")) {
			// RM13 adds the genset ID alone, then genset type together with fuel level.
			MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();
			
			MetafieldId[] fields = { InventoryMobileGuiMetafield.RM_GENSET_I_D};
			multiColumn.addLayoutStrategy(1, fields);

			MetafieldId[] fields1 = { InventoryMobileGuiMetafield.RM_GENSET_TYPE,InventoryMobileGuiMetafield.RM_FUEL_LEVEL};
			multiColumn.addLayoutStrategy(2, fields1);

			
			return multiColumn.layout(inMetafieldMap, inUIFieldGrid);
		}
		
		else if (inUIFieldGrid.getVariformId().equals("RM08")) {
			// RM08, RM09 and RM10 each hold one two-field group pairing a REQ field with its
			// companion field.
			MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();
			
			MetafieldId[] fields1 = { InventoryMobileGuiMetafield.RM_HUMD_REQ, InventoryMobileGuiMetafield.RM_HUMIDITY};
			multiColumn.addLayoutStrategy(2, fields1);

			
			return multiColumn.layout(inMetafieldMap, inUIFieldGrid);
		}
		
		else if (inUIFieldGrid.getVariformId().equals("RM09")) {
			// Same shape, for RM_C_O2_REQ and RM_C_O2.
			MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();
			
			MetafieldId[] fields1 = { InventoryMobileGuiMetafield.RM_C_O2_REQ, InventoryMobileGuiMetafield.RM_C_O2};
			multiColumn.addLayoutStrategy(2, fields1);

			
			return multiColumn.layout(inMetafieldMap, inUIFieldGrid);
		}
		
		else if (inUIFieldGrid.getVariformId().equals("RM10")) {
			// Same shape, for RM_O2_REQ and RM_O2.
			MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();
			
			MetafieldId[] fields1 = { InventoryMobileGuiMetafield.RM_O2_REQ, InventoryMobileGuiMetafield.RM_O2};
			multiColumn.addLayoutStrategy(2, fields1);

			
			return multiColumn.layout(inMetafieldMap, inUIFieldGrid);
		}

		else {
			// Any other variform ID on a tek_html browser uses the generic layout.
			return new MobileGenericLayoutStrategy().layout(inMetafieldMap, inUIFieldGrid);
		}
	}
	
	/**
	 * Returns null, so this bean gives no page-level layout for any page.
	 */
	public List getPageLayoutStrategy(String inPageId, List inVariformNames) {
		return null;
	}
}
