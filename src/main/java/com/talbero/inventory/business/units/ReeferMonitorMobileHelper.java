package com.talbero.inventory.business.units;

import com.talbero.argo.util.ArgoGroovyUtils;
import com.talbero.argo.util.CustomGroovyInvoker;
import com.talbero.framework.util.BizViolation;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * This class contains the helper methods for refrigerated container monitor functionality
 *
 */
public class ReeferMonitorMobileHelper {
  public static final String RFR_MONITORING_CUSTOM_GROOVY_CLASS = "ReeferMonitorCustomGroovyImpl";
  public static final String GET_YARD_AREA_METHOD_NAME  = "getYardAreaFromYardPosition";
  public static final String GET_ACTUAL_YARD_AREA_FROM_MAPPED_AREA_METHOD_NAME = "getYardLocationForDisplay";
  public static final String SORT_REEFERS_METHOD = "doCustomSorting";


	public static final String RDT_CUSTOM_GROOVY = "RdtCustomGroovyImpl.groovy";
	public static final String RDT_CUSTOM_GROOVY_CLASS = "RdtCustomGroovyImpl";
	public static final String RDT_CUSTOM_GROOVY_METHOD = "validateChanges";

	public static final String DISPATCH_CUSTOM_GROOVY = "XpsDispatchCustomGroovyImpl.groovy";
	public static final  String MEN_WORKING_CUSTOM_GROOVY = "MenWorkingCustomGroovyImpl.groovy";

	public static final String DISPATCH_CUSTOM_GROOVY_CLASS = "XpsDispatchCustomGroovyImpl";

	public static final String MEN_WORKING__CUSTOM_GROOVY_CLASS = "MenWorkingCustomGroovyImpl";



	public static final String DISPATCH_CUSTOM_GROOVY_PRE_METHOD = "preXpsDispatch";

	public static final String DISPATCH_CUSTOM_GROOVY_POST_METHOD = "postXpsDispatch";

  /**
   * Only static helpers are offered, so instances cannot be created.
   */
  private ReeferMonitorMobileHelper () {

  }

  /**
   * Obtains a yard area from a yard position. If a custom groovy implementation is present it is
   * invoked through CustomGroovyInvoker, otherwise the default string parsing is used.
   *
   * @param inPos
   *          - string representation of container current Position
   * @return - string the name of the yard area the container is in
   * @throws BizViolation
   */
  @Nullable
  public static String getYardAreaFromYardPosition(final String inPos) throws BizViolation {
    // The custom script is looked up on every call, so adding or removing it changes the behaviour
    // without a restart of this class.
    String groovyScript = ArgoGroovyUtils.getGroovyScript(RFR_MONITORING_CUSTOM_GROOVY_CLASS);
    String returnVal = null;
    if (groovyScript == null) {
      if(LOGGER.isDebugEnabled()){
        LOGGER.debug("no groovy code found doing standard invocation");
      }
      returnVal = getYardAreaUsingDefaultMechanism(inPos);
    }
    else {

      if(LOGGER.isDebugEnabled()){
        LOGGER.debug(" groovy code found using custom method to obtain yard area from the slot string");
      }
      Map argMap = new HashMap();
      argMap.put("REEFER_POSITION",inPos);
      // The custom method receives its input in a map under "REEFER_POSITION" and must return a
      // String, or the cast fails.
      returnVal  = (String) CustomGroovyInvoker.invokeCustomGroovy(groovyScript,
                                                                   new Class[] {Map.class},
                                                                   new Object[] {argMap},
                                                                   RFR_MONITORING_CUSTOM_GROOVY_CLASS,
                                                                   GET_YARD_AREA_METHOD_NAME);

    }
    return returnVal;
  }

	/**
	 * Unlike getYardAreaFromYardPosition, this method expects the string passed in as parameter to
	 * be of mapped area. By default, the method does standard string parsing to obtain
	 * yard area.
	 * @param inPos - string representation of container's mapped current Position
	 * @return - string the name of a yard area based on logic from custom groovy
	 * @throws BizViolation
	 */
	@Nullable
  public static String getYardLocationForDisplay(final String inPos) throws BizViolation {
    String groovyScript = ArgoGroovyUtils.getGroovyScript(RFR_MONITORING_CUSTOM_GROOVY_CLASS);
    String returnVal = null;
    if (groovyScript == null) {
      if(LOGGER.isDebugEnabled()){
        LOGGER.debug("no groovy code found doing standard invocation");
      }
      returnVal = getYardAreaUsingDefaultMechanism(inPos);
    }
    else {

      if(LOGGER.isDebugEnabled()){
        LOGGER.debug("groovy code found using custom method to obtain yard area from the slot string");
      }
      Map argMap = new HashMap();
      // The custom method gets the mapped area under "MAPPED_REEFER_AREA", not "REEFER_POSITION".
      // Without a script, the mapped area is parsed the same way as a plain position.
      argMap.put("MAPPED_REEFER_AREA",inPos);
      returnVal  = (String) CustomGroovyInvoker.invokeCustomGroovy(groovyScript,
                                                                   new Class[] {Map.class},
                                                                   new Object[] {argMap},
                                                                   RFR_MONITORING_CUSTOM_GROOVY_CLASS,
                                                                   GET_ACTUAL_YARD_AREA_FROM_MAPPED_AREA_METHOD_NAME);

    }
    return returnVal;
  }


  /**
   * Custom method that will attempt to do sorting of the Reefers for view purpose
   * @param inSortingCriteria  sorting criteria
   * @param inReeferData       original data to be sorted
   * @param inIsDefault        will determine if the reefer data will be sorted or other
   *                           data structures that contain the reefer data like the one for
   *                           yard area vs reefers
   * @throws BizViolation
   */
  public static void  doCustomSorting(final SortedSet inSortingCriteria, final Map inReeferData, final boolean inIsDefault) throws BizViolation{
    String groovyScript = ArgoGroovyUtils.getGroovyScript(RFR_MONITORING_CUSTOM_GROOVY_CLASS);
    if (groovyScript == null) {
      if(LOGGER.isDebugEnabled()){
        LOGGER.debug("no groovy code found leaving the input data intact");
      }
    }
    else {

      if(LOGGER.isDebugEnabled()){
        LOGGER.debug(" groovy code found using custom method to sort the data");
      }
      Map argMap = new HashMap();
      argMap.put("REEFER_SORTING_CRITERIA",inSortingCriteria);
      // The key tells the script which shape of data it got: "REEFER_DATA" for the reefer data
      // itself, "REEFER_YARDS" for the yard area vs reefers structure.
      if(inIsDefault){
        argMap.put("REEFER_DATA",inReeferData);
      }
      else{
        argMap.put("REEFER_YARDS",inReeferData);
      }
      CustomGroovyInvoker.invokeCustomGroovy(groovyScript,
                                             new Class[]  {Map.class},
                                             new Object[] {argMap},
                                             RFR_MONITORING_CUSTOM_GROOVY_CLASS,
                                             SORT_REEFERS_METHOD);
    }
  }

 /**
  * Does String parsing to extract the yard area (at most the first three characters of the bin) out of the position string
  * @param inPos  position string
  * @return the bin key
  */
  public static String getYardAreaUsingDefaultMechanism(final String inPos) {
    // inPos must not be null, since lastIndexOf is called on it directly.
    int lastIndexOfFullStop = inPos.lastIndexOf('.');
    String binKey = null;
    String tierName = null;

    // A dot at index 0 counts as no dot, so a position such as ".5" is kept whole as the bin key
    // and the tier name is left empty.
    if(lastIndexOfFullStop > 0){
      binKey = inPos.substring(0, lastIndexOfFullStop);
      tierName = inPos.substring(lastIndexOfFullStop + 1, inPos.length());
    }
    else {
      binKey = inPos;
      tierName = "";
    }

    // The area is at most the first three characters of the part before the last dot. For example,
    // "ABC12.3" gives bin key "ABC12", cut to "ABC", with tier "3". A string of three or fewer
    // characters is returned whole, and an empty string returns an empty string.
    if(binKey.length() > 3){
      binKey = binKey.substring(0, 3);
    }

    // The tier name is only used in this debug message and is not returned.
    if(LOGGER.isDebugEnabled()){
      LOGGER.debug("For the given position string <" + inPos + "> binKey is <" + binKey
                       + "> tier name is <" + tierName +  ">");
    }
    return binKey;
  }


	/**
	 * Runs custom validation of changes through the custom groovy implementation, if present.
	 * @param inMap - input Map
	 * @throws BizViolation
	 */
	public static void validateChangesUsingCustomCode(final Map inMap)
	    throws BizViolation {
		String groovyScript = ArgoGroovyUtils.getGroovyScript(RDT_CUSTOM_GROOVY_CLASS);
		if (groovyScript == null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("no groovy code found for doing custom validation");
			}
		} else {
			// Unlike the reefer methods, the caller's map is passed through as is, so the script
			// reads and writes the same map the caller holds.
			CustomGroovyInvoker.invokeCustomGroovy(groovyScript,
			                                       new Class[] {Map.class},
			                                       new Object[] {inMap},
			                                       RDT_CUSTOM_GROOVY_CLASS,
			                                       RDT_CUSTOM_GROOVY_METHOD);
		}
	}

	/**
	 * Invokes the pre dispatch custom code.
	 * @param inMap input Map
	 * @throws BizViolation bv
	 */
	public static void preXpsDispatchCustomCode(final Map inMap)
	    throws BizViolation {
		String groovyScript = ArgoGroovyUtils.getGroovyScript(DISPATCH_CUSTOM_GROOVY_CLASS);
		if (groovyScript == null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("no groovy code found for doing  preXpsDispatchCustomCode");
			}
		} else {
			// The pre and post dispatch hooks call the same script class and differ only in the
			// method name.
			CustomGroovyInvoker.invokeCustomGroovy(groovyScript,
			                                       new Class[] {Map.class},
			                                       new Object[] {inMap},
			                                       DISPATCH_CUSTOM_GROOVY_CLASS,
			                                       DISPATCH_CUSTOM_GROOVY_PRE_METHOD);
		}
	}

	/**
	 * Invokes the post dispatch custom code.
	 * @param inMap  input Map
	 * @throws BizViolation bv
	 */
	public static void postXpsDispatchCustomCode(final Map inMap)
	    throws BizViolation {
		String groovyScript = ArgoGroovyUtils.getGroovyScript(DISPATCH_CUSTOM_GROOVY_CLASS);
		if (groovyScript == null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("no groovy code found for doing  preXpsDispatchCustomCode");
			}
		} else {
			CustomGroovyInvoker.invokeCustomGroovy(groovyScript,
			                                       new Class[] {Map.class},
			                                       new Object[] {inMap},
			                                       DISPATCH_CUSTOM_GROOVY_CLASS,
			                                       DISPATCH_CUSTOM_GROOVY_POST_METHOD);
		}
	}

	/**
	 * Invokes the pre dispatch men working custom code.
	 * @param inMap input Map
	 * @throws BizViolation bv
	 */
	public static void preXpsDispatchMenWorkingCustomCode(final Map inMap)
			throws BizViolation {
		String groovyScript = ArgoGroovyUtils.getGroovyScript(MEN_WORKING__CUSTOM_GROOVY_CLASS);
		if (groovyScript == null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("no groovy code found for doing  preXpsDispatchCustomCode");
			}
		} else {
			// The men working hooks use the same pre and post method names as the dispatch hooks,
			// on their own script class.
			CustomGroovyInvoker.invokeCustomGroovy(groovyScript,
					new Class[] {Map.class},
					new Object[] {inMap},
					MEN_WORKING__CUSTOM_GROOVY_CLASS,
					DISPATCH_CUSTOM_GROOVY_PRE_METHOD);
		}
	}

	/**
	 * Invokes the post dispatch men working custom code.
	 * @param inMap  input Map
	 * @throws BizViolation bv
	 */
	public static void postXpsDispatchMenWorkingCustomCode(final Map inMap)
			throws BizViolation {
		String groovyScript = ArgoGroovyUtils.getGroovyScript(MEN_WORKING__CUSTOM_GROOVY_CLASS);
		if (groovyScript == null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("no groovy code found for doing  preXpsDispatchCustomCode");
			}
		} else {
			CustomGroovyInvoker.invokeCustomGroovy(groovyScript,
					new Class[] {Map.class},
					new Object[] {inMap},
					MEN_WORKING__CUSTOM_GROOVY_CLASS,
					DISPATCH_CUSTOM_GROOVY_POST_METHOD);
		}
	}


  private static final Logger LOGGER = Logger.getLogger(ReeferMonitorMobileHelper.class);
}
