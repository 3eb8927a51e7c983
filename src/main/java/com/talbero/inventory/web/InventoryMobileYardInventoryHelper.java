/*
 * Fills and saves the mobile yard-inventory forms. The grounded form ("YINVGroundedPos") lists the
 * tiers of one stack, and the wheeled form ("YINVWheeledPos") lists a run of wheeled slots; each
 * form has up to twelve numbered rows of metafields. The fill methods look up unit visit gkeys per
 * position string in a caller-supplied map, write unit, chassis, config and slot values into the
 * form's FieldChanges, and then call a hide method so that only the rows in range are rendered.
 * Paging state is shared through the user-session local map under keys such as CURRENT_STACK,
 * STACK_START_POS, STACK_END_POS, IS_REVERSED and the rows-per-page counts. The save methods read
 * the same keys back, so those keys must already be in the session before a save runs. The save
 * methods validate the entered numbers and redirect wildcard entries to a query screen; they then
 * send index-aligned old/new/position lists to a business request, returning a MessageCollector
 * only on error.
 */
package com.talbero.inventory.web;

import com.google.common.base.Strings;
import com.google.common.primitives.Chars;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;
import com.talbero.argo.portal.IArgoYardBizFacade;
import com.talbero.argo.web.ArgoGuiMetafield;
import com.talbero.argo.web.IMobileAction;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.mobile.configuration.N4Mobile;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.extension.handlers.IDisplayConfigFieldInMobileYardInvHandler;
import com.talbero.inventory.portal.IInventoryBizFacade;
import com.talbero.inventory.portal.IYardInventoryConstants;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.block.AbstractStack;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * 
 * Helper class that performs the Grounded Inventory Functionality.
 * 
 */

public class InventoryMobileYardInventoryHelper implements IYardInventoryConstants {


	/**
	 * Based on the current position and the number of grounded rows to display, hides rows not needed
	 * @param inStartRow First top position displayed
	 * @param inNumTiers Total number of tiers in the current stack
	 * @param inIsReversed Whether tiers are diplayed lowest to highest
	 */
	public static void hideGroundedRows(int inStartRow, int inNumTiers, boolean inIsReversed) {
		// The cast unboxes the session value, so a missing GROUNDED_ROWS_PER_PAGE entry throws
		// NullPointerException here rather than producing a default.
		int rowsPerPage = (Integer) N4MobileUtil.getLocalMapInUserSession("GROUNDED_ROWS_PER_PAGE");
		// The tier count used below comes from the size of the session's CURRENT_STACK list of
		// position strings, not from the inNumTiers argument.
		List<String> currStack = (List<String>) N4MobileUtil.getLocalMapInUserSession("CURRENT_STACK");
		int numTiers = currStack.size();
		// Row count is the smaller of a page and the tiers remaining below inStartRow; for
		// example, 7 tiers, start 4 and 5 rows per page gives min(5, 3) = 3 rows.
		int numRowsToShow = ((currStack.size() - inStartRow) > rowsPerPage) ? rowsPerPage : (currStack.size() - inStartRow);

		if (inIsReversed) {
			// When reversed, the rows counted are those from index 0 up to inStartRow; for
			// example, start 2 with 5 rows per page gives min(5, 3) = 3 rows.
			numRowsToShow = (inStartRow + 1) > rowsPerPage ? rowsPerPage : (inStartRow + 1);
		}
		// All twelve rows, including bundle buttons, are hidden first, so rows left visible by a
		// previous page or stack never stay on screen.
		for (int i=1; i<=12; i++) {
			MetafieldId mTier  = MetafieldIdFactory.valueOf("yinvTierNbr"+i);
			MetafieldId mCtr   = MetafieldIdFactory.valueOf("yinvCtrNbr"+i);
			MetafieldId mQButton  = MetafieldIdFactory.valueOf("yinvQueryButton"+i);
			MetafieldId mConfig  = MetafieldIdFactory.valueOf("yinvConfigLabel"+i);
			MetafieldId mBButton  = MetafieldIdFactory.valueOf("yinvBundleButton"+i);

			N4MobileUtil.setRendered("YINVGroundedPos", mTier, false);
			N4MobileUtil.setRendered("YINVGroundedPos", mCtr, false);
			N4MobileUtil.setRendered("YINVGroundedPos", mQButton, false);
			N4MobileUtil.setRendered("YINVGroundedPos", mConfig, false);
			N4MobileUtil.setRendered("YINVGroundedPos", mBButton, false);
		}
		
		if (inIsReversed) {
			// Reversed display reveals consecutive one-based field rows starting at inStartRow +
			// 1, so start index 2 shows rows 3, 4, 5 when three rows fit.
			int i=inStartRow + 1;
			for (int ctr = 1; ctr <= numRowsToShow; ctr++) {
				MetafieldId mTier  = MetafieldIdFactory.valueOf("yinvTierNbr"+i);
				MetafieldId mCtr   = MetafieldIdFactory.valueOf("yinvCtrNbr"+i);
				MetafieldId mQButton  = MetafieldIdFactory.valueOf("yinvQueryButton"+i);
				MetafieldId mConfig  = MetafieldIdFactory.valueOf("yinvConfigLabel"+i);
				MetafieldId mBButton  = MetafieldIdFactory.valueOf("yinvBundleButton"+i);

				N4MobileUtil.setRendered("YINVGroundedPos", mTier, true);
				N4MobileUtil.setRendered("YINVGroundedPos", mCtr, true);
				N4MobileUtil.setRendered("YINVGroundedPos", mQButton, true);
				N4MobileUtil.setRendered("YINVGroundedPos", mConfig, true);
				N4MobileUtil.setRendered("YINVGroundedPos", mBButton, true);
				i++;
			}
		} else {
			int i=inStartRow;
			for (int ctr=1; ctr <= numRowsToShow; ctr++) {
			    // Non-reversed display counts field suffixes down from the top; with 7 tiers and
			    // start 4, the loop reveals rows 3, 2 and 1.
			    String rowStr = String.valueOf(numTiers-i);

				MetafieldId mTier  = MetafieldIdFactory.valueOf("yinvTierNbr"+rowStr);
				MetafieldId mCtr   = MetafieldIdFactory.valueOf("yinvCtrNbr"+rowStr);
				MetafieldId mQButton  = MetafieldIdFactory.valueOf("yinvQueryButton"+rowStr);
				MetafieldId mConfig  = MetafieldIdFactory.valueOf("yinvConfigLabel"+rowStr);
				MetafieldId mBButton  = MetafieldIdFactory.valueOf("yinvBundleButton"+rowStr);

				N4MobileUtil.setRendered("YINVGroundedPos", mTier, true);
				N4MobileUtil.setRendered("YINVGroundedPos", mCtr, true);
				N4MobileUtil.setRendered("YINVGroundedPos", mQButton, true);
				N4MobileUtil.setRendered("YINVGroundedPos", mConfig, true);
				N4MobileUtil.setRendered("YINVGroundedPos", mBButton, true);
				i++;
			}		}
	}

	/**
	 * Based on the current position and the number of grounded rows to display, hides rows not needed
	 * @param inStartPos First top position displayed
	 * @param inEndPos Last bottom position displayed
	 * @param inNumTiers Total number of tiers in the current stack
	 * @param inIsReversed Whether tiers are diplayed lowest to highest
	 */
	@SuppressWarnings("unused")
	public static void hideGroundedRows2(int inStartPos, int inEndPos, int inNumTiers, Boolean inIsReversed) {
		// Only tier, container, query button and config label fields are toggled here; bundle
		// buttons are left as they are, because the fill methods set them per unit.
		for (int i=1; i<=12; i++) {
			MetafieldId mTier  = MetafieldIdFactory.valueOf("yinvTierNbr"+i);
			MetafieldId mCtr   = MetafieldIdFactory.valueOf("yinvCtrNbr"+i);
			MetafieldId mQButton  = MetafieldIdFactory.valueOf("yinvQueryButton"+i);
			MetafieldId mConfig  = MetafieldIdFactory.valueOf("yinvConfigLabel"+i);

			N4MobileUtil.setRendered("YINVGroundedPos", mTier, false);
			N4MobileUtil.setRendered("YINVGroundedPos", mCtr, false);
			N4MobileUtil.setRendered("YINVGroundedPos", mQButton, false);
			N4MobileUtil.setRendered("YINVGroundedPos", mConfig, false);
		}
		
		// The Boolean parameter is unboxed, so passing null throws NullPointerException; both
		// branches reveal the same rows i + 1 for i from inStartPos to inEndPos, and only the
		// visiting order differs.
		if (inIsReversed) {
			for (int i=inStartPos; i<=inEndPos; i++) {
			    // Zero-based stack positions map to one-based field names, so position 0 reveals
			    // the yinvTierNbr1 row.
			    String tierName = String.valueOf(i+1);
				MetafieldId mTier  = MetafieldIdFactory.valueOf("yinvTierNbr"+tierName);
				MetafieldId mCtr   = MetafieldIdFactory.valueOf("yinvCtrNbr"+tierName);
				MetafieldId mQButton  = MetafieldIdFactory.valueOf("yinvQueryButton"+tierName);
				MetafieldId mConfig  = MetafieldIdFactory.valueOf("yinvConfigLabel"+tierName);

				N4MobileUtil.setRendered("YINVGroundedPos", mTier, true);
				N4MobileUtil.setRendered("YINVGroundedPos", mCtr, true);
				N4MobileUtil.setRendered("YINVGroundedPos", mQButton, true);
				N4MobileUtil.setRendered("YINVGroundedPos", mConfig, true);
			}
		} else {
			for (int i=inEndPos; i>=inStartPos; i--) {
                String tierName = String.valueOf(i+1);
                MetafieldId mTier  = MetafieldIdFactory.valueOf("yinvTierNbr"+tierName);
				MetafieldId mCtr   = MetafieldIdFactory.valueOf("yinvCtrNbr"+tierName);
				MetafieldId mQButton  = MetafieldIdFactory.valueOf("yinvQueryButton"+tierName);
				MetafieldId mConfig  = MetafieldIdFactory.valueOf("yinvConfigLabel"+tierName);

				N4MobileUtil.setRendered("YINVGroundedPos", mTier, true);
				N4MobileUtil.setRendered("YINVGroundedPos", mCtr, true);
				N4MobileUtil.setRendered("YINVGroundedPos", mQButton, true);
				N4MobileUtil.setRendered("YINVGroundedPos", mConfig, true);
			}
		}
	}

	/**
	 * Hide Rows on Wheeled Screen according to the current position and the number of wheeled rows
	 * to display.
	 * @param inProgramData Form data given to the plan
	 * @param inStartPos First top position displayed
	 * @param inEndPos Last bottom position displayed
	 * @param inIsReversed Whether tiers are diplayed lowest to highest
	 */
	public static void hideWheeledRows(Map<String, FieldChanges> inProgramData, int inStartPos, int inEndPos,
			boolean inIsReversed) {
		// The cast unboxes the session value, so a missing WHEELED_ROWS_PER_PAGE entry throws
		// NullPointerException.
		int rowsPerPage = (Integer) N4MobileUtil.getLocalMapInUserSession("WHEELED_ROWS_PER_PAGE");
		FieldChanges fcs = inProgramData.get("YINVWheeledPos");
		// Wheeled rows are numbered from 1 on each page, not by stack index; for example, start 3
		// and end 7 reveal field rows 1 to 5, and an end below the start reveals nothing.
		int numRows = inEndPos - inStartPos + 1;
		
		// Each wheeled row has a first unit's fields, a second unit's fields (suffix "b") and one
		// chassis field; all twelve rows are hidden before the needed rows are shown again.
		for (int i=1; i<=12; i++) {
			MetafieldId mCol   = MetafieldIdFactory.valueOf("yinvColNbr"+i);
			MetafieldId mCtr   = MetafieldIdFactory.valueOf("yinvCtrNbr"+i);
			MetafieldId mCtrB   = MetafieldIdFactory.valueOf("yinvCtrNbr"+i+"b");

			MetafieldId mPoc   = MetafieldIdFactory.valueOf("yinvSlotOnCarriage"+i);
			MetafieldId mPocB   = MetafieldIdFactory.valueOf("yinvSlotOnCarriage"+i+"b");
			MetafieldId mQButton  = MetafieldIdFactory.valueOf("yinvQueryButton"+i);
			MetafieldId mQButtonB  = MetafieldIdFactory.valueOf("yinvQueryButton"+i+"b");
			MetafieldId mConfig = MetafieldIdFactory.valueOf("yinvConfigLabel"+i);
			MetafieldId mConfigB = MetafieldIdFactory.valueOf("yinvConfigLabel"+i+"b");
			MetafieldId mChs   = MetafieldIdFactory.valueOf("yinvChs"+i);

			N4MobileUtil.setRendered("YINVWheeledPos", mCol, false);
			N4MobileUtil.setRendered("YINVWheeledPos", mCtr, false);
			N4MobileUtil.setRendered("YINVWheeledPos", mCtrB, false);
			N4MobileUtil.setRendered("YINVWheeledPos", mPoc, false);
			N4MobileUtil.setRendered("YINVWheeledPos", mPocB, false);
			
			N4MobileUtil.setRendered("YINVWheeledPos", mQButton, false);
			N4MobileUtil.setRendered("YINVWheeledPos", mQButtonB, false);
			N4MobileUtil.setRendered("YINVWheeledPos", mConfig, false);
			N4MobileUtil.setRendered("YINVWheeledPos", mConfigB, false);
			N4MobileUtil.setRendered("YINVWheeledPos", mChs, false);
		}
		
		for (int i=1; i<=numRows; i++) {

			MetafieldId mCol   = MetafieldIdFactory.valueOf("yinvColNbr"+i);
			MetafieldId mCtr   = MetafieldIdFactory.valueOf("yinvCtrNbr"+i);
			MetafieldId mCtrB   = MetafieldIdFactory.valueOf("yinvCtrNbr"+i+"b");
			MetafieldId mPoc   = MetafieldIdFactory.valueOf("yinvSlotOnCarriage"+i);
			MetafieldId mPocB   = MetafieldIdFactory.valueOf("yinvSlotOnCarriage"+i+"b");
			MetafieldId mQButton  = MetafieldIdFactory.valueOf("yinvQueryButton"+i);
			MetafieldId mQButtonB  = MetafieldIdFactory.valueOf("yinvQueryButton"+i+"b");
			MetafieldId mConfig = MetafieldIdFactory.valueOf("yinvConfigLabel"+i);
			MetafieldId mConfigB = MetafieldIdFactory.valueOf("yinvConfigLabel"+i+"b");
			MetafieldId mChs   = MetafieldIdFactory.valueOf("yinvChs"+i);

			N4MobileUtil.setRendered("YINVWheeledPos", mCol, true);
			N4MobileUtil.setRendered("YINVWheeledPos", mCtr, true);
			N4MobileUtil.setRendered("YINVWheeledPos", mCtrB, true);
			N4MobileUtil.setRendered("YINVWheeledPos", mPoc, true);
			N4MobileUtil.setRendered("YINVWheeledPos", mPocB, true);
			N4MobileUtil.setRendered("YINVWheeledPos", mQButton, true);
			N4MobileUtil.setRendered("YINVWheeledPos", mQButtonB, true);
			N4MobileUtil.setRendered("YINVWheeledPos", mConfig, true);
			N4MobileUtil.setRendered("YINVWheeledPos", mConfigB, true);
			N4MobileUtil.setRendered("YINVWheeledPos", mChs, true);

		}
	}

	/**
	 * Hide all bundled button on given Variform
	 * @param inVariform Variform to hide bundle buttons
	 */
	public static void hideAllBundledButtons(String inVariform) {
		// Hides the first and second ("b") bundle buttons of all twelve rows on the named form.
		for (int i=1; i<=12; i++) {
			String buttonId = "yinvBundleButton" + i;
			MetafieldId mBdlBtn  = MetafieldIdFactory.valueOf(buttonId);
			N4MobileUtil.setRendered(inVariform, mBdlBtn, false);
			String bButtonId = buttonId + "b";
			mBdlBtn  = MetafieldIdFactory.valueOf(bButtonId);
			N4MobileUtil.setRendered(inVariform, mBdlBtn, false);
		}

	}

	/**
	 * Finds number of pages given rows per page and the total number of rows
	 * @param inRowsPerPage
	 * @param inTotalRows
	 * @return
	 */
	public static int findNumberOfPages(int inRowsPerPage, int inTotalRows) {
		// Ceiling division: 10 rows at 4 per page gives 2 full pages plus a remainder of 2, so 3
		// pages; 0 rows gives 0 pages, and inRowsPerPage of 0 throws ArithmeticException.
		int numPages = inTotalRows/inRowsPerPage;
		int mod = inTotalRows % inRowsPerPage;
		if (mod > 0) {
			numPages++;
		}
		return numPages;
	}

	/**
	 * Sets the grounded VariForm values from the given startpos to the end pos
	 * @param inProgramData			the program data hash map
	 * @param inStack				the grounded stack
	 * @param inStartPos			the start position
	 * @param inEndPos				the end position
	 */
	public static void setGroundedPosVariformValues(Map<String, FieldChanges> inProgramData, List<String> inStack,
													List<String> inPrevStack40,
													Map<String, List<Serializable>> inUfvPosMap,
			                                        int inStartPos, int inEndPos, Boolean inIsReversed) {
		// Each call runs against the current mobile request, whose user context is used for the
		// tier-name lookup below.
		WebRequestContext context = N4Mobile.getInstance().getRequestContext();
		int numTiers = inStack.size();

		String tierName = null;
		MetafieldId mTier = null;
		MetafieldId mCtr = null;
		MetafieldId mBundle = null;
		MetafieldId mConfig = null;
		String currPos = null;
		String prev40Pos = null;

		// Drops the form's previous field changes before fetching, so values from an earlier page
		// are not carried over; the fetched object is put back under the same key, where
		// setWheeledOrGroundedFormValues fetches it again for each row.
		inProgramData.remove("YINVGroundedPos");
		FieldChanges fcs = N4MobileUtil.getFieldChangesFromVarifom(inProgramData, "YINVGroundedPos", true);
		inProgramData.put("YINVGroundedPos", fcs);
		IArgoYardBizFacade argoYardBizFacade = (IArgoYardBizFacade)PortalApplicationContext.getBean("argoYardBizFacade");
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		// The tier-name map is keyed by one-based tier number and is looked up from the position
		// at inStartPos, which is assumed to lie in the same stack as the rest of the range.
		Map<Long, String> tierMap = argoYardBizFacade.getTierNameMapFromStackName(context.getUserContext(), messageCollector, inStack.get(inStartPos));
		
		// With no tier names, the method stops before filling any row, setting the stack name or
		// hiding rows, so the form keeps only the empty field changes created above.
		if (tierMap == null || tierMap.isEmpty()) {
			LOGGER.error("Could not get tier map for position " + inStack.get(inStartPos));
			return;
		}
		if (inIsReversed) {
			for (int i=inStartPos; i<=inEndPos; i++) {
				// The key is built as i + 1L so that it autoboxes to a Long matching the map's key
				// type; an int key would autobox to an Integer and never match.
				tierName = tierMap.get(i + 1L);
				String stringCtr = String.valueOf(i+1);
				mTier  = MetafieldIdFactory.valueOf("yinvTierNbr"+stringCtr);
				mCtr   = MetafieldIdFactory.valueOf("yinvCtrNbr"+stringCtr);
				mBundle = MetafieldIdFactory.valueOf("yinvBundleButton"+stringCtr);
				mConfig = MetafieldIdFactory.valueOf("yinvConfigLabel"+stringCtr);

				currPos = inStack.get(i);

				// prev40Pos is assigned only when a previous stack was given, so with a null
				// inPrevStack40 every row passes null and the previous-40 check is skipped.
				if (inPrevStack40 != null) {
					prev40Pos = inPrevStack40.get(i);
				}

				fcs.setFieldChange(mTier, tierName, tierName);
				setWheeledOrGroundedFormValues(inProgramData, inUfvPosMap, "YINVGroundedPos",
						mCtr, mConfig, null, mBundle, currPos, prev40Pos);
			}
		} else {
			// Fields are still addressed by i + 1 here, so the reversed and non-reversed branches
			// fill the same rows; only the order of the calls differs.
			for (int i=inEndPos; i>=inStartPos; i--) {
				tierName = tierMap.get(i + 1L);
                String stringCtr = String.valueOf(i+1);
				mTier  = MetafieldIdFactory.valueOf("yinvTierNbr"+stringCtr);
				mCtr   = MetafieldIdFactory.valueOf("yinvCtrNbr"+stringCtr);
				mBundle = MetafieldIdFactory.valueOf("yinvBundleButton"+stringCtr);
				mConfig = MetafieldIdFactory.valueOf("yinvConfigLabel"+stringCtr);

				currPos = inStack.get(i);
				if (inPrevStack40 != null) {
					prev40Pos = inPrevStack40.get(i);
				}

				fcs.setFieldChange(mTier, tierName, tierName);
				setWheeledOrGroundedFormValues(inProgramData, inUfvPosMap, "YINVGroundedPos",
						mCtr, mConfig, null, mBundle, currPos, prev40Pos);
			}
		}

        //	Stick in the name of the bin
        String slot = inStack.get(0);
		// The stack name is the first slot's text before its last dot, for example "X.Y.Z" becomes
		// "X.Y"; a slot with no dot gives -1 and substring throws StringIndexOutOfBoundsException.
		int lastDot = slot.lastIndexOf('.');
		String binName =  slot.substring(0, lastDot);

		N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, binName);
		// Row visibility is set last, after values are in place, using the same zero-based range
		// as the fill loop.
		hideGroundedRows2(inStartPos, inEndPos, numTiers, inIsReversed);
	}

	/**
	 * Sets the wheeled VariForm values from the given startpos to the end pos
	 * @param inProgramData			the program data hash map
	 * @param inStack				the wheeled stack
	 * @param inStartPos			the start position
	 * @param inEndPos				the end position
	 */
	@SuppressWarnings("unchecked")
	public static void setWheeledPosVariformValues(Map<String, FieldChanges> inProgramData, List<String> inStack,
												   Map<String, Map<Serializable, String>> inUfvPosMap,
			                                       int inStartPos, int inEndPos, Boolean inIsReversed) {

		MetafieldId mCtr = null;
		MetafieldId mCtrB = null;
		MetafieldId mPoc = null;
		MetafieldId mPocB = null;
		MetafieldId mChs = null;
		MetafieldId mQuery = null;
		MetafieldId mQueryB = null;
		MetafieldId mBundle = null;
		MetafieldId mBundleB = null;
		MetafieldId mConfig = null;
		MetafieldId mConfigB = null;

		// As in the grounded fill, the form's old entry is removed so each page starts from new
		// field changes.
		inProgramData.remove("YINVWheeledPos");
		final FieldChanges fcs = N4MobileUtil.getFieldChangesFromVarifom(inProgramData, "YINVWheeledPos", true);

		WebRequestContext webRequestContext = N4Mobile.getInstance().getRequestContext();
		final UserContext userContext = webRequestContext.getUserContext();

		// Non-reversed fill walks stack positions from start to end, while ctr numbers the form
		// rows from 1, so position inStartPos lands in row 1.
		if (!inIsReversed) {
			for (int i=inStartPos,ctr=1; i<=inEndPos; i++,ctr++) {
				String stringCtr = String.valueOf(ctr);
				final MetafieldId mCol = MetafieldIdFactory.valueOf("yinvColNbr"+stringCtr);
				mCtr = MetafieldIdFactory.valueOf("yinvCtrNbr"+stringCtr);
				mCtrB = MetafieldIdFactory.valueOf("yinvCtrNbr"+stringCtr+"b");
				mPoc = MetafieldIdFactory.valueOf("yinvSlotOnCarriage"+stringCtr);
				mPocB = MetafieldIdFactory.valueOf("yinvSlotOnCarriage"+stringCtr+"b");
				mChs = MetafieldIdFactory.valueOf("yinvChs"+stringCtr);
				mQuery = MetafieldIdFactory.valueOf("yinvQueryButton"+stringCtr);
				mQueryB = MetafieldIdFactory.valueOf("yinvQueryButton"+stringCtr+"b");
				mBundle = MetafieldIdFactory.valueOf("yinvBundleButton"+stringCtr);
				mBundleB = MetafieldIdFactory.valueOf("yinvBundleButton"+stringCtr+"b");
				mConfig = MetafieldIdFactory.valueOf("yinvConfigLabel"+stringCtr);
				mConfigB = MetafieldIdFactory.valueOf("yinvConfigLabel"+stringCtr+"b");

				final String currPos = inStack.get(i);

				// The anonymous callback can capture only effectively final locals, so mutable
				// holder objects carry the bin gkey (and, in the reversed branch, the column name)
				// back out of the transaction.
				final BinGkeyHolder binGkeyHolder = new BinGkeyHolder();
				final int thisI = i;
				PersistenceTemplate persistenceTemplate = new PersistenceTemplate(userContext);
				// The bin lookup runs inside a persistence transaction opened with the caller's
				// user context.
				persistenceTemplate.invoke(new CarinaPersistenceCallback() {

					protected void doInTransaction() {
						AbstractBin bin = null;
						try {
							// A BizViolation is only logged; the bin stays null and the row falls
							// back to a numeric column label.
							bin = getStackFromPos(currPos);
						} catch (BizViolation bz) {
							LOGGER.error(bz.getMessage());
						}
						AbstractStack stack = (AbstractStack) HibernateApi.getInstance().downcast(bin, AbstractStack.class);

						// The column label is the stack's standard column name when a bin was
						// found, otherwise the one-based position number, for example position 4
						// becomes "5".
						String colName = bin != null ? stack.getColumnName(BinNameTypeEnum.STANDARD) : String.valueOf(thisI + 1);
						if (fcs != null) {
							fcs.setFieldChange(mCol, colName, colName);
						}
						if (bin != null) {
							binGkeyHolder.setBinGkey(bin.getAbnGkey());
						}
					}
				});
				// The shared field changes are put back after each row so that
				// setWheeledFormValues, which fetches the form entry again, sees the column label
				// just written.
				inProgramData.put("YINVWheeledPos", fcs);

				// Unit, chassis and slot fields are filled only when the position resolved to a
				// stack bin; otherwise the row shows just its column label.
				if (binGkeyHolder.getBinGkey() != null) {
					setWheeledFormValues(inProgramData, inUfvPosMap, mCtr, mCtrB, mPoc, mPocB, mConfig, mConfigB, mChs,
							mQuery, mQueryB, mBundle, mBundleB, currPos);
				}

			}
		} else {
			// Reversed fill walks positions from end down to start while ctr still counts rows up
			// from 1, so the last position appears in row 1.
			for (int i=inEndPos,ctr=1; i>=inStartPos;i--,ctr++) {
				String stringCtr = String.valueOf(ctr);
				MetafieldId mCol = MetafieldIdFactory.valueOf("yinvColNbr"+stringCtr);
				mCtr = MetafieldIdFactory.valueOf("yinvCtrNbr"+stringCtr);
				mCtrB = MetafieldIdFactory.valueOf("yinvCtrNbr"+stringCtr+"b");
				mPoc = MetafieldIdFactory.valueOf("yinvSlotOnCarriage"+stringCtr);
				mPocB = MetafieldIdFactory.valueOf("yinvSlotOnCarriage"+stringCtr+"b");
				mChs = MetafieldIdFactory.valueOf("yinvChs"+stringCtr);
				mQuery = MetafieldIdFactory.valueOf("yinvQueryButton"+stringCtr);
				mQueryB = MetafieldIdFactory.valueOf("yinvQueryButton"+stringCtr+"b");
				mBundle = MetafieldIdFactory.valueOf("yinvBundleButton"+stringCtr);
				mBundleB = MetafieldIdFactory.valueOf("yinvBundleButton"+stringCtr+"b");
				mConfig = MetafieldIdFactory.valueOf("yinvConfigLabel"+stringCtr);
				mConfigB = MetafieldIdFactory.valueOf("yinvConfigLabel"+stringCtr+"b");

				final String currPos = inStack.get(i);

				final BinGkeyHolder binGkeyHolder = new BinGkeyHolder();
				final int thisI = i;
				// The column name is written through setFieldChangeIntoVarifom after the
				// transaction, instead of inside the callback as in the other branch.
				final StringHolder colName = new StringHolder();

				PersistenceTemplate persistenceTemplate = new PersistenceTemplate(userContext);
				persistenceTemplate.invoke(new CarinaPersistenceCallback() {

					protected void doInTransaction() {
						AbstractBin bin = null;
						try {
							bin = getStackFromPos(currPos);
						} catch (BizViolation bz) {
							LOGGER.error(bz.getMessage());
						}
						AbstractStack stack = (AbstractStack) HibernateApi.getInstance().downcast(bin, AbstractStack.class);

						if (bin != null) {
							colName.setString(stack.getColumnName(BinNameTypeEnum.STANDARD));
						} else {
							colName.setString(String.valueOf(thisI + 1));
						}

						if (bin != null) {
							binGkeyHolder.setBinGkey(bin.getAbnGkey());
						}
					}
				});

				N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "YINVWheeledPos", mCol, colName.getString());

				if (binGkeyHolder.getBinGkey() != null) {
					setWheeledFormValues(inProgramData, inUfvPosMap, mCtr, mCtrB, mPoc, mPocB, mConfig, mConfigB, mChs,
							mQuery, mQueryB, mBundle, mBundleB, currPos);
				}
			}
		}

		// The header label joins the bin names of the first and last slots with "~", for example
		// "P.1" to "Q.1" gives "P~Q".
		String startSlot = inStack.get(inStartPos);
		String endSlot = inStack.get(inEndPos);
		int startLastDot = startSlot.lastIndexOf('.');
		int endLastDot = endSlot.lastIndexOf('.');
		String startBinName =  startSlot.substring(0, startLastDot);
		String endBinName =  endSlot.substring(0, endLastDot);
		String stackSet = startBinName + "~" + endBinName;

		// The reversed display starts at the end slot, so the label is swapped to "Q~P" to match
		// the order on screen.
		if (inIsReversed) {
			stackSet = endBinName + "~" + startBinName;
		}

		N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "YINVWheeledPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, stackSet);
		// The row count hidden or shown is end - start + 1, which matches the number of rows
		// filled above.
		hideWheeledRows(inProgramData, inStartPos, inEndPos, inIsReversed);
	}

	/**
	 * Fills one wheeled row from inUfvPosMap, which maps a position string to a map of unit visit
	 * gkey to slot on carriage; up to two units fill the row's first and "b" fields.
	 */
	private static void setWheeledFormValues(Map<String, FieldChanges> inProgramData,
											 Map<String, Map<Serializable, String>> inUfvPosMap, MetafieldId inMCtr,
											 MetafieldId inMCtrB, MetafieldId inMPoc, MetafieldId inMPocB,
											 MetafieldId inMConfig, MetafieldId inMConfigB, MetafieldId inMChs,
											 MetafieldId inMQuery, MetafieldId inMQueryB,
											 MetafieldId inMBdl, MetafieldId inMBdlB, String inCurrPos) {

		IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
		WebRequestContext context = N4Mobile.getInstance().getRequestContext();
		FieldChanges fcs = N4MobileUtil.getFieldChangesFromVarifom(inProgramData, "YINVWheeledPos", true);
		Map<Serializable, String> ufvGkeyMap = inUfvPosMap.get(inCurrPos);
		Set<Serializable> ufvGkeySet = null;
		List<Serializable> ufvGkeyList = null;

		List<Serializable> ufvGkeyListNoTier = null;

		// Gkeys are copied into a new list, so the merge below does not alter the key set held in
		// inUfvPosMap.
		if (ufvGkeyMap != null && !ufvGkeyMap.isEmpty()) {
			ufvGkeySet = ufvGkeyMap.keySet();
			ufvGkeyList = new ArrayList<Serializable>(ufvGkeySet);
		}
		ValueObject vObj = null;
		boolean isUnitBundled = false;

		// Now check for without tier
		int tierDot = inCurrPos.lastIndexOf('.');
		// Units may also be recorded against the position without its last dot segment, for
		// example "S.T" is also looked up as "S"; a position with no dot makes substring throw.
		String currPosNoTier =  inCurrPos.substring(0, tierDot);
		Map<Serializable, String> ufvGkeyMapNoTier = inUfvPosMap.get(currPosNoTier);

		if (ufvGkeyMapNoTier != null && !ufvGkeyMapNoTier.isEmpty()) {
			ufvGkeySet = ufvGkeyMapNoTier.keySet();
			ufvGkeyListNoTier = new ArrayList<Serializable>(ufvGkeySet);
		}

		// Units found at the exact position come first in the merged list, and those found without
		// the tier are appended after them; if there are none at the exact position, the no-tier
		// list is used alone.
		if (ufvGkeyList != null) {
			// If not null, check for without tier and add those

			if (ufvGkeyListNoTier != null) {
				ufvGkeyList.addAll(ufvGkeyListNoTier);
			}
		} else {
			// Since it is null, set the no tier list
			ufvGkeyList = ufvGkeyListNoTier;
		}

		if (ufvGkeyList != null) {
			// A non-null list always holds at least one gkey, because empty maps are never turned
			// into lists above.
			int size = ufvGkeyList.size();
			// One or two units are shown individually; three or more are collapsed into a count at
			// the end of this method.
			if (size <= 2) {
				// Get container and chassis
				Serializable ufvGkey = ufvGkeyList.get(0);
				vObj = getUnitFacilityVisit(ufvGkey);

				String unitId = vObj.getFieldAsString(MFLD_UNIT_ID);
				Long carriageGkey = vObj.getFieldLong(MFLD_CARRIAGE_UE);
				// A null config value from the extension leaves the config label untouched.
				String configField = getConfigValue(ufvGkeyList.get(0));

				if (configField != null) {
					fcs.setFieldChange(inMConfig, configField, configField);
				}

				// A chassis is looked up only for a non-null, non-zero carriage gkey, and its full
				// equipment id goes into the row's chassis field.
				if (carriageGkey != null && carriageGkey != 0) {
					ValueObject cObj = getEquipment(carriageGkey);
					String eqId = cObj.getFieldAsString(MFLD_EQ_ID_FULL);
					fcs.setFieldChange(inMChs, eqId, eqId);
				}

				fcs.setFieldChange(inMCtr, unitId, unitId);
				// Get ufv pos
				String slotOnCarriage = "";
				if (ufvGkeyMap != null && !ufvGkeyMap.isEmpty()) {
					slotOnCarriage = ufvGkeyMap.get(ufvGkey);
				}

				// If we still don't have something, get with out tier
				if (Strings.isNullOrEmpty(slotOnCarriage) && (ufvGkeyMapNoTier != null && !ufvGkeyMapNoTier.isEmpty())) {
					slotOnCarriage = ufvGkeyMapNoTier.get(ufvGkey);
				}
				fcs.setFieldChange(inMPoc, slotOnCarriage, slotOnCarriage);

				// Depending if the unit is bundled
				try {
					// The bundle check is skipped for an empty unit id, and a BizViolation is only
					// logged; in both cases the flag keeps its earlier value, which for the first
					// unit is false, hiding the button.
					if (!StringUtils.isEmpty(unitId)) {
						isUnitBundled = invBizFacade.isUnitBundled(context.getUserContext(), unitId);
					}
				} catch (BizViolation bz) {
					LOGGER.error("Error finding if Unit " + unitId + " is bundled");
				}
				if (isUnitBundled) {
					N4MobileUtil.setRendered("YINVWheeledPos", inMBdl, true);
				} else {
					N4MobileUtil.setRendered("YINVWheeledPos", inMBdl, false);
				}

				// Handle the second one
				if (size == 2) {
					ufvGkey = ufvGkeyList.get(1);
					vObj = getUnitFacilityVisit(ufvGkey);

					unitId = vObj.getFieldAsString(MFLD_UNIT_ID);
					carriageGkey = vObj.getFieldLong(MFLD_CARRIAGE_UE);
					configField = getConfigValue(ufvGkeyList.get(1));

					if (configField != null) {
						fcs.setFieldChange(inMConfigB, configField, configField);
					}

					fcs.setFieldChange(inMCtrB, unitId, unitId);

					// Get ufv pos
					slotOnCarriage = "";
					if (ufvGkeyMap != null && !ufvGkeyMap.isEmpty()) {
						slotOnCarriage = ufvGkeyMap.get(ufvGkey);
					}

					// If we still don't have something, get with out tier
					if (Strings.isNullOrEmpty(slotOnCarriage) && (ufvGkeyMapNoTier != null && !ufvGkeyMapNoTier.isEmpty())) {
						slotOnCarriage = ufvGkeyMapNoTier.get(ufvGkey);
					}

					fcs.setFieldChange(inMPocB, slotOnCarriage, slotOnCarriage);

					// Is this bundled
					try {
						if (!StringUtils.isEmpty(unitId)) {
							isUnitBundled = invBizFacade.isUnitBundled(context.getUserContext(), unitId);
						}
					} catch (BizViolation bz) {
						LOGGER.error("Error finding if Unit " + unitId + " is bundled");
					}

					if (isUnitBundled) {
						N4MobileUtil.setRendered("YINVWheeledPos", inMBdlB, true);
					} else {
						N4MobileUtil.setRendered("YINVWheeledPos", inMBdlB, false);
					}
				}
			} else {
				// More than two units show a count instead, for example three units give "+3", and
				// the bundle button is hidden.
				fcs.setFieldChange(inMCtr, "+"+size, "+"+size);
				N4MobileUtil.setRendered("YINVWheeledPos", inMBdl, false);
			}
		} else {
			// With no units at the position, only the bundle button is hidden; the other fields
			// keep whatever the new form entry holds.
			N4MobileUtil.setRendered("YINVWheeledPos", inMBdl, false);
		}

		// The updated field changes are stored back under the wheeled form key for the next row
		// and for the caller.
		inProgramData.put("YINVWheeledPos", fcs);
	}



	/**
	 * Asks the DisplayConfigFieldInMobileYardInv extension for a config label, passing the visit
	 * gkey as UFV_GKEY; the value is read from the handler bean after invoke, so the bean carries
	 * it between the two calls.
	 */
	private static String getConfigValue(Serializable inUfvGkey) {
		WebRequestContext context = N4Mobile.getInstance().getRequestContext();

		ArgoExtensionContext extensionContext = ArgoExtensionContext.createExtensionContext(
			context.getUserContext(), "DisplayConfigFieldInMobileYardInv", null);
		extensionContext.setParameter("UFV_GKEY", inUfvGkey);

		IDisplayConfigFieldInMobileYardInvHandler handler =
			(IDisplayConfigFieldInMobileYardInvHandler) PortalApplicationContext.getBean("displayConfigFieldInMobileYardInvHandler");
		ArgoExtensionResponse response = (ArgoExtensionResponse) handler.invoke(extensionContext);
		String configValue = handler.getConfigValue();

		// The handler's value is used only when an extension actually ran; if none is configured
		// or it is disabled, null is returned and callers leave the config label unchanged.
		if (!shouldInvokeBuiltInValidations(response.getStatus())) {
			return configValue;
		} else {
			return null;
		}
	}

	/**
	 * True when the response status says there is no extension or the extension is disabled.
	 */
	static boolean shouldInvokeBuiltInValidations(ExtensionResponseStatus inResponseStatus) {
		return ExtensionResponseStatus.NO_EXTENSION.equals(inResponseStatus) ||
			ExtensionResponseStatus.EXTENSION_DISABLED.equals(inResponseStatus);
	}

	/**
	 * Fills one grounded (or wheeled) row, where inUfvPosMap maps a position string to a list of
	 * unit visit gkeys; grounded callers pass a null chassis field.
	 */
	private static void setWheeledOrGroundedFormValues(
		Map<String, FieldChanges> inProgramData, Map<String, List<Serializable>> inUfvPosMap,
		String inVariformId, MetafieldId inMCtr, MetafieldId inMConfig, MetafieldId inMChs,
		MetafieldId inMBdl, String inCurrPos, String inPrev40Pos) {

		IInventoryBizFacade invBizFacade =
			(IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
		WebRequestContext context = N4Mobile.getInstance().getRequestContext();
		FieldChanges fcs = N4MobileUtil.getFieldChangesFromVarifom(inProgramData, inVariformId, true);
		List<Serializable> ufvGkeyList = inUfvPosMap.get(inCurrPos);
		List<Serializable> ufvGkeyListPrev40 = null;

		// inPrev40Pos names a position in a previous stack; its units, with and without the tier,
		// are gathered only so that an empty row can be checked against them below.
		if (inPrev40Pos != null) {
			ufvGkeyListPrev40 = inUfvPosMap.get(inPrev40Pos);

			// Also get without tier
			int prevTierDot = inPrev40Pos.lastIndexOf('.');
			// Like the current position, the previous position is also looked up without its last
			// dot segment.
			String prevPosNoTier =  inPrev40Pos.substring(0, prevTierDot);
			List<Serializable> prevPosNoTierGkeyList = inUfvPosMap.get(prevPosNoTier);
			if (ufvGkeyListPrev40 != null) {
				if (prevPosNoTierGkeyList != null) {
					ufvGkeyListPrev40.addAll(prevPosNoTierGkeyList);
				}
			} else {
				ufvGkeyListPrev40 = prevPosNoTierGkeyList;
			}
		}
		ValueObject vObj = null;
		boolean isUnitBundled = false;

		// Now check for without tier
		int tierDot = inCurrPos.lastIndexOf('.');
		String currPosNoTier =  inCurrPos.substring(0, tierDot);
		List<Serializable> ufvGkeyListNoTier = inUfvPosMap.get(currPosNoTier);

		if (ufvGkeyList != null) {
			// If not null, check for without tier and add those

			if (ufvGkeyListNoTier != null) {
				ufvGkeyList.addAll(ufvGkeyListNoTier);
			}
		} else {
			// Since it is null, set the no tier list
			ufvGkeyList = ufvGkeyListNoTier;
		}

		if (ufvGkeyList != null) {
			int size = ufvGkeyList.size();
			// Only exactly one unit fills the row; any larger count is shown as "+N" below, for
			// example "+2".
			if (size == 1) {
				// Get container and chassis
				vObj = getUnitFacilityVisit(ufvGkeyList.get(0));
				String unitId = vObj.getFieldAsString(MFLD_UNIT_ID);
				Long carriageGkey = vObj.getFieldLong(MFLD_CARRIAGE_UE);
				// Unlike the wheeled fill, a zero carriage gkey is not excluded here; the chassis
				// field is written only when a chassis field id was supplied.
				if (carriageGkey != null) {
					ValueObject cObj = getEquipment(carriageGkey);
					String eqId = cObj.getFieldAsString(MFLD_EQ_ID_FULL);
					if (inMChs != null) {fcs.setFieldChange(inMChs, eqId, eqId);}
				}

				String configField = getConfigValue(ufvGkeyList.get(0));
				if (configField != null) {
					fcs.setFieldChange(inMConfig, configField, configField);
				}

				fcs.setFieldChange(inMCtr, unitId, unitId);
				// A filled row is made editable again, undoing a read-only state left by the
				// previous-40 case.
				N4MobileUtil.setReadOnly(inVariformId, inMCtr, false);

				// Depending if the unit is bundled
				try {
					isUnitBundled = invBizFacade.isUnitBundled(context.getUserContext(), unitId);
				} catch (BizViolation bz) {
					LOGGER.error("Error finding if Unit " + unitId + " is bundled");
				}
				if (isUnitBundled) {
					N4MobileUtil.setRendered(inVariformId, inMBdl, true);
				} else {
					N4MobileUtil.setRendered(inVariformId, inMBdl, false);
				}
			} else {
				fcs.setFieldChange(inMCtr, "+"+size, "+"+size);
				N4MobileUtil.setRendered(inVariformId, inMBdl, false);
			}
		} else {
			// Here, take a look at the previous 40
			N4MobileUtil.setRendered(inVariformId, inMBdl, false);
			if (ufvGkeyListPrev40 != null) {
				int size = ufvGkeyListPrev40.size();
				// With more than one unit at the previous position, the row's read-only state is
				// left as it was.
				if (size == 1) {
					// Is this a 40
					vObj = getUnitFacilityVisit(ufvGkeyListPrev40.get(0));

					if (EquipBasicLengthEnum.BASIC40.equals(
						vObj.getFieldValue(UnitField.UFV_PRIMARY_EQ_BASIC_LENGTH))) {
						fcs.setFieldChange(inMCtr, "+++++++++++", "+++++++++++");
						N4MobileUtil.setReadOnly(inVariformId, inMCtr, true);
					} else {
						N4MobileUtil.setReadOnly(inVariformId, inMCtr, false);
					}
				}
			} else {
				N4MobileUtil.setReadOnly(inVariformId, inMCtr, false);
			}
		}

		inProgramData.put(inVariformId, fcs);
	}

	/**
	 *
	 * @param inString
	 * @return true if input string is null or empty
	 */
	private static boolean isNullOrEmpty(String inString) {
		// Trims before testing, so a whitespace-only string counts as empty here, unlike the Guava
		// Strings.isNullOrEmpty used elsewhere in this class.
		return (inString == null) ? true : inString.trim().isEmpty();
	}

	/**
	 *
	 * @param inString
	 * @return true if input string is not null and not empty
	 */
	private static boolean isNotEmpty(String inString) {
		return !isNullOrEmpty(inString);
	}

	/**
	 * Joins with the separator only when all three parts are non-empty: ("C1", "3", "/") gives
	 * "C1/3", an empty separator gives "C13", an empty post gives "C1", and an empty pre gives
	 * null even when post is set.
	 */
	private static String concat3(String inPre, String inPost, String inOp) {
		if (!Strings.isNullOrEmpty(inPre)) {
			if (!Strings.isNullOrEmpty(inPost)) {
				if (!Strings.isNullOrEmpty(inOp)) {
					return inPre + inOp + inPost;
				} else {
					return inPre + inPost;
				}
			} else {
				return inPre;
			}
		} else {
			return null;
		}
	}

	/**
	 * Selects whether concatCtrPosString reads a field change's prior value or its new value.
	 */
	private enum FieldValue {
		NEW,
		PRIOR
	}
	/**
	 * Builds "container/slot" text from a container change and a slot-on-carriage change, for
	 * example "ABC" and "2" give "ABC/2"; a missing container change gives null, and a blank
	 * container or missing slot change gives the container text alone.
	 */
	private static String concatCtrPosString(FieldChange inCtr, FieldChange inPos, FieldValue inFieldValue) {
		if (inCtr != null) {
			String ctr = (inFieldValue == FieldValue.NEW) ? (String) inCtr.getNewValue(): (String) inCtr.getPriorValue();
			if (!isNullOrEmpty(ctr) && inPos != null) {
				String pos = (inFieldValue == FieldValue.NEW) ? (String) inPos.getNewValue(): (String) inPos.getPriorValue();
				return concat3(ctr, pos, "/");
			}
			return ctr;
		}
		return null;
	}

	/**
	 * This method saves all wheeled positions
	 */
	@Nullable
	public static MessageCollector savedWheeledPositions(FieldChanges inFcs,
																	 Map<String, FieldChanges> inProgramData) {

		MessageCollector msgCollector = null;
		MetafieldId mCtr = null;
		MetafieldId mCtrB = null;
		MetafieldId mPoc = null;
		MetafieldId mPocB = null;
		MetafieldId mChs = null;
		// This session read only unboxes the entry; rowNum is recomputed from the stored range
		// just below.
		int rowNum = (Integer) N4MobileUtil.getLocalMapInUserSession("WHEELED_ROWS_PER_PAGE");
		int startPos = (Integer) N4MobileUtil.getLocalMapInUserSession("STACK_START_POS");
		int endPos = (Integer) N4MobileUtil.getLocalMapInUserSession("STACK_END_POS");
		boolean isReversed = (Boolean)N4MobileUtil.getLocalMapInUserSession("IS_REVERSED");

		// Rows are counted from the stored range: non-reversed expects start <= end, for example 2
		// to 6 gives 5 rows, and reversed expects start >= end, for example 6 to 2 gives 5 rows.
		rowNum = endPos-startPos + 1;
		if (isReversed) {
			rowNum = startPos-endPos + 1;
		}

		WebRequestContext webRequestContext = N4Mobile.getInstance().getRequestContext();
		List<String> stackList = (List<String>) N4MobileUtil.getLocalMapInUserSession("CURRENT_STACK");
		Map<String, String> ctrMap = new HashMap<String, String>(rowNum);
		Map<String, String> chsMap = new HashMap<String, String>(rowNum);
		List<String> oldCtrList = new ArrayList<String>();
		List<String> newCtrList = new ArrayList<String>();
		List<String> oldCtrListB = new ArrayList<String>();
		List<String> newCtrListB = new ArrayList<String>();
		List<String> oldChsList = new ArrayList<String>();
		List<String> newChsList = new ArrayList<String>();
		List<String> posList = new ArrayList<String>();

		// Form row i maps to stack position startPos, which moves by +1 or -1 after each row, so
		// row 1 always holds the first position of the page in display order.
		for (int i=1; i<=rowNum; i++) {
			mCtr = MetafieldIdFactory.valueOf("yinvCtrNbr" + i);
			mCtrB = MetafieldIdFactory.valueOf("yinvCtrNbr" + i + "b");
			mPoc = MetafieldIdFactory.valueOf("yinvSlotOnCarriage" + i);
			mPocB = MetafieldIdFactory.valueOf("yinvSlotOnCarriage" + i + "b");
			mChs = MetafieldIdFactory.valueOf("yinvChs" + i);
			FieldChange ctrFc = inFcs.getFieldChange(mCtr);
            FieldChange ctrFcB = inFcs.getFieldChange(mCtrB);
			FieldChange pocFc = inFcs.getFieldChange(mPoc);
			FieldChange pocFcB = inFcs.getFieldChange(mPocB);
			FieldChange chsFc = inFcs.getFieldChange(mChs);
			String pos = stackList.get(startPos);

			String oldCtrNbr = null;
			String newCtrNbr = null;
			String oldCtrNbrB = null;
			String newCtrNbrB = null;
			String oldPoc = null;
			String oldPocB = null;
			String newPoc = null;
            String newPocB = null;
			String oldChsNbr = null;
			String newChsNbr = null;

			if ( ctrFc != null ) {
                // A missing or null slot entry becomes an empty string, so the chassis check below
                // can test it with isNullOrEmpty.
                newPoc = (pocFc == null) ?  "" : (pocFc.getNewValue() != null) ? (String) pocFc.getNewValue() : "";
				newPocB = (pocFcB == null) ?  "" : (pocFcB == null) ?
						null : (pocFcB.getNewValue() != null) ? (String) pocFcB.getNewValue() : "";
                // Prior and new values include the slot on carriage, for example "ABC/2", so a
                // change of slot alone also counts as a change.
                oldCtrNbr = concatCtrPosString(ctrFc, pocFc, FieldValue.PRIOR);
                oldCtrNbrB = concatCtrPosString(ctrFcB, pocFcB, FieldValue.PRIOR);
                newCtrNbr = concatCtrPosString(ctrFc, pocFc, FieldValue.NEW);
                newCtrNbrB = concatCtrPosString(ctrFcB, pocFcB, FieldValue.NEW);

				// Keys are the new values, so equal new values for the first and second unit,
				// including both null, collapse into one entry; HashMap iteration order does not
				// fix which of the two is checked first.
				Map<String, String> wildCardCtrMap = new HashMap<String, String>();
				wildCardCtrMap.put(newCtrNbr, oldCtrNbr);
				wildCardCtrMap.put(newCtrNbrB, oldCtrNbrB);

				for (Map.Entry<String, String> containerEntry : wildCardCtrMap.entrySet()) {
				    String contarnerNbr = containerEntry.getKey();
					// A wildcard opens the query screen for the previous container
					if (hasWildCard(contarnerNbr)) {
						N4MobileUtil.setLocalMapInUserSession("QUERY_CONTAINER_ID", containerEntry.getValue());
						N4MobileUtil.setLocalMapInUserSession("queryButtonInvoker", "YINVWheeledPos");
						N4MobileUtil.setLocalMapInUserSession("queryInvkMfld", mCtr);
						N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "YINVWheeledPos", mCtr, containerEntry.getValue());
						IMobileAction populateUnitScreenAction = (IMobileAction) webRequestContext.getBean("yardInvQueryButtonAction");
						populateUnitScreenAction.executeAction(webRequestContext, null, null, inProgramData, null);
						msgCollector = new BizResponse();
						msgCollector.appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.VALIDATION__ERROR, null, null);
						return msgCollector;
					} else if (StringUtils.isNotBlank(contarnerNbr)) {
						// Only the text before the first "/" is looked up as an active unit; the
						// resolved full id replaces it and keeps any "/slot" suffix, so "ABC/2"
						// becomes the unit's full id followed by "/2".
						String ctrNbr = contarnerNbr.split("/")[0];
						QueryResult qr = InventoryMobileUtil.getActiveUnits(ctrNbr, false);
						// An empty or ambiguous lookup returns the error at once, leaving earlier
						// rows unsaved as well.
						msgCollector = validateUnitSearchResult(contarnerNbr, qr);
						if (msgCollector != null && msgCollector.hasError()) {
							return msgCollector;
						}
						String unitId =  (String) qr.getValue(0, UnitField.UFV_PRIMARY_EQ_ID_FULL);
						String resolvedNbr = contarnerNbr.replace(ctrNbr, unitId);
						// The resolved id replaces whichever of the first or second new values it
						// came from, so the lists sent below hold full ids.
						if (contarnerNbr.equals(newCtrNbrB)) {
							newCtrNbrB = resolvedNbr;
						}
						if (contarnerNbr.equals(newCtrNbr)) {
							newCtrNbr = resolvedNbr;
						}
						ctrMap.put(resolvedNbr, pos);
					}
				}
            }

		   	// An empty chassis with any slot on carriage entered is rejected; a non-empty chassis
		   	// with both container values empty is rejected as a bare chassis; otherwise the
		   	// chassis is resolved to its full id the same way as containers.
		   	if ( chsFc != null ) {
				oldChsNbr = (String)chsFc.getPriorValue();
				newChsNbr = (String)chsFc.getNewValue();
				if (Strings.isNullOrEmpty(newChsNbr)) {
					// if chassis nbr is empty, poc NOT EMPTY check
					if (!Strings.isNullOrEmpty(newPoc) || !Strings.isNullOrEmpty(newPocB)) {
						msgCollector = new BizResponse();
						msgCollector.appendMessage(MessageLevel.SEVERE, InventoryPropertyKeys.SLOT_ON_CARRIAGE_WITH_NO_CHASSIS_SPECIFIED, null, null);
						return msgCollector;
					}
				} else {
					if (Strings.isNullOrEmpty(newCtrNbr) && Strings.isNullOrEmpty(newCtrNbrB)) {
						msgCollector = new BizResponse();
						msgCollector.appendMessage(MessageLevel.SEVERE, InventoryPropertyKeys.YARD_INV_BARE_CHS, null, new Object[]{newChsNbr, pos});
						return msgCollector;
					}

					QueryResult qr = InventoryMobileUtil.getActiveUnits(newChsNbr, false);
					msgCollector = validateUnitSearchResult(newChsNbr, qr);
                    if (msgCollector != null && msgCollector.hasError()) {
						return msgCollector;
                    }
					Object unitId = qr.getValue(0, UnitField.UFV_PRIMARY_EQ_ID_FULL);
                    newChsNbr = (String)unitId;
                    chsMap.put(newChsNbr, pos);
				}
		   	}
			// Every row adds one entry to each of the seven lists, including nulls, so all the
			// lists stay index-aligned by row for the business request.
			oldCtrList.add(oldCtrNbr);
			newCtrList.add(newCtrNbr);
			oldCtrListB.add(oldCtrNbrB);
			newCtrListB.add(newCtrNbrB);
			oldChsList.add(oldChsNbr);
			newChsList.add(newChsNbr);
			posList.add(pos);
			
			if (isReversed) {
				startPos--;
			} else {
				startPos++;
			}
		}

		// The business call "invUpdateWheeledInventory" receives the aligned lists plus the raw
		// field changes and form data; a null return means success.
		BizRequest request = new BizRequest(webRequestContext.getUserContext());
		request.setParameter(InventoryBizMetafield.NEW_CTR_LIST.getFieldId(), newCtrList.toArray());
		request.setParameter(InventoryBizMetafield.OLD_CTR_LIST.getFieldId(), oldCtrList.toArray());

		request.setParameter(InventoryBizMetafield.NEW_CTR_LIST_B.getFieldId(), newCtrListB.toArray());
		request.setParameter(InventoryBizMetafield.OLD_CTR_LIST_B.getFieldId(), oldCtrListB.toArray());

		request.setParameter(InventoryBizMetafield.NEW_CHS_LIST.getFieldId(), newChsList.toArray());
		request.setParameter(InventoryBizMetafield.OLD_CHS_LIST.getFieldId(), oldChsList.toArray());
		request.setParameter(InventoryBizMetafield.POS_LIST.getFieldId(), posList.toArray());
		request.setParameter(InventoryBizMetafield.FIELD_CHANGES.getFieldId(), inFcs);
		request.setParameter(InventoryBizMetafield.MOBILE_FORM_DATA.getFieldId(), (Serializable) inProgramData);
		request.setParameter(InventoryBizMetafield.MOBILE_OPERATION_NAME.getFieldId(), "YINVWheeledPos");
		BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateWheeledInventory");
		msgCollector = response.getMessageCollector();
		if (msgCollector != null && msgCollector.hasError()) {
			// Failed
			return msgCollector;
		}
		return null;
	}

	/**
	 * This method saves all the grounded positions
	 */
	@Nullable
	public static MessageCollector savedGroundedPositions(FieldChanges inFcs, Map<String, FieldChanges> inProgramData) {

		MessageCollector msgCollector = null;
		MetafieldId mCtr = null;
		QueryResult qr = null;
		// As in the wheeled save, this read only unboxes the entry; rowNum is recomputed from the
		// stored range below.
		int rowNum = (Integer) N4MobileUtil.getLocalMapInUserSession("GROUNDED_ROWS_PER_PAGE");
		int startPos = (Integer) N4MobileUtil.getLocalMapInUserSession("STACK_START_POS");
		int endPos = (Integer) N4MobileUtil.getLocalMapInUserSession("STACK_END_POS");
		boolean isReversed = (Boolean)N4MobileUtil.getLocalMapInUserSession("IS_REVERSED");
		WebRequestContext webRequestContext = N4Mobile.getInstance().getRequestContext();
		boolean isCtrNbrChanged;

		// Non-reversed grounded pages store start >= end and reversed pages store start <= end;
		// the swap that follows then makes startPos the lower index so both loops run upward.
		rowNum = startPos-endPos + 1;
		if (isReversed) { 
			rowNum = endPos-startPos + 1;
		} 
		if (endPos < startPos) {
			int temp = startPos;
			startPos = endPos;
			endPos = temp;
		}
		List<String> stackList = (List<String>) N4MobileUtil.getLocalMapInUserSession("CURRENT_STACK");
		Map<String, String> ctrMap = new HashMap<String, String>(rowNum);
		List<String> theOldCtrList = new ArrayList<String>();
		List<String> oldCtrList = new ArrayList<String>();
		List<String> newCtrList = new ArrayList<String>();
		List<String> posList = new ArrayList<String>();
		String aOldCtrNbr = null;
		// Pre Validation to see if there will be any Wildcard involved
		for (int ii=startPos; ii <= endPos; ii++) {
			String stringCtr = String.valueOf(ii+1);
			mCtr = MetafieldIdFactory.valueOf("yinvCtrNbr"+stringCtr);
			FieldChange ctrFc = inFcs.getFieldChange(mCtr);

			if  (ctrFc == null) {
				continue;
			}

			if ((ctrFc.getNewValue() != null) && (((String)ctrFc.getNewValue()).contains("?"))) {
				msgCollector = new BizResponse();
				aOldCtrNbr = null;
				// A query request needs a prior container to search from; a blank prior value is
				// rejected with UNIT_NOT_SAVED_OR_NULL.
				if (!StringUtils.isEmpty((String)ctrFc.getPriorValue())) {
					aOldCtrNbr = (String)ctrFc.getPriorValue();
				}
				if (aOldCtrNbr == null) {
					msgCollector.appendMessage(MessageLevel.SEVERE, InventoryPropertyKeys.UNIT_NOT_SAVED_OR_NULL, null, null);
					return msgCollector;
				}
				N4MobileUtil.setLocalMapInUserSession("QUERY_CONTAINER_ID", aOldCtrNbr);
				N4MobileUtil.setLocalMapInUserSession("queryButtonInvoker", "YINVGroundedPos");
				N4MobileUtil.setLocalMapInUserSession("queryInvkMfld", mCtr);
				N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "YINVGroundedPos", mCtr, aOldCtrNbr);
				IMobileAction populateUnitScreenAction = (IMobileAction) webRequestContext.getBean("yardInvQueryButtonAction");
				populateUnitScreenAction.executeAction(webRequestContext, null, null, inProgramData, null);
				msgCollector.appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.VALIDATION__ERROR, null, null);
				return msgCollector;
			}
			// Prior containers on this page are collected so that moving a container between rows
			// of the same page is not reported as a duplicate below.
			aOldCtrNbr = (String)ctrFc.getPriorValue();
			if (aOldCtrNbr != null && !aOldCtrNbr.isEmpty()) {
				theOldCtrList.add(aOldCtrNbr);
			}

		}

		for (int i=startPos,j=rowNum; i<=endPos ; i++,j--) {

			String stringCtr = String.valueOf(i+1);
			mCtr = MetafieldIdFactory.valueOf("yinvCtrNbr"+stringCtr);
			FieldChange ctrFc = inFcs.getFieldChange(mCtr);
			// Use non reversed!!!
			String pos = stackList.get(Integer.parseInt(stringCtr) - 1);
			String oldCtrNbr = null;
			String newCtrNbr = null;
			
			// Rows with no field change add nothing to the lists, so the lists sent are not one
			// entry per displayed row.
			if  (ctrFc == null) {
				startPos++;
				continue;
			} 
			oldCtrNbr = (String)ctrFc.getPriorValue();
			if (oldCtrNbr != null) {
				if (oldCtrNbr.isEmpty()) {
					oldCtrNbr = null;
				}
			}

			if ( !StringUtils.isEmpty((String)ctrFc.getNewValue()) ) {
				newCtrNbr = (String)ctrFc.getNewValue();
			}


			// The eleven-plus placeholder written for rows covered by a previous BASIC40 unit is
			// passed over without adding anything to the lists.
			if (newCtrNbr != null) {
				// A string of ++ is allowed but nothing gets updated
				if ("+++++++++++".equals(newCtrNbr)) {
					startPos++;
					continue;
				}

				// Not null (empty)
				if (newCtrNbr.contains("+")) {
					msgCollector = new BizResponse();
					msgCollector.appendMessage(MessageLevel.SEVERE, InventoryPropertyKeys.YARD_INV_INVALID_CTR_NBR, null, new Object[]{newCtrNbr, pos});
					return msgCollector;
				}

				// If the new text is shorter or longer than the prior number but uses only its
				// characters, case- and space-insensitively, it is not looked up and is sent as
				// null; otherwise it is resolved to a unit's full id.
				if (!newCtrNbr.trim().isEmpty()) {
					// Not null (empty)
					// If the two ctr's are the same, or if the new is contained in the old but in a different order
					List<Character> oldCtrChar = null;
					if (oldCtrNbr != null) {
						oldCtrChar = Chars.asList(oldCtrNbr.trim().toUpperCase().replaceAll("[\\s]", "").toCharArray());
					} else {
						oldCtrChar = new ArrayList<Character>();
					}
					List<Character> newCtrChar = Chars.asList(newCtrNbr.trim().toUpperCase().replaceAll("[\\s]", "").toCharArray());

					if ((oldCtrChar.size() != newCtrChar.size()) && (oldCtrChar.containsAll(newCtrChar))) {
						// Contained in a different order
						newCtrNbr = null;
					} else {
						qr = InventoryMobileUtil.getActiveUnits(newCtrNbr, false);

						msgCollector = validateUnitSearchResult(newCtrNbr, qr);
						if (msgCollector != null && msgCollector.hasError()) {
							return msgCollector;
						}
						Object unitId = qr.getValue(0, UnitField.UFV_PRIMARY_EQ_ID_FULL);
						newCtrNbr = (String) unitId;
					}
				}
				// Check across the rows, if there is already a row with the same ctr#, error out
				if (newCtrNbr != null && !newCtrNbr.trim().isEmpty() && (ctrMap.get(newCtrNbr) != null) && !theOldCtrList.contains(newCtrNbr)) {
					// Contains more than one row with the same ctr#
					msgCollector = new BizResponse();
					msgCollector.appendMessage(MessageLevel.SEVERE, InventoryPropertyKeys.YARD_INV_MULTIPLE_CTR, null, new Object[]{newCtrNbr});
					return msgCollector;
				}

				// Only changed, non-blank new numbers are recorded in ctrMap, so an unchanged
				// container never trips the duplicate check on a later row.
				if (oldCtrNbr != null && newCtrNbr != null) {
					isCtrNbrChanged = !oldCtrNbr.equals(newCtrNbr);
				} else {
					isCtrNbrChanged = true;
				}

				if (isCtrNbrChanged && newCtrNbr != null) {
					// If the container number has been changed
					if (!newCtrNbr.trim().isEmpty()) {
					ctrMap.put(newCtrNbr, pos);
					}
				}
			}

			// A row that was empty before and after still adds nulls to all three lists.
			if (oldCtrNbr == null && newCtrNbr == null) {
				// Nothing in this row before or now, pass null values
				oldCtrList.add(null);
				newCtrList.add(null);
				posList.add(null);
				startPos++;
				continue;
			}

			oldCtrList.add(oldCtrNbr);
			newCtrList.add(newCtrNbr);
			posList.add(pos);
			startPos++; // Do the position increment here

		}

		// The business call "invUpdateGroundedInventory" gets the old, new and position lists; a
		// null return means success.
		BizRequest request = new BizRequest(webRequestContext.getUserContext());
		request.setParameter(InventoryBizMetafield.NEW_CTR_LIST.getFieldId(), newCtrList.toArray());
		request.setParameter(InventoryBizMetafield.OLD_CTR_LIST.getFieldId(), oldCtrList.toArray());
		request.setParameter(InventoryBizMetafield.POS_LIST.getFieldId(), posList.toArray());
		request.setParameter(InventoryBizMetafield.FIELD_CHANGES.getFieldId(), inFcs);
		request.setParameter(InventoryBizMetafield.MOBILE_FORM_DATA.getFieldId(), (Serializable) inProgramData);
		request.setParameter(InventoryBizMetafield.MOBILE_OPERATION_NAME.getFieldId(), "YINVGroundedPos");
		BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateGroundedInventory");
		msgCollector = response.getMessageCollector();
		if (msgCollector != null && msgCollector.hasError()) {
			// Failed
			return msgCollector;
		}
		return null;
	}


	/**
	 * This method saves the bundle and sets the iD changes
	 * @param inFcs Field changes with all the new values
	 */
	@Nullable
	@SuppressWarnings({"unchecked"})
	public static MessageCollector saveBundle(FieldChanges inFcs) {
		MessageCollector msgCollector = null;
		WebRequestContext webRequestContext = N4Mobile.getInstance().getRequestContext();
		YardUnitsFinderAction yrdUnitsFinderAction =(YardUnitsFinderAction) webRequestContext.getBean("yardUnitsFinderAction");
		IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
		// A null field-change set returns null, which callers treat the same as success.
		if (inFcs == null) {
			return null;
		}
		Boolean unBundleAllFlag = (Boolean)N4MobileUtil.getLocalMapInUserSession("unBundleAll");

		// In unbundle-all mode, the new values saved in the session under "oldBundle" become the
		// prior values of ID1 to ID6 (and ID7 when present), so every previously bundled id is
		// compared against the current entries.
		if (unBundleAllFlag != null && unBundleAllFlag) {
			FieldChanges oldSlaveFcs = (FieldChanges) N4MobileUtil.getLocalMapInUserSession("oldBundle");
			inFcs.setFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D1,
					oldSlaveFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D1).getNewValue(),
					inFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D1).getNewValue());
			inFcs.setFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D2,
					oldSlaveFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D2).getNewValue(),
					inFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D2).getNewValue());
			inFcs.setFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D3,
					oldSlaveFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D3).getNewValue(),
					inFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D3).getNewValue());
			inFcs.setFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D4,
					oldSlaveFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D4).getNewValue(),
					inFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D4).getNewValue());
			inFcs.setFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D5,
					oldSlaveFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D5).getNewValue(),
					inFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D5).getNewValue());
			inFcs.setFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D6,
					oldSlaveFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D6).getNewValue(),
					inFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D6).getNewValue());
			if (oldSlaveFcs.getFieldIds().contains(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D7)) {
				inFcs.setFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D7,
						oldSlaveFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D7).getNewValue(),
						inFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D7).getNewValue());
			}
		}

		FieldChange masterFc = inFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_MASTER);

		FieldChange payload1Fc = inFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D1);
		FieldChange payload2Fc = inFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D2);
		FieldChange payload3Fc = inFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D3);
		FieldChange payload4Fc = inFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D4);
		FieldChange payload5Fc = inFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D5);
		FieldChange payload6Fc = inFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D6);
		// The seventh bundle id is optional; when its field id is absent, both its prior and new
		// values are null.
		FieldChange payload7Fc = inFcs.getFieldIds().contains(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D7) ? inFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D7) : null;

		String master = (String)masterFc.getNewValue();

		String oldPayLoad1 = (String)payload1Fc.getPriorValue();
		String payLoad1 = (String)payload1Fc.getNewValue();
		String oldPayLoad2 = (String)payload2Fc.getPriorValue();
		String payLoad2 = (String)payload2Fc.getNewValue();
		String oldPayLoad3 = (String)payload3Fc.getPriorValue();
		String payLoad3 = (String)payload3Fc.getNewValue();
		String oldPayLoad4 = (String)payload4Fc.getPriorValue();
		String payLoad4 = (String)payload4Fc.getNewValue();
		String oldPayLoad5 = (String)payload5Fc.getPriorValue();
		String payLoad5 = (String)payload5Fc.getNewValue();
		String oldPayLoad6 = (String)payload6Fc.getPriorValue();
		String payLoad6 = (String)payload6Fc.getNewValue();
		String oldPayLoad7 = (payload7Fc != null) ? (String)payload7Fc.getPriorValue() : null;
		String payLoad7 = (payload7Fc != null) ? (String)payload7Fc.getNewValue() : null;

		// Check to see how many rows there is in the finder, execute the finder
		QueryResult qr = yrdUnitsFinderAction.findUnitsInYard(master, webRequestContext);
		Object value = qr.getValue(0, InventoryBizMetafield.QUERY_RESULT_COUNT);
		// The count is read from row 0's QUERY_RESULT_COUNT column, and a null value is treated as
		// zero matches.
		int unitIdCount = (value == null) ? 0 : ((Long) value).intValue();
		msgCollector = new BizResponse();
		if (unitIdCount == 0) {
			msgCollector.registerExceptions(BizViolation.create(
					InventoryPropertyKeys.UNIT_NOT_IN_YARD, null, unitIdCount));
		} else	if (unitIdCount > 1) {
			msgCollector.registerExceptions(BizViolation.create(
					InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_MANY, null, unitIdCount));
		}
		if (msgCollector.hasError()) {
			return msgCollector;
		}
		// Make sure it operates on a Gkey
		Serializable ufvGkey = (Serializable)qr.getValue(0, UnitField.UFV_GKEY);
		Serializable unitGkey = InventoryMobileUtil.getUnitGkey(webRequestContext, ufvGkey);

        FieldChanges unbundleFc = new FieldChanges();
		unbundleFc.setFieldChange(InventoryBizMetafield.UNIT_SLAVE_ID1, oldPayLoad1, payLoad1);
		unbundleFc.setFieldChange(InventoryBizMetafield.UNIT_SLAVE_ID2, oldPayLoad2, payLoad2);
		unbundleFc.setFieldChange(InventoryBizMetafield.UNIT_SLAVE_ID3, oldPayLoad3, payLoad3);
		unbundleFc.setFieldChange(InventoryBizMetafield.UNIT_SLAVE_ID4, oldPayLoad4, payLoad4);
		unbundleFc.setFieldChange(InventoryBizMetafield.UNIT_SLAVE_ID5, oldPayLoad5, payLoad5);
		unbundleFc.setFieldChange(InventoryBizMetafield.UNIT_SLAVE_ID6, oldPayLoad6, payLoad6);
		unbundleFc.setFieldChange(InventoryBizMetafield.UNIT_SLAVE_ID7, oldPayLoad7, payLoad7);

		// Update operation on the Unit entity
		CrudOperation crud = new CrudOperation(null, 2, "Unit",
				unbundleFc, new Serializable[]{unitGkey});
		BizRequest request = new BizRequest(webRequestContext.getUserContext());
		request.addCrudOperation(crud);
		BizResponse response = CrudDelegate.executeBizRequest(request, "invUnbundleUnit");
		msgCollector = response.getMessageCollector();
		if (msgCollector != null && msgCollector.hasError()) {
			// Call failed
			return msgCollector;
		}

		// Prior ids whose new value differs, ignoring case, are collected; a cleared entry counts
		// too, because equalsIgnoreCase(null) is false.
		List<String> unBdlList = new ArrayList<String>();
		if (oldPayLoad1 != null && !oldPayLoad1.equalsIgnoreCase(payLoad1)) {
			unBdlList.add(oldPayLoad1);
		}
		if (oldPayLoad2 != null && !oldPayLoad2.equalsIgnoreCase(payLoad2)) {
			unBdlList.add(oldPayLoad2);
		}
		if (oldPayLoad3 != null && !oldPayLoad3.equalsIgnoreCase(payLoad3)) {
			unBdlList.add(oldPayLoad3);
		}
		if (oldPayLoad4 != null && !oldPayLoad4.equalsIgnoreCase(payLoad4)) {
			unBdlList.add(oldPayLoad4);
		}
		if (oldPayLoad5 != null && !oldPayLoad5.equalsIgnoreCase(payLoad5)) {
			unBdlList.add(oldPayLoad5);
		}
		if (oldPayLoad6 != null && !oldPayLoad6.equalsIgnoreCase(payLoad6)) {
			unBdlList.add(oldPayLoad6);
		}
		if (oldPayLoad7 != null && !oldPayLoad7.equalsIgnoreCase(payLoad7)) {
			unBdlList.add(oldPayLoad7);
		}

		// Each id removed from the bundle is sent to a generic yard location; a failure there is
		// only logged and does not fail the save.
		for (String payLoad : unBdlList) {
			if (!Strings.isNullOrEmpty(payLoad)) {
				MessageCollector msgCollector1 = invBizFacade.bumpUnitToGenericYardLocation(webRequestContext.getUserContext(),  payLoad);
				if (msgCollector1.hasError()) {
					LOGGER.error("Not able to bump unit " + payLoad + " to generic yard location");
				}
			}
		}

		// The unbundle-all session entries are removed only after a save without errors, so a
		// failed save keeps them for a retry.
		if (!msgCollector.hasError()) {
			N4MobileUtil.removeLocalMapInUserSession("unBundleAll");
			N4MobileUtil.removeLocalMapInUserSession("oldBundle");
		}
		return msgCollector;
	}


	/**
	 * Gets position slots based on the current locations in view
	 * @param inIncludeTier
	 * @return
	 */
	public static List<String> getPositionSlotsBasedOnCurrentLocation(Boolean inIncludeTier) {
		// The stored range may be in either order; it is swapped so the loop runs from the lower
		// index to the higher.
		int startPos = (Integer)N4MobileUtil.getLocalMapInUserSession("STACK_START_POS");
		int endPos = (Integer)N4MobileUtil.getLocalMapInUserSession("STACK_END_POS");
		List<String> stackList = (List<String>) N4MobileUtil.getLocalMapInUserSession("CURRENT_STACK");
		List<String> posSlots = new ArrayList<String>();
		if (startPos > endPos) {
			int temp = startPos;
			startPos = endPos;
			endPos = temp;
		}

		for (int i=startPos; i <= endPos; i++) {
			String posWithTier = stackList.get(i);
			if (inIncludeTier) {
				posSlots.add(posWithTier);
			} else {
				// Without the tier, the text after the last dot is dropped; a position with no
				// dot, or whose only dot is the first character, is kept whole.
				int lastDot = posWithTier.lastIndexOf('.');
				if (lastDot > 0) {
					String posWithoutTier =  posWithTier.substring(0, lastDot);
					posSlots.add(posWithoutTier);
				} else {
					posSlots.add(posWithTier);
				}
			}
		}
		return posSlots;
	}

	/**
	 * Each listed form key gets a new empty FieldChanges, replacing any values it held.
	 */
	public static void clearVariforms(Map<String, FieldChanges> inProgramData, List<String> inVariformList) {
		for (String variform : inVariformList) {
			inProgramData.put(variform, new FieldChanges());
		}
	}

	/**
	 * Checks if chassis is found to be active in current facility or else throws messageCollector exceptions
	 * @param inDigits
	 * @param inPos
	 * @return
	 */
	@Nullable
	private static MessageCollector findEquipment(String inDigits, String inPos) {
		// Requires exactly one active equipment with this full id; zero or many matches return an
		// error collector.
		IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
		DomainQuery dq = QueryUtils.createDomainQuery("Equipment")
				.addDqField(ArgoRefField.EQ_ID_FULL)
				.addDqPredicate(PredicateFactory.eq(ArgoRefField.EQ_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
				.addDqPredicate(PredicateFactory.eq(ArgoRefField.EQ_ID_FULL, inDigits));

		QueryResult qt = N4Mobile.getInstance().processQuery(dq);
		List<ValueObject> eqList = qt.getRetrievedResults();
		String userFcyId = invBizFacade.getLoggedInFacilityId(N4Mobile.getInstance().getRequestContext().getUserContext());

		String userYardId = invBizFacade.getLoggedInYardId(N4Mobile.getInstance().getRequestContext().getUserContext());
		// A null result list skips both count checks and goes straight to the facility comparison.
		if (eqList != null && eqList.isEmpty()) {
			MessageCollector msgCollector = new BizResponse();
			msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.YARD_INV_UNIT_NOT_IN_YARD, null, inDigits, inPos, userYardId));
			return msgCollector;
		} else if (eqList != null && eqList.size() > 1) {
			MessageCollector msgCollector = new BizResponse();
			msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.YARD_INV_MULTIPLE_ACTIVE_EQS, null, inDigits));
			return msgCollector;
		}

		// The equipment's yard visit must belong to the logged-in facility, compared ignoring
		// case; a null facility id from the lookup also yields the error.
		String fcyId = getFcyIdForEquipment(inDigits);
		if (!userFcyId.equalsIgnoreCase(fcyId)) {
			MessageCollector msgCollector = new BizResponse();
			msgCollector.registerExceptions(BizViolation.create(
					InventoryPropertyKeys.YARD_INV_EQ_NOT_IN_CURRENT_FCY, null, inDigits, userFcyId));
			return msgCollector;
		}
		return null;
	}

	/**
	 * Get the facility ID of the unit in the yard with the given equipment ID
	 * @param inEquipId
	 * @return
	 */
	@Nullable
	private static String getFcyIdForEquipment(String inEquipId) {
		// Only visits in the S40_YARD transit state are considered, so equipment outside the yard
		// has no facility id to return.
		Object [] incomingStates={
				UfvTransitStateEnum.S40_YARD
		};

		MetafieldId fcyId = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_FACILITY, ArgoField.FCY_ID);
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
		.addDqField(fcyId)
		.addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT_ID, inEquipId))
		.addDqPredicate(PredicateFactory.in(UnitField.UFV_TRANSIT_STATE, incomingStates));
		// The facility id is read from a compound field that goes from the visit to its facility.
		ValueObject values = N4Mobile.getInstance().getEntityFieldValues("UnitFacilityVisit", dq);
		return(String)values.getFieldValue(fcyId);
	}
	
	/**
	 * Get a bin based on a given position
	 * @param inPos position name to get the bin for
	 * @return an abstract bin, null if not found
	 * @throws BizViolation
	 */
	@Nullable
	private static AbstractBin getStackFromPos(String inPos) throws BizViolation {
		// The position is resolved with a BASIC20 length; a bin that is not a stack gives null, as
		// does a missing bin.
		WebRequestContext wc = N4Mobile.getInstance().getRequestContext();
		IArgoYardUtils yardUtils = (IArgoYardUtils)Roastery.getBean("argoYardUtils");
		AbstractBin bin = yardUtils.getPersistentYardBin(wc.getUserContext(), inPos, EquipBasicLengthEnum.BASIC20);
		if (bin != null && AbstractBin.isBinInstanceOf(bin, AbstractStack.class)) {
			return bin;
		}
		return null;
	} 

	/**
	 * Gets the Ufv for the given gkey
	 * @param inGkey GKey of UFV
	 * @return Range of fields on the UFV
	 */
	private static ValueObject getUnitFacilityVisit(Serializable inGkey) {
		// Loads by primary key only the three fields that the row fill methods read: unit id,
		// carriage unit and primary equipment basic length.
		DomainQuery query = QueryUtils.createDomainQuery("UnitFacilityVisit").addDqPredicate(
				PredicateFactoryBase.pkEq(inGkey))
				.addDqField(MFLD_UNIT_ID)
				.addDqField(MFLD_CARRIAGE_UE)
				.addDqField(UnitField.UFV_PRIMARY_EQ_BASIC_LENGTH);
		return N4Mobile.getInstance().getEntityFieldValues("UnitFacilityVisit", query);
	}

	/**
	 * Gets the Ufv Gkey from the container fiven as a parameter
	 * @param inDigits String of numbers/letters
	 * @return Ufv Gkey
	 */
	private static Long getUfvGkey(String inDigits) {
		// Matches an active unit visit by unit id; null is returned when the query yields no
		// fields.
		Long gkey = null;

		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqField(UnitField.UFV_GKEY)
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT_ID, inDigits))
				.addDqPredicate(PredicateFactory.eq(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE));
		ValueObject vObj = N4Mobile.getInstance().getEntityFieldValues("UnitFacilityVisit", dq);

		if (vObj != null && vObj.getFieldCount() > 0) {
			gkey = vObj.getFieldLong(UnitField.UFV_GKEY);
		}
		return gkey;
	}

	/**
	 * Runs the finder without the exhaustive option first and repeats it with that option only
	 * when the first run counts zero units.
	 */
	private static QueryResult findUnitsInFacility(String inDigits, WebRequestContext inContext) {
		QueryResult qr = doFinderForUnit(inDigits, inContext, Boolean.FALSE);

		Object value = qr.getValue(0, InventoryBizMetafield.QUERY_RESULT_COUNT);
		int unitIdCount = (value == null) ? 0 : ((Long) value).intValue();
		if (unitIdCount == 0) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("InventoryMobileYardInventoryHelper: Executing the finder with expanded search option to include bundled UE's");
			}
			qr = doFinderForUnit(inDigits, inContext, Boolean.TRUE);
		}
		return qr;
	}


	/**
	 * The flag is passed as the finder's "searchChassis" parameter, and the digits as the
	 * equipment id-number-only parameter.
	 */
	private static QueryResult doFinderForUnit(String inDigits, WebRequestContext inContext, Boolean inDoExhaustiveSearch) {
		// The finder also searches bundled containers depending on the input parameter
		FinderQuery query = new FinderQuery();
		query.setFinderApiName("invFindUfvInYardByDigits");
		query.setQueryParameter(ArgoRefField.EQ_ID_NBR_ONLY.getFieldId(), inDigits);
		query.setQueryParameter("searchChassis", inDoExhaustiveSearch);
		QueryResult qr = (QueryResult) N4MobileUtil.getQueryResult(inContext, query);
		return qr;
	}

	/**
	 * Always returns a collector, even when it holds no errors, so callers must test hasError;
	 * zero matches report the digits, or "" for null, as not in yard, and several matches report
	 * multiple active equipment.
	 */
	private static MessageCollector validateUnitSearchResult(String inDigits, QueryResult inResult) {
		MessageCollector msgCollector = new BizResponse();
		int unitIdCount = inResult.getTotalResultCount();
		if (unitIdCount == 0) {
			msgCollector.registerExceptions(BizViolation.create(
					InventoryPropertyKeys.UNIT_NOT_IN_YARD, null, inDigits == null ? "" : inDigits));
			return msgCollector;
		} else if (unitIdCount > 1) {
			msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.YARD_INV_MULTIPLE_ACTIVE_EQS , null, inDigits));
		}
		return msgCollector;
	}

	/**
	 * Gets the equipment for a given gkey
	 * @param inGkey GKey of equipment
	 * @return Range of fields on the Equipment
	 */
	private static ValueObject getEquipment(Serializable inGkey) {
		// Queries the Unit entity by primary key for the equipment full id; callers pass a
		// carriage gkey taken from a unit visit.
		DomainQuery query = QueryUtils.createDomainQuery("Unit").addDqPredicate(
				PredicateFactoryBase.pkEq(inGkey))
				.addDqField(MFLD_EQ_ID_FULL);
		return N4Mobile.getInstance().getEntityFieldValues("Unit", query);
	}



	/**
	 * Saves the single-unit form "YINVUnit" as an update on "Unit", keyed by the gkey stored in
	 * the session under SELECTED_CONTAINER_GKEY; the response's collector is returned whether or
	 * not it holds errors.
	 */
	public static MessageCollector commitUnitChanges(Map<String, FieldChanges> inProgramData) {
		FieldChanges fcs = inProgramData.get("YINVUnit");

		Serializable ufvGKey = (Serializable) N4MobileUtil.getLocalMapInUserSession("SELECTED_CONTAINER_GKEY");

		// A position-orientation entry is sent as its gkey when it is a MobileLov, as the raw
		// string for a browser whose user agent contains "tek_html", and as null otherwise.
		if (fcs.getFieldChange(InventoryMobileGuiMetafield.YINV_UNIT_POS_ORIENT) != null) {
			String posOrient = null;
			Object posOrientValue = N4MobileUtil.getNewValueFromVarifom(inProgramData,"YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS_ORIENT);
			if (posOrientValue instanceof MobileLov) {
				posOrient = ((MobileLov)posOrientValue).getGkey();
			}  else if (N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
				posOrient = (String) posOrientValue;
			}
			fcs.setFieldChange(InventoryMobileGuiMetafield.YINV_UNIT_POS_ORIENT, posOrient);
		}	

		CrudOperation crud = new CrudOperation(null, 2, "Unit",
				fcs, new Serializable[]{ufvGKey});
		WebRequestContext webRequestContext = N4Mobile.getInstance().getRequestContext();
		BizRequest request = new BizRequest(webRequestContext.getUserContext());
		request.addCrudOperation(crud);
		request.setParameter(InventoryBizMetafield.MOBILE_FORM_DATA.getFieldId(), (Serializable) inProgramData);
		request.setParameter(InventoryBizMetafield.MOBILE_OPERATION_NAME.getFieldId(), "YINVUnit");
		BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateYardUnitInventory");
		return response.getMessageCollector();
	}
	
	/**
	 * Mutable string cell that lets the reversed wheeled callback return a column name to the
	 * enclosing method.
	 */
	private static class StringHolder {
		private String _string;
		
		public String getString() {
			return _string;
		}
		public void setString(String inString) {
			_string = inString;
		}
	}

	//Local class to hold a reference of the bin's gkey
	private static class BinGkeyHolder {
		private  Serializable _binGkey;

		/**
		 * Stays null until the transaction callback finds a stack bin; callers test it for null to
		 * decide whether to fill the row's unit fields.
		 */
		public Serializable getBinGkey() {
			return _binGkey;
		}

		public void setBinGkey(Serializable inBinGkey) {
			_binGkey = inBinGkey;
		}
	}

	/**
	 * Finds if a given string has a character in the wildcard character list
	 * @param inCtrNbr
	 * @return
	 */
	private static boolean hasWildCard(String inCtrNbr) {
		// Blank input returns false; otherwise any character in WILD_CARD_CHARACTERS, currently
		// only '*', makes it true.
		if (StringUtils.isNotBlank(inCtrNbr)) {
			for (int i=0; i < inCtrNbr.length(); i++) {
				char c = inCtrNbr.charAt(i);
				if (WILD_CARD_CHARACTERS.contains(c)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks to see if +
	 * @param inCtrNbr
	 * @return
	 */
	private static boolean hasSpecialCard(String inCtrNbr) {
		// Blank input returns false; otherwise any character in SPECIAL_CARD_CHARACTERS, currently
		// only '+', makes it true.
		if (StringUtils.isNotBlank(inCtrNbr)) {
			for (int i=0; i < inCtrNbr.length(); i++) {
				char c = inCtrNbr.charAt(i);
				if (SPECIAL_CARD_CHARACTERS.contains(c)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Compound field path from a unit visit through its unit to the unit id, read by
	 * getUnitFacilityVisit and the row fill methods.
	 */
	private static final MetafieldId MFLD_UNIT_ID =
			MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT,
					InventoryField.UNIT_ID);

	/**
	 * Compound path from a unit visit through its unit to its carriage unit, whose gkey is passed
	 * to getEquipment to find the chassis.
	 */
	private static final MetafieldId MFLD_CARRIAGE_UE =
			MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT,
					InventoryField.UNIT_CARRIAGE_UNIT);

	/**
	 * Compound path from a unit's equipment to its full id, read from the Unit entity by
	 * getEquipment.
	 */
	private static final MetafieldId MFLD_EQ_ID_FULL =
			MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UE_EQUIPMENT,
					ArgoGuiMetafield.EQ_ID_FULL);

	private static final Logger LOGGER = Logger.getLogger(InventoryMobileYardInventoryHelper.class);

	private static final char ASTERISK = '*';
	private static final char PLUS = '+';
	/**
	 * The character lists are filled in static initializers when the class loads, so hasWildCard
	 * and hasSpecialCard see them populated.
	 */
	private static final List<Character> WILD_CARD_CHARACTERS = new ArrayList<Character>();
	static {
		WILD_CARD_CHARACTERS.add(ASTERISK);
	}
	private static final List<Character> SPECIAL_CARD_CHARACTERS = new ArrayList<Character>();
	static {
		SPECIAL_CARD_CHARACTERS.add(PLUS);
	}
}
