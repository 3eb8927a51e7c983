/*
 * A recap cell action that shows, for each recap cell, the summed goods-and-container weight of
 * the units. The constructor builds the show and hide labels from the weight field's long label,
 * and getLabel offers "hide" while values are shown. init must run before getCustomCellValue: it
 * fetches the grid of sums for the query and recap context and looks up the user's display unit
 * for the weight field. getCustomCellValue then reads the grid, truncates the sum and converts it
 * to that unit.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.framework.business.atoms.MassUnitEnum;
import com.talbero.framework.configuration.metafield.providers.IMetafieldDictionaryScopedProvider;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.IRecapBizFacade;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractRecapCustomCellActionCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.util.MessageCollectorWrapperException;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.unit.MassUnit;
import com.talbero.framework.util.unit.MeasurementUnit;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.inventory.InvField;
import com.talbero.inventory.InventoryPropertyKeys;

import org.apache.log4j.Logger;

public class RecapShowUnitGrossWeightCommand extends AbstractRecapCustomCellActionCommand {

    /**
     * The grid is indexed [horizontal][vertical]. It stays null until init runs, and it is also
     * null if the facade returned none.
     */
    private Double[][] _sums;
    /**
     * The user's display unit for the weight field. It stays null if the lookup throws, and then
     * values are shown unconverted.
     */
    private MeasurementUnit _munit;
    private String _show;
    private String _hide;

    public RecapShowUnitGrossWeightCommand() {
        String action = FrameworkPresentationUtils.getFieldLongLabel(InvField.UNIT_GOODS_AND_CTR_WT_KG);
        _show = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.INV_RECAP_SHOW) + " " + action;
        _hide = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.INV_RECAP_HIDE) + " " + action;
    }

    public String getLabel() {
        if (doShowValue()) {
            return _hide;
        } else {
            return _show;
        }
    }

    public void init(DomainQuery inDomainQuery) {
        // This is the compound path from the visit to its unit's weight field, so the sums are
        // taken per visit row.
        MetafieldId gwt = MetafieldIdFactory.getCompoundMetafieldId(InvField.UFV_UNIT,
                InvField.UNIT_GOODS_AND_CTR_WT_KG);
        MessageCollector mc = new BizResponse();
        IRecapBizFacade recapeBizFacade = (IRecapBizFacade)PortalApplicationContext.getBean("recapBizFacade");
        _sums = recapeBizFacade.getRecapSumCounts(PresentationContextUtils.getRequestContext().getUserContext(),
                mc, inDomainQuery, _recapContext, gwt);
        // Errors are only logged. init carries on, so _sums can be whatever the facade returned.
        if (mc.hasError()) {
            LOGGER.error(new MessageCollectorWrapperException(mc));
        }
        // The broad catch means that a failed unit lookup never stops init. It only leaves _munit
        // null.
        try {
            IMetafieldDictionaryScopedProvider scopedProvider = (IMetafieldDictionaryScopedProvider) PresentationContextUtils.getRequestContext().getBean("MetafieldDictionaryProvider");
            Metafield mfd = scopedProvider.getMetafieldDictionary(PresentationContextUtils.getRequestContext().getUserContext().getScopeCoordinate()).findMetafield(InvField.UNIT_GOODS_AND_CTR_WT_KG);
            _munit = mfd.getMeasured().getUserUnit();
        } catch (Exception e) {
            LOGGER.error(e);
        }

    }

    public Object getCustomCellValue(int inHorizontalIndex, int inVerticalIndex) {
        if (_sums == null) {
            // "X" marks a cell with no data, either before init or when the sums are missing.
            return "X";
        }
        if (inHorizontalIndex >= _sums.length || inVerticalIndex >= _sums[inHorizontalIndex].length) {
            return "X";
        }
        double sum = _sums[inHorizontalIndex][inVerticalIndex];
        if (sum > 0) {
           // The fraction is dropped through a long, so 12345.7 becomes 12345.0.
           double value = Double.valueOf(sum).longValue();
            if (_munit != null) {
                try {
                    // The truncated sum is passed as text, treated as grams and converted to the
                    // user's unit. Rounding to one decimal follows: if the unit is kilograms,
                    // 12345 g gives 12.345, times 10 is 123.45, Math.round gives 123, and dividing
                    // by 10 gives 12.3.
                    value = ArgoEdiUtils.convertTo(Double.valueOf(value).toString() ,MassUnit.GRAMS.getName(), MassUnitEnum.getEnumList(),
                            _munit, InvField.UNIT_GOODS_AND_CTR_WT_KG);
                    value = (double)Math.round(value * 10) / 10;
                } catch (UnitUtils.UnknownUnitException e) {
                    LOGGER.error(e);
                }
            }
            return value;
        } else {
            return "\u00a0" ;// &nbsp; non braking space
        }
    }
    private static final Logger LOGGER = Logger.getLogger(RecapShowUnitGrossWeightCommand.class);

}
