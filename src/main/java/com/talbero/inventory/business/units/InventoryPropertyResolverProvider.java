/*
 * Turns raw property values into typed domain objects for the inventory domain. register maps each
 * target class to a resolver that reads a string code and returns an enum constant, a Group,
 * Placard or Che, or throws an invalid-value violation. The public convert looks up the field
 * class for a metafield id in HiberCache. It then returns the value as is if the type already
 * fits; otherwise it tries a resolver for String input, then a one-argument constructor of the
 * field class. Failures surface as BizViolation.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.PowerChargeEnum;
import com.talbero.argo.business.atoms.RailConeStatusEnum;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.atoms.ServiceQuantityUnitEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.snx.AbstractPropertyResolverProvider;
import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.argo.business.snx.IPropertyResolver;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.util.IPropertyResolverRegistry;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.HazardPackingGroupEnum;
import com.talbero.inventory.business.atoms.HazardsNumberTypeEnum;
import com.talbero.inventory.business.atoms.VslDeckRqmntEnum;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.moves.MoveEvent;

import java.lang.reflect.Constructor;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Provider for property resolvers that registers class proxy resolver for inventory domain
  */

public class InventoryPropertyResolverProvider extends AbstractPropertyResolverProvider {

	/**
	 * Registers 13 resolvers keyed by target class. Most reject unknown input by throwing. The
	 * exceptions are the vessel-deck and restow resolvers, which map empty input to a default, and
	 * the Che resolver, which logs and returns null.
	 */
	public void register(IPropertyResolverRegistry inRegistry) {
		//Enum Resolver
        inRegistry.put(FreightKindEnum.class, new IPropertyResolver() {
			public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
				// Matching is exact and case-sensitive, so "fcl" is rejected. A null value matches
				// no constant and also ends in the invalid-value violation.
				if(FREIGHT_KIND_FCL.equals(inPropertyValue)) {
					return FreightKindEnum.FCL;
				}else if(FREIGHT_KIND_MTY.equals(inPropertyValue)) {
					return FreightKindEnum.MTY;
				}else if(FREIGHT_KIND_LCL.equals(inPropertyValue)) {
					return FreightKindEnum.LCL;
				}else if(FREIGHT_KIND_BBK.equals(inPropertyValue)) {
					return FreightKindEnum.BBK;
				}
                throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
			}
		});

		 inRegistry.put(HazardPackingGroupEnum.class, new IPropertyResolver() {
				public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
					// getEnum returning null for an unknown code is the sole failure signal; the
					// resolver turns it into a violation.
					HazardPackingGroupEnum hazardPackingGroup = HazardPackingGroupEnum.getEnum(inPropertyValue);
					if(hazardPackingGroup == null) {
	                    throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
					}
					return hazardPackingGroup;
				}
			});
		 inRegistry.put(ImdgClass.class, new IPropertyResolver() {
				public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
					ImdgClass imdgClass = ImdgClass.getEnum(inPropertyValue);
					if(imdgClass == null) {
	                    throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
					}
					return imdgClass;
				}
			});
		 inRegistry.put(PowerChargeEnum.class, new IPropertyResolver() {
				public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
					PowerChargeEnum powerChargeEnum = PowerChargeEnum.getEnum(inPropertyValue);
					if(powerChargeEnum == null) {
	                    throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
					}
					return powerChargeEnum;
				}
			});
		 inRegistry.put(Group.class, new IPropertyResolver() {
				public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
					// The group is found as a proxy by its code; a missing group is a violation
					// rather than a null result.
					Group group = Group.findGroupProxy(inPropertyValue);
					if(group == null) {
	                    throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
					}
					return group;
				}
			});

		 inRegistry.put(VslDeckRqmntEnum.class, new IPropertyResolver() {
			 public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
				 VslDeckRqmntEnum vslDeckRqmntEnum = null;
				 // StringUtils.isEmpty is true for both null and "", so either gives EITHER
				 // instead of an error; a non-empty unknown code still throws.
				 if (StringUtils.isEmpty(inPropertyValue)) {
					 vslDeckRqmntEnum = VslDeckRqmntEnum.EITHER;
				 } else {
					 vslDeckRqmntEnum = VslDeckRqmntEnum.getEnum(inPropertyValue);
				 }
				 if(vslDeckRqmntEnum == null) {
					 throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				 }
				 return vslDeckRqmntEnum;
			 }
		 });
		 
		 inRegistry.put(RestowTypeEnum.class, new IPropertyResolver() {
			 public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
				 RestowTypeEnum restowTypeEnum = null;
				 // As with the deck requirement, null or "" gives NONE, and only non-empty unknown
				 // codes throw.
				 if (StringUtils.isEmpty(inPropertyValue)) {
					 restowTypeEnum = RestowTypeEnum.NONE;
				 } else {
					 restowTypeEnum = RestowTypeEnum.getEnum(inPropertyValue);
				 }
				 if(restowTypeEnum == null) {
					 throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				 }
				 return restowTypeEnum;
			 }
		 });

		 inRegistry.put(UnitCategoryEnum.class, new IPropertyResolver() {
			 public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
				 UnitCategoryEnum category;
				 // For example, "EXPORT" gives UnitCategoryEnum.EXPORT, while "Export" falls
				 // through to the final else and throws.
				 if (CATEGORY_DOMESTIC.equals(inPropertyValue)) {
                    category = UnitCategoryEnum.DOMESTIC;
				} else if (CATEGORY_EXPORT.equals(inPropertyValue)) {
                    category = UnitCategoryEnum.EXPORT;
				} else if (CATEGORY_IMPORT.equals(inPropertyValue)) {
                    category = UnitCategoryEnum.IMPORT;
				} else if (CATEGORY_STORAGE.equals(inPropertyValue)) {
                    category = UnitCategoryEnum.STORAGE;
				} else if (CATEGORY_THROUGH.equals(inPropertyValue)) {
                    category = UnitCategoryEnum.THROUGH;
				} else if (CATEGORY_TRANSSHIP.equals(inPropertyValue)) {
                     category = UnitCategoryEnum.TRANSSHIP;
				} else{
                     throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				}
				 return category;
				 
			 }
		 });
		 
		 inRegistry.put(Che.class, new IPropertyResolver() {
			 @Nullable
			 public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
				// The short-name lookup is scoped to the gkey of the thread's default yard, so the
				// same short name can resolve differently per yard context.
				Yard yard = ContextHelper.getThreadDefaultYard();
				 Che che = MoveEvent.resolveCheProxyByShortName(inPropertyValue, yard.getYrdGkey());
				 // An unknown short name is logged, not thrown. In the public convert the null
				 // result sends the String on to the constructor fallback.
				 if (che == null) {
					 LOGGER.error("Could not find Che with short name="+inPropertyValue);
				 }
	             return che;
			 }
		 });

        inRegistry.put(Placard.class, new IPropertyResolver() {
            public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
                Placard placard = Placard.findPlacardProxy(inPropertyValue);
                if(placard == null) {
                    throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
                }
                return placard;
            }
        });
        inRegistry.put(ServiceQuantityUnitEnum.class, new IPropertyResolver() {
            public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
                ServiceQuantityUnitEnum sqe = ServiceQuantityUnitEnum.getEnum(inPropertyValue);
                if(sqe == null) {
                    throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
                }
                return sqe;
            }
        });
        inRegistry.put(HazardsNumberTypeEnum.class, new IPropertyResolver() {
            public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
                HazardsNumberTypeEnum hazNumType;
                // Only the exact codes UN, NA and ID are accepted.
                if (HAZARD_NUM_TYPE_UN.equals(inPropertyValue)) {
                    hazNumType = HazardsNumberTypeEnum.UN;
                } else if (HAZARD_NUM_TYPE_NA.equals(inPropertyValue)) {
                    hazNumType = HazardsNumberTypeEnum.NA;
                } else if (HAZARD_NUM_TYPE_ID.equals(inPropertyValue)) {
                    hazNumType = HazardsNumberTypeEnum.ID;
                } else {
                    throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
                }
                return hazNumType;
            }
        });
        
         inRegistry.put(RailConeStatusEnum.class, new IPropertyResolver() {
            public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
                RailConeStatusEnum cones = RailConeStatusEnum.getEnum(inPropertyValue);
                if(cones == null) {
                    throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
                }
                return cones;
            }
        });
	}


		 /**
		  * A BizViolation from the resolver is passed on to the caller. Null is returned when no
		  * resolver is registered for the type. Either way the public convert can fall back to a
		  * constructor.
		  */
		 @Nullable
		 private Object convert (String inPropertyName, String inPropertyValue, Class inTargetType) throws BizViolation {
			// The resolver is found by target class; a class with no resolver yields null here
			// rather than an error.
			IPropertyResolver resolver = ArgoUtils.getPropertyResolver(inTargetType);

			return ((resolver == null) ? null : resolver.resolve(inPropertyName, inPropertyValue));
		}

    /**
     * A null metafield id or a null value skips all conversion, and the value is returned
     * unchanged.
     */
    @Nullable
     public Object convert (MetafieldId inMfId, Object inNewValue) throws BizViolation {

          Object convertedValue = inNewValue;

           if(inMfId!=null && inNewValue!=null) {

               Class srcClass = inNewValue.getClass();
               String fieldId = inMfId.getFieldId();
               // The field class found here is the target for both the resolver lookup and the
               // constructor fallback.
               Class klass = HiberCache.getFieldClass(fieldId);
               boolean success = false;
               BizViolation resolverViolation = null;

               try {

                   // A value that is already of the field class or a subtype needs no conversion,
                   // e.g. a Long passed for a Long field.
                   if(klass.equals(srcClass)||klass.isAssignableFrom(srcClass)){
                       return convertedValue;
                   }
                   // Enum resolver
                   if(srcClass.equals(String.class )) {
                       // Resolvers are tried only for String input; any other source type goes
                       // straight to the constructor lookup.
                       try {
                           convertedValue = convert(fieldId, (String)inNewValue, klass);
                       } catch (BizViolation bv) {
                           // The constructor below may still take the value; without one the
                           // resolver's violation is thrown.
                           resolverViolation = bv;
                           convertedValue = null;
                       }
                   }

                   // A null here means either no resolver exists, a resolver returned null, or a
                   // resolver rejected the value; all three try the constructor next.
                   if(convertedValue !=null) {

                        return convertedValue;
                   }
                   // For example, a String "42" for a Long field is built with new Long("42").
                   // Without a matching constructor, a warning is logged and null is returned, or
                   // the resolver's violation is thrown when a resolver rejected the value.
                   try {
                       // See if a constructor with specified parameter exists.
                       Constructor ctr = klass.getConstructor(new Class[]{srcClass});
                       // Instantiate using it.
                       convertedValue = ctr.newInstance(inNewValue);
                   } catch (NoSuchMethodException e) {
                       LOGGER.warn("no constructor found with parameter of type <" + srcClass + ">, so don't attempt to instantiate" );
                       if (resolverViolation != null) {
                           throw resolverViolation;
                       }
                   }

                    // May be null when no matching constructor exists and no resolver had rejected
                    // the value.
                    return convertedValue;
               } catch (BizViolation bv) {
                   // Rethrown as is, so resolver violations are not caught by the generic handler
                   // below and replaced by the conversion error.
                   throw bv;
               } catch (Exception e) {

                   // Reached when the constructor itself fails, e.g. new Long("abc") throwing from
                   // newInstance. The failure is logged with its types, field and value, then
                   // reported as the conversion violation below.
                   LOGGER.error("src type : " + srcClass.getName() + " could not be converted to the target type : "
                           + klass.getName() + " for field : " + fieldId + " for value: " + inNewValue
                   );
               }

               // Only reached after the generic exception handler; every successful path has
               // already returned.
               throw BizViolation.create(InventoryPropertyKeys.ERROR_IN_TYPE_CONVERSION, null, srcClass.getName(), klass.getName(), fieldId);
           }
           return inNewValue;
       }
   	private static final Logger LOGGER = Logger.getLogger(InventoryPropertyResolverProvider.class);

	/**
	 * Exact codes accepted by the freight-kind resolver.
	 */
	private static final String FREIGHT_KIND_FCL = "FCL";
	private static final String FREIGHT_KIND_MTY = "MTY";
	private static final String FREIGHT_KIND_LCL = "LCL";
	private static final String FREIGHT_KIND_BBK = "BBK";

	/**
	 * Exact codes accepted by the unit-category resolver.
	 */
	private static final String CATEGORY_DOMESTIC  = "DOMESTIC";
	private static final String CATEGORY_EXPORT    = "EXPORT";
	private static final String CATEGORY_IMPORT    = "IMPORT";
	private static final String CATEGORY_STORAGE   = "STORAGE";
	private static final String CATEGORY_THROUGH   = "THROUGH";
	private static final String CATEGORY_TRANSSHIP = "TRANSSHIP";
	
	/**
	 * Exact codes accepted by the hazard number type resolver.
	 */
	private static final String HAZARD_NUM_TYPE_UN = "UN";
	private static final String HAZARD_NUM_TYPE_NA = "NA";
	private static final String HAZARD_NUM_TYPE_ID = "ID";
}
