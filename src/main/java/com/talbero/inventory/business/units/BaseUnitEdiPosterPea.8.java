package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiContainer;
import com.talbero.argo.EdiVesselVisit;
import com.talbero.argo.Port;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.EdiMessageClassEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reference.Shipper;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.business.atoms.MassUnitEnum;
import com.talbero.framework.business.atoms.ResourceTypeEnum;
import com.talbero.framework.business.atoms.TemperatureUnitEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.internationalization.IMessageTranslatorProvider;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.unit.MeasurementUnit;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.IContainerGrossWeightHelper;
import com.talbero.inventory.business.api.IVerifiedGrossMassHelper;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.LazyInitializationException;
import org.hibernate.ObjectNotFoundException;
import org.jetbrains.annotations.Nullable;

/**
 * Base for EDI posters. Most problems found here are added to the EdiPostingContext as violations
 * or warnings instead of being thrown, so callers must check the context. The exceptions are
 * findActiveEquipType, which throws, and findVesselVisit, which fails when there is no complex.
 */
public abstract class BaseUnitEdiPosterPea extends BaseSessionPea implements IVerifiedGrossMassHelper, IContainerGrossWeightHelper
{

	private static final Logger LOGGER = Logger.getLogger(BaseUnitEdiPosterPea.class);

	/**
	 * An empty ISO code records a violation and returns null. An inactive type records a violation
	 * but is still returned, so a non-null result does not mean the type is usable.
	 */
	@Nullable
	protected EquipType verifyIfIsoCodeExists(EdiPostingContext inEdiPostingContext, String inEqIso)
	{
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("verifyIfIsoCodeExists: ISO Code <" + inEqIso + ">");
		}
		EquipType equipType = null;
		if (isEmpty(inEqIso))
		{
			inEdiPostingContext.addViolation(BizViolation.create(ArgoPropertyKeys.ISO_CODE_REQUIRED, null));
			return null;
		}
		equipType = EquipType.findEquipType(inEqIso);
		if (equipType == null)
		{
			inEdiPostingContext.addViolation(BizViolation.create(InventoryPropertyKeys.CAN_NOT_FIND_EQUIP_TYPE, null, inEqIso));
		}
		if (equipType != null && !equipType.isActive())
		{
			inEdiPostingContext.addViolation(BizViolation.create(ArgoPropertyKeys.EQUIPTYPE_IS_OBSOLETE, null, inEqIso));
		}

		return equipType;
	}



	/**
	 * Only nominal height, nominal length and ISO group are compared, so types that differ in
	 * other attributes still match. A mismatch is recorded in the context, not thrown.
	 */
	protected void validateEquipTypeAgainstAnother(EdiPostingContext inEdiPostingContext, String inCtrId, EquipType inEqType1,
	                                               EquipType inEqType2)
	{
		boolean matching = inEqType1.getEqtypNominalHeight().equals(inEqType2.getEqtypNominalHeight())
				&& inEqType1.getEqtypNominalLength().equals(inEqType2.getEqtypNominalLength())
				&& inEqType1.getEqtypIsoGroup().equals(inEqType2.getEqtypIsoGroup());
		if (!matching)
		{
			BizViolation violation = BizViolation.create(InventoryPropertyKeys.ERRKEY__CONTAINER_EQ_TYPE_AND_SUBSTITUTION_EQ_TYPE_DO_NOT_MATCH,
					(Throwable) null,
					null, null,
					new Object[]{inCtrId, inEqType1.getEqtypId(), inEqType1.getEqtypNominalLength().getKey(),
					inEqType1.getEqtypIsoGroup().getKey(), inEqType1.getEqtypNominalHeight().getKey(),
					inEqType2.getEqtypId(), inEqType2.getEqtypNominalLength().getKey(),
					inEqType2.getEqtypIsoGroup().getKey(), inEqType2.getEqtypNominalHeight().getKey()});
			inEdiPostingContext.addViolation(violation);
		}
	}


	/**
	 * This function extracts a routing point object from a port object. Null is returned if the two are passed are empty or
	 * the routing point cannot be resolved
	 *
	 * @param inEdiPostingContext posting context
	 * @param inPort             port object
	 * @return a RoutingPoint object
	 */
	@Nullable
	protected RoutingPoint extractRoutingPoint(EdiPostingContext inEdiPostingContext, Port inPort, MetafieldId inPointField)
	{
		return extractRoutingPoint(inEdiPostingContext, inPort, inPointField, false);
	}

	/**
	 * This function extracts a routing point object from a port object. Null is returned if the two are passed are empty or
	 * the routing point cannot be resolved.
	 *
	 * @param inEdiPostingContext context
	 * @param inPort             port object
	 * @param inIsLowLevelViolation  if true, an unresolved routing point is reported as a warning instead of a violation
	 * @return a RoutingPoint object
	 */
	@Nullable
	protected RoutingPoint extractRoutingPoint(EdiPostingContext inEdiPostingContext, Port inPort, MetafieldId inPointField, boolean inIsLowLevelViolation)
	{
		RoutingPoint rp = null;
		if (inPort != null)
		{
			String pointId = inPort.getPortId();
			if (pointId != null)
			{
				pointId = pointId.trim();
				if (!StringUtils.isEmpty(pointId))
				{
					String portIdConvention = inPort.getPortIdConvention();
					// first lookup assumes that the portOfCall.convention is already valued properly
					if (!StringUtils.isEmpty(portIdConvention))
					{
						rp = RoutingPoint.resolveRoutingPointFromEncoding(portIdConvention, pointId);
					}
					else
					{ // try the lookup from the portCode
						rp = RoutingPoint.resolveRoutingPointFromPortCode(pointId);
					}
					// An obsolete point counts as not found, so the UN/LOCODE retry below can run
					// and an unresolved id is still reported.
					if (null != rp && LifeCycleStateEnum.OBSOLETE.equals(rp.getLifeCycleState())){
						rp = null;
					}
					// Only a 5-character id with no convention or the "UN" convention is retried
					// as a UN/LOCODE.
					if (rp == null && pointId.length() == 5 && (StringUtils.isEmpty(portIdConvention) || "UN".equals(portIdConvention)))
					{
						rp = RoutingPoint.resolveRoutingPointFromUnLoc(pointId);
						// A UN/LOCODE hit whose code is not exactly the given id is rejected. This
						// always records a violation, even for low-level callers, and skips the
						// warning path.
						if (rp != null && !ObjectUtils.equals(pointId, rp.getPointUnLoc().getUnlocId()))
						{
							inEdiPostingContext.addViolation(BizViolation.createFieldViolation(ArgoPropertyKeys.ENTRY_INVALID, null, inPointField, pointId));
							return null;
						}
					// The point from the UN/LOCODE lookup is a new result, so the obsolete check
					// runs again.
					if (null != rp && LifeCycleStateEnum.OBSOLETE.equals(rp.getLifeCycleState())){
						rp = null;
					}
					}
					// A null, blank or whitespace-only port id never gets here, so it returns null
					// without any message.
					if (rp == null)
					{
						// A warning takes a text argument, not a metafield, so the field's long
						// label is translated in the thread user's locale.
						if (inIsLowLevelViolation) {
							IMessageTranslatorProvider translatorProvider =
							(IMessageTranslatorProvider) PortalApplicationContext.getBean("messageTranslatorProvider");
							MessageTranslator translator = translatorProvider.getMessageTranslator(ContextHelper.getThreadUserContext().getUserLocale());
							PropertyKey pk = ResourceTypeEnum.METAFIELD_LABEL_LONG.getQualifiedPropertyKey(inPointField.getFieldId());
							String field = translator.getMessage(pk);
							inEdiPostingContext.addWarning(BizWarning.create(ArgoPropertyKeys.ENTRY_INVALID, null, field, pointId));
						}
						else
						{
							inEdiPostingContext.addViolation(BizViolation.createFieldViolation(ArgoPropertyKeys.ENTRY_INVALID, null, inPointField, pointId));
						}
					}
				}
			}
		}
		return rp;
	}

	/**
	 * The cache key is the untrimmed port id without its convention, so the same id under
	 * different conventions shares one entry.
	 */
	protected RoutingPoint extractRoutingPointFromCache(EdiPostingContext inEdiPostingContext, Port inPort, MetafieldId inMetafield)
	{
		String portId = inPort != null ? inPort.getPortId() : null;
		RoutingPoint routingPoint = null;
		if (portId != null)
		{
			ConcurrentHashMap<String, RoutingPoint> inRoutingPointsMapCache = inEdiPostingContext.getRoutingPointMap();
			routingPoint = inRoutingPointsMapCache.get(portId);
			if (routingPoint != null)
			{
				try
				{
					// The cached entity is reloaded by gkey in the current session. If the row is
					// gone or cannot be loaded, a violation is recorded and null returned, but the
					// entry stays in the map.
					routingPoint = (RoutingPoint) _hibernateApi.load(RoutingPoint.class, routingPoint.getPointGkey());
					if (routingPoint.getPointId() == null)
						return routingPoint;
					return routingPoint;
				}
				catch (ObjectNotFoundException inEx)
				{
					inEdiPostingContext.addViolation(BizViolation.createFieldViolation(ArgoPropertyKeys.ENTRY_INVALID, null, inMetafield, inPort.getPortId()));
					return null;
				}
				catch (LazyInitializationException inEx)
				{
					inEdiPostingContext.addViolation(BizViolation.createFieldViolation(ArgoPropertyKeys.ENTRY_INVALID, null, inMetafield, inPort.getPortId()));
					return null;
				}
			}
			// Only resolved points are cached, so an unresolvable id is looked up and reported
			// again on every call.
			routingPoint = extractRoutingPoint(inEdiPostingContext, inPort, inMetafield);
			if (routingPoint != null)
			{
				inRoutingPointsMapCache.put(portId, routingPoint);
			}
		}
		return routingPoint;
	}


	/**
	 * Find the right carrier visit to use. If none is found, a violation is added to the posting context, unless a
	 * preliminary or generic vessel visit can be used for the message class.
	 *
	 * @return the CarrierVisit found
	 */
	@Nullable
	protected CarrierVisit findVesselVisit(EdiPostingContext inEdiPostingContext, EdiVesselVisit inEdiVesselVisit, LineOperator inLine)
	{
		Complex complex = ContextHelper.getThreadComplex();
		if (complex == null)
		{
			throw BizFailure.create(InventoryPropertyKeys.NO_COMPLEX, null, null);
		}

		String vvConvention = inEdiVesselVisit.getVesselIdConvention();
		String vvId = inEdiVesselVisit.getVesselId();
		String ibVoyg = inEdiVesselVisit.getInVoyageNbr();
		String vesName = inEdiVesselVisit.getVesselName();
		Port ibPort = inEdiVesselVisit.getNextPortOfCall();
		// An unresolvable next port of call records a violation here even when the visit is found.
		RoutingPoint vvPort = extractRoutingPoint(inEdiPostingContext, ibPort, ArgoField.FCY_ROUTING_POINT);
		EdiMessageClassEnum msgClass = inEdiPostingContext.getEdiMessageClass();

		CarrierVisit cv = null;

		try
		{
			// When the lookup fails, MANIFEST messages create a preliminary visit at the
			// configured default facility, and ACTIVITY messages fall back to the generic visit.
			// In both cases the original violation is not recorded.
			cv = getVvFinder().findVesselVisitForInboundStow(complex, vvConvention, vvId, ibVoyg, vvPort, inLine);
		}
		catch (BizViolation bv)
		{
			if (EdiMessageClassEnum.MANIFEST.equals(msgClass))
			{
				try
				{
					boolean createVesselOnFly = ArgoConfig.MFT_CREATE_VESSEL_ON_FLY.isOn(ContextHelper.getThreadUserContext());
					Facility defaultFacility = getDefaultFacilityForVesselVisit(complex);
					cv = getVvFinder().createPreliminaryVesselVisit(complex, vvConvention, vvId, ibVoyg, vvPort, defaultFacility, vesName, createVesselOnFly);
				}
				catch (BizViolation inBizViolation)
				{
					// If creation also fails, the creation violation is recorded instead of the
					// lookup one.
					inEdiPostingContext.addViolation(inBizViolation);
				}

			}
			else if(EdiMessageClassEnum.ACTIVITY.equals(msgClass))
			{
				cv = CarrierVisit.getGenericVesselVisit(complex);
			}
			else
			{
				inEdiPostingContext.addViolation(bv);
			}
		}
		return cv;
	}

	protected Facility getDefaultFacilityForVesselVisit(Complex inComplex)
	{
		String defaultFacility = ArgoConfig.DEFAULT_FACILITY_FOR_CARRIER_VISIT.getSetting(ContextHelper.getThreadUserContext());
		return Facility.findFacility(defaultFacility, inComplex);
	}



	@Nullable
	protected Group extractGroupCode(EdiContainer inEdiContainer)
	{
		String grpId = getGroupId(inEdiContainer);
		Group group = null;
		if (StringUtils.isNotEmpty(grpId))
		{
			// An unknown group code creates a new group, so any non-empty code yields a group.
			group = Group.findOrCreateGroup(grpId);
		}
		return group;
	}

	private String getGroupId(EdiContainer inEdiContainer)
	{
		return inEdiContainer.getContainerGroupCode();
	}

	/**
	 * Convert from given weight type to Kg. If you have some other weight metafield enums in here, you should
	 * make a new subclass and override this method
	 *
	 * @throws UnitUtils.UnknownUnitException
	 */
	@Nullable
	public Double convertWtToKg(String inWeight, String inWeighttUnit, MetafieldId inField) throws UnitUtils.UnknownUnitException {
		return convertTo(inWeight, inWeighttUnit, MassUnitEnum.getEnumList(), MassUnitEnum.KILOGRAMS, inField);
	}
	
	/**
	 * Convert from given temperature type to C. If you have some other temperature metafield enums in here, you should
	 * make a new subclass and override this method.
	 *
	 * @throws UnitUtils.UnknownUnitException
	 */
	@Nullable
	protected Double convertTempToCel(String inTemp, String inTempUnit, MetafieldId inField)
			throws UnitUtils.UnknownUnitException
	{
		return convertTo(inTemp, inTempUnit, TemperatureUnitEnum.getEnumList(), TemperatureUnitEnum.C, inField);
	}

	@Nullable
	protected Double convertTo(String inSourceValue, String inSourceUnit, List inPotentialUnits, MeasurementUnit inDefaultUnit, MetafieldId inField)
			throws UnitUtils.UnknownUnitException
	{
		// Returns null for an empty or unparsable value, so a bad number never throws here.
		Double sourceValue = safeGetDouble(inSourceValue, inField);
		if (sourceValue == null)
			return null;
		MeasurementUnit sourceUnit = UnitUtils.lookupUnit(inSourceUnit, inPotentialUnits, inDefaultUnit);
		if (sourceUnit == null)
		{
			// The value comes back unconverted, so the caller cannot tell it is not in the target
			// unit.
			LOGGER.warn("null source unit, conversion not possible. return source value");
			return sourceValue;
		}
		return UnitUtils.convertTo(sourceValue, sourceUnit, inDefaultUnit);
	}

  	@Nullable
	protected Long doubletoLong(Double inValueD)
	{
		// Math.round rounds half up: 2.5 becomes 3 and -2.5 becomes -2.
		return inValueD == null ? null : Math.round(inValueD) ;
	}

	protected Long safeGetLong(String inNumberString, MetafieldId inField)
	{
		Long longObject = null;
		if (!StringUtils.isEmpty(inNumberString))
		{
			try
			{
				// A decimal like "12.6" fails the integer parse, is parsed as a double and rounded
				// to 13. Unparsable text returns null.
				longObject = new Long(inNumberString);
			}
			catch (NumberFormatException e)
			{
				Double doubleValue;
				try
				{
					doubleValue = Double.parseDouble(inNumberString);
					longObject = doubletoLong(doubleValue);
				}

				catch (Exception ex)
				{
					LOGGER.error("safeGetLong: bad value for Sequence Number");
				}
				// This error is logged whenever the integer parse fails, including when the
				// decimal fallback gives a value.
				LOGGER.error("safeGetLong: bad value for " + inField + ": " + inNumberString);
			}

		}

		return longObject;
	}

	@Override
	public Double safeGetDouble(String inNumberString, MetafieldId inField)
	{
		Double doubleObject = null;
		if (!StringUtils.isEmpty(inNumberString))
		{
			try
			{
				// Returns null for empty or unparsable input instead of throwing.
				doubleObject = new Double(inNumberString);
			}
			catch (NumberFormatException e)
			{
				LOGGER.error("safeGetDouble: bad value for " + inField + ": " + inNumberString);
			}

		}

		return doubleObject;
	}

	protected Double safeGetDoubleForTemp(String inNumberString, MetafieldId inField)
	{
		Double doubleObject = null;
		if (isNotEmpty(inNumberString))
		{
			try
			{
				// Every comma becomes a dot, so "-18,5" gives -18.5. "1,234.5" becomes "1.234.5"
				// and yields null.
				inNumberString = inNumberString.replaceAll(",",".");//in temp case we may have wrong number format
				doubleObject = new Double(inNumberString);
			}
			catch (NumberFormatException e)
			{
				LOGGER.error("safeGetDouble: bad value for temperature " + inField + ": " + inNumberString);
			}

		}

		return doubleObject;
	}

	/**
	 * Unlike verifyIfIsoCodeExists, this throws for an inactive type and returns null without any
	 * message for an empty or unknown code.
	 */
	@Nullable
	protected EquipType findActiveEquipType(String inEqIso) throws BizViolation
	{
		EquipType equipType = null;
		if (isNotEmpty(inEqIso))
		{
			equipType = EquipType.findEquipType(inEqIso);
			if (equipType != null && !equipType.isActive())
			{
				throw BizViolation.createFieldViolation(ArgoPropertyKeys.EQUIPTYPE_IS_OBSOLETE, null, null, equipType.getEqtypId());
			}
		}
		return equipType;
	}

	/**
	 * Example: "ABCDEFGHIJ" with max 8 returns "ABCDEFGH" and adds one warning to the list passed
	 * in, not to the posting context. Null or empty input comes back unchanged.
	 */
	protected String trimIfMaxLengthExceeded(List inOutWarnings, String inId, String inFieldName, int inMaxLength)
	{
		if (isNotEmpty(inId) && inId.length() > inMaxLength)
		{
			String trimmedValue = inId.substring(0, inMaxLength);
			BizViolation warning = BizWarning.create(InventoryPropertyKeys.TRIMMED_THE_VALUE_TO_MAX_LENGTH, null, inFieldName, inMaxLength);
			inOutWarnings.add(warning);
			return trimmedValue;
		}
		return inId;
	}

	/**
	 * Finds a shipper/consignee by id, then by name, then by code with a BIC or SCAC code agency, and finally by
	 * code used as id.
	 *
	 * @return ScopedBizUnit, or null if none is found
	 */
	protected ScopedBizUnit findShipperOrConsignee(
			EdiPostingContext inEdiPostingContext,
			String inShpConName,
			String inShpConId,
			String inShpConCode,
			String inShpConAgCode)
	{
		// The order matters: id, then name, then code under a BIC or SCAC agency, then the code
		// tried as an id. The first match wins. Every lookup uses the SHIPPER role.
		ScopedBizUnit shipperOrConsignee = null;

		if (ArgoEdiUtils.isNotEmpty(inShpConId))
		{

			shipperOrConsignee = findScopedBizUnit(inEdiPostingContext, null, inShpConId, null, null, BizRoleEnum.SHIPPER);


		}
		if (shipperOrConsignee == null && ArgoEdiUtils.isNotEmpty(inShpConName))
		{

			shipperOrConsignee = findScopedBizUnit(inEdiPostingContext, inShpConName, null, null, null, BizRoleEnum.SHIPPER);

		}
		if (shipperOrConsignee == null && isAgencyCodeScacOrBic(inShpConCode, inShpConAgCode))
		{

			shipperOrConsignee = findScopedBizUnit(inEdiPostingContext, null, null, inShpConCode, inShpConAgCode, BizRoleEnum.SHIPPER);

		}
		if (shipperOrConsignee == null && ArgoEdiUtils.isNotEmpty(inShpConCode))
		{

			shipperOrConsignee = findScopedBizUnit(inEdiPostingContext, null, inShpConCode, null, null, BizRoleEnum.SHIPPER);

		}

		return shipperOrConsignee;
	}

	/**
	 * Finds an agent by id, then by name, then by code with a BIC or SCAC code agency, and finally by code used as id.
	 *
	 * @return ScopedBizUnit, or null if none is found
	 */
	protected ScopedBizUnit findAgent(
			EdiPostingContext inEdiPostingContext,
			String inAgentName,
			String inAgentId,
			String inAgentCode,
			String inAgentCodeAgency
	)
	{

		// Same order as findShipperOrConsignee, with the AGENT role. No non-uniqueness warning is
		// raised for agents.
		ScopedBizUnit agent = null;

		if (ArgoEdiUtils.isNotEmpty(inAgentId))
		{

			agent = findScopedBizUnit(inEdiPostingContext, null, inAgentId, null, null, BizRoleEnum.AGENT);

		}
		if (agent == null && ArgoEdiUtils.isNotEmpty(inAgentName))
		{

			agent = findScopedBizUnit(inEdiPostingContext, inAgentName, null, null, null, BizRoleEnum.AGENT);

		}
		if (agent == null && isAgencyCodeScacOrBic(inAgentCode, inAgentCodeAgency))
		{

			agent = findScopedBizUnit(inEdiPostingContext, null, null, inAgentCode, inAgentCodeAgency, BizRoleEnum.AGENT);

		}

		if (agent == null && ArgoEdiUtils.isNotEmpty(inAgentCode))
		{

			agent = findScopedBizUnit(inEdiPostingContext, null, inAgentCode, null, null, BizRoleEnum.AGENT);

		}

		return agent;
	}

	/**
	 * The agency must be exactly "BIC" or "SCAC", case-sensitive.
	 */
	private boolean isAgencyCodeScacOrBic(String inAgentCode, String inAgentCodeAgency)
	{
		return ArgoEdiUtils.isNotEmpty(inAgentCode) && ArgoEdiUtils.isNotEmpty(inAgentCodeAgency) && ("BIC".equals(inAgentCodeAgency) || "SCAC".equals(inAgentCodeAgency));
	}

	protected ScopedBizUnit findScopedBizUnit(
			EdiPostingContext inEdiPostingContext,
			String inScopeBizName,
			String inScopeBizId,
			String inScopeBizCode,
			String inScopeBizCodeAgency,
			BizRoleEnum inRole)
	{

		DomainQuery dq = createDomainQueryForScopedBizUnit(inScopeBizName, inScopeBizId, inScopeBizCode, inScopeBizCodeAgency, inRole);

		Serializable[] scopedBizUnit = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
		// The warning names the id if given, otherwise the name, otherwise the code.
		inScopeBizId = inScopeBizId != null ? inScopeBizId : (inScopeBizName != null ? inScopeBizName : inScopeBizCode) ;

		addNonUniquenessWarning(inEdiPostingContext, inRole, scopedBizUnit, inScopeBizId);

		if (scopedBizUnit == null || scopedBizUnit.length == 0)
		{
			return null;
		}
		// When several units match, the first key returned by the query is used, and shippers get
		// a warning for it.
		return (ScopedBizUnit) _hibernateApi.load(ScopedBizUnit.class, scopedBizUnit[0]);
	}

	protected void addNonUniquenessWarning(EdiPostingContext inEdiPostingContext, BizRoleEnum inRole, Serializable[] inResult, String inParms)
	{

		if (inRole.equals(BizRoleEnum.SHIPPER) && inResult != null && inResult.length > 1)
		{
			inEdiPostingContext.addWarning(BizWarning.create(ArgoPropertyKeys.SHIPPER_OR_CONSIGNEE_NOT_UNIQUE, null, inParms));
		}

	}

	protected ScopedBizUnit createShipperOrConsignee(String inName, String inId, String inCode, String inCodeAgency)
	{
		ScopedBizUnit scopedBizUnit = null;
		// The id falls back from id to code to name. Example: empty id, code "ABC" gives id "ABC".
		// Nothing is created only when the name is null and the id and code are both empty.
		String id = StringUtils.isNotEmpty(inId) ? inId : inCode;
		id = StringUtils.isNotEmpty(id) ? id : inName;
		if (id != null)
		{
			scopedBizUnit = Shipper.createShipperWithNameAndCode(id, inName, inCode, inCodeAgency);
		}
		return scopedBizUnit;
	}

	/**
	 * Get the live UnitFacilityVisit of the specified unit at the specified facility. Null is returned if either
	 * argument is null or the unit has no live visit at that facility.
	 */
	@Nullable
	protected UnitFacilityVisit getLiveUfv(Unit inUnit,Facility inFcy) {
		if (inUnit == null || inFcy == null) return null;
		return inUnit.getUfvForFacilityLiveOnly(inFcy);
	}
	
	@Nullable
	protected UnitFacilityVisit getOneLiveUfv(Unit inUnit, List<Facility> inFcyList) {
		if(inUnit == null) return null;	
		return inUnit.getOneLiveUfvFromFacilities(inFcyList);
	}
}
