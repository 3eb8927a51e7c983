/*
 * Holds the string identifiers of the inventory variforms as public constants, so code can name a
 * form, subform or table by field instead of by literal. Every value is the exact text of its
 * field name, and because field names within one class are unique, no two constants share a value.
 * Constants above the Subforms Ids marker and those below it form two groups, and no INV number
 * appears in both. The class has no methods or state; each field is a compile-time constant that
 * javac copies into the classes that reference it.
 */
package com.talbero.inventory.variform;

/**
 * Declares no constructor, so the implicit public no-argument one applies; an instance carries no
 * fields of its own, and the constants are reached statically as InventoryVariforms.NAME.
 */
public class InventoryVariforms {

    /**
     * Because each value is a literal in a static final String, the compiler inlines it into every
     * referencing class; changing a value here without recompiling those classes leaves them using
     * the old text.
     */
    public static final String INV002                                               = "INV002"	                                        ;
    public static final String INV006                                               = "INV006"	                                        ;
    /**
     * Descriptive names such as this one are interleaved with the INVnnn codes; within this class
     * an entry's position carries no meaning, since each constant stands alone.
     */
    public static final String INV_FORM_UNIT_REEXPORT                               = "INV_FORM_UNIT_REEXPORT"	                        ;
    public static final String INV011                                               = "INV011"	                                        ;
    public static final String INV012                                               = "INV012"	                                        ;
    public static final String INV013                                               = "INV013"	                                        ;
    public static final String INV014                                               = "INV014"	                                        ;
    public static final String INV015                                               = "INV015"	                                        ;
    public static final String INV016                                               = "INV016"	                                        ;
    public static final String INV018                                               = "INV018"	                                        ;
    public static final String INV019                                               = "INV019"	                                        ;
    public static final String INV020                                               = "INV020"	                                        ;
    public static final String INV021                                               = "INV021"	                                        ;
    public static final String INV022                                               = "INV022"	                                        ;
    public static final String INV024                                               = "INV024"	                                        ;
    public static final String INV025                                               = "INV025"	                                        ;
    /**
     * Sits between INV025 and INV026 but is independent of both; its value is its own name rather
     * than an INV code.
     */
    public static final String FORM_REEFER_RECORD                                   = "FORM_REEFER_RECORD"	                            ;
    public static final String INV026                                               = "INV026"	                                        ;
    public static final String INV027                                               = "INV027"	                                        ;
    public static final String INV028                                               = "INV028"	                                        ;
    public static final String INV030                                               = "INV030"	                                        ;
    public static final String INV031                                               = "INV031"	                                        ;
    public static final String INV032                                               = "INV032"	                                        ;
    /**
     * A separate value from the vehicle damage entries further down, INV_FORM_DAMAGE_VHC_BASE and
     * its three variants.
     */
    public static final String FORM_UPDATE_DAMAGES                                  = "FORM_UPDATE_DAMAGES"	                            ;
    public static final String INV033                                               = "INV033"	                                        ;
    public static final String INV034                                               = "INV034"	                                        ;
    public static final String INV035                                               = "INV035"	                                        ;
    public static final String INV036                                               = "INV036"	                                        ;
    public static final String INV037                                               = "INV037"	                                        ;
    public static final String INV038                                               = "INV038"	                                        ;
    /**
     * Unrelated as a string to INV076, which the subform group labels as the unit renumber
     * subform.
     */
    public static final String FORM_ATTACHED_UNIT_RENUMBER                          = "FORM_ATTACHED_UNIT_RENUMBER"	                    ;
    /**
     * FORM_EQS and the four names after it that start with FORM_EQ share only that text prefix;
     * nothing in this class ties them together.
     */
    public static final String FORM_EQS                                             = "FORM_EQS"	                                    ;
    public static final String FORM_EQ_PANE_TYPE                                    = "FORM_EQ_PANE_TYPE"	                            ;
    public static final String FORM_EQ_PANE_STATUS                                  = "FORM_EQ_PANE_STATUS"	                            ;
    public static final String FORM_EQ_PANE_DIMENSIONS                              = "FORM_EQ_PANE_DIMENSIONS"	                        ;
    /**
     * Differs from FORM_UNIT_SHOW_FLAG_DETAILS further down only in EQS versus UNIT, so swapping
     * the two still compiles and names the other form.
     */
    public static final String FORM_EQS_SHOW_FLAG_DETAILS                           = "FORM_EQS_SHOW_FLAG_DETAILS"	                    ;
    /**
     * Pairs by name with FORM_ADD_FLAG_FOR_UNIT further down; the two values differ only in their
     * last word.
     */
    public static final String FORM_ADD_FLAG_FOR_EQS                                = "FORM_ADD_FLAG_FOR_EQS"	                        ;
    public static final String INV042                                               = "INV042"	                                        ;
    public static final String INV045                                               = "INV045"	                                        ;
    public static final String INV046                                               = "INV046"	                                        ;
    public static final String INV047                                               = "INV047"	                                        ;
    public static final String INV049                                               = "INV049"	                                        ;
    public static final String INV050                                               = "INV050"	                                        ;
    public static final String INV052                                               = "INV052"	                                        ;
    public static final String INV053                                               = "INV053"	                                        ;
    public static final String INV054                                               = "INV054"	                                        ;
    public static final String INV055                                               = "INV055"	                                        ;
    public static final String INV057                                               = "INV057"	                                        ;
    public static final String INV058                                               = "INV058"	                                        ;
    public static final String INV060                                               = "INV060"	                                        ;
    public static final String INV061                                               = "INV061"	                                        ;
    
    /**
     * INV065 is declared before INV063, and INV128 before INV127 further down; declaration order
     * has no effect on any value.
     */
    public static final String INV065                                               = "INV065"	                                        ;
    public static final String INV063                                               = "INV063"	                                        ; // grade and class variform
    public static final String INV067                                               = "INV067"	                                        ;
    public static final String INV068                                               = "INV068"	                                        ;
    public static final String INV069                                               = "INV069"	                                        ;
    public static final String INV070                                               = "INV070"	                                        ;
    public static final String INV071                                               = "INV071"	                                        ;
    public static final String INV073                                               = "INV073"	                                        ;
    public static final String INV074                                               = "INV074"	                                        ;
    public static final String INV075                                               = "INV075"	                                        ;
    public static final String INV077                                               = "INV077"	                                        ;
    public static final String INV079                                               = "INV079"	                                        ;
    public static final String INV080                                               = "INV080"	                                        ;
    public static final String INV083                                               = "INV083"	                                        ;
    public static final String INV085                                               = "INV085"	                                        ;
    public static final String INV087                                               = "INV087"	                                        ;
    public static final String INV089                                               = "INV089"	                                        ;
    public static final String INV091                                               = "INV091"	                                        ;
    public static final String INV093                                               = "INV093"	                                        ;
    public static final String INV095                                               = "INV095"	                                        ;
    public static final String INV097                                               = "INV097"	                                        ;
    public static final String INV099                                               = "INV099"	                                        ;
    public static final String INV100                                               = "INV100"	                                        ;
    public static final String INV101                                               = "INV101"	                                        ;
    public static final String INV102                                               = "INV102"	                                        ;
    public static final String INV103                                               = "INV103"	                                        ;
    public static final String INV104                                               = "INV104"	                                        ;
    public static final String INV105                                               = "INV105"	                                        ;
    public static final String INV106                                               = "INV106"	                                        ;
    public static final String INV108                                               = "INV108"	                                        ;
    public static final String INV109                                               = "INV109"	                                        ;
    public static final String INV111                                               = "INV111"	                                        ;
    public static final String INV112                                               = "INV112"	                                        ;
    public static final String INV116                                               = "INV116"	                                        ;
    /**
     * The trailing G makes this a distinct value from INV116, and a prefix match on INV116 would
     * catch both.
     */
    public static final String INV116G                                              = "INV116G"	                                        ;
    public static final String INV117                                               = "INV117"	                                        ;
    public static final String INV119                                               = "INV119"	                                        ;
    public static final String INV120                                               = "INV120"	                                        ;
    public static final String INV121                                               = "INV121"	                                        ;
    public static final String INV123                                               = "INV123"	                                        ;
    /**
     * This and UPDATE_UFV_POS_SLOT_ON_CARRIAGE are the only constants here starting with UPDATE_,
     * so a search by that prefix finds exactly these two.
     */
    public static final String UPDATE_UFV_POS_ORIENTATION                           = "UPDATE_UFV_POS_ORIENTATION"                      ;
    public static final String UPDATE_UFV_POS_SLOT_ON_CARRIAGE                      = "UPDATE_UFV_POS_SLOT_ON_CARRIAGE"	                ;
    public static final String INV124                                               = "INV124"	                                        ;
    public static final String FORM_UNIT_UPDATE_DELIVERY_REQUIREMENTS               = "FORM_UNIT_UPDATE_DELIVERY_REQUIREMENTS"	        ;

    /**
     * The blank line above only separates the source; INV125 onward still belongs to the group
     * above the Subforms Ids marker.
     */
    public static final String INV125                                               = "INV125"	                                        ;
    public static final String INV126                                               = "INV126"	                                        ;
    public static final String INV128                                               = "INV128"	                                        ;
    public static final String INV127                                               = "INV127"	                                        ;
    public static final String INV131                                               = "INV131"	                                        ;
    public static final String INV132                                               = "INV132"	                                        ;
    /**
     * Not the same value as FORM_INVOICE_PAYMENT_RECEIPT in the payable facility group, although
     * both contain INVOICE and RECEIPT.
     */
    public static final String FORM_SHOW_INVOICE_RECEIPT                            = "FORM_SHOW_INVOICE_RECEIPT"	                    ;
    public static final String INV134                                               = "INV134"	                                        ;
    public static final String INV136                                               = "INV136"	                                        ;
    /**
     * The four FORM_HZGOODS_ constants are adjacent and share that prefix, which is the only link
     * between them in this class.
     */
    public static final String FORM_HZGOODS_ENTITY                                  = "FORM_HZGOODS_ENTITY"	                            ;
    public static final String FORM_HZGOODS_ICON                                    = "FORM_HZGOODS_ICON"	                            ;
    public static final String FORM_HZGOODS_DETAILS                                 = "FORM_HZGOODS_DETAILS"	                        ;
    public static final String FORM_HZGOODS_PLACARD_DETAILS                         = "FORM_HZGOODS_PLACARD_DETAILS"	                ;
    public static final String INV139                                               = "INV139"	                                        ;

    // For vehicle damage, These forms will be displayed with appropriate redefined common sub-form to each.
    public static final String INV_FORM_DAMAGE_VHC_BASE                             = "INV_FORM_DAMAGE_VHC_BASE";
    /**
     * Each of these three variants inserts CTR, CHS or ACC into the base name;
     * INV_TABLE_DAMAGE_VHC_BASE in the subform group has the same DAMAGE_VHC_BASE ending with
     * TABLE in place of FORM.
     */
    public static final String INV_FORM_CTR_DAMAGE_VHC                              = "INV_FORM_CTR_DAMAGE_VHC";
    public static final String INV_FORM_CHS_DAMAGE_VHC                              = "INV_FORM_CHS_DAMAGE_VHC";
    public static final String INV_FORM_ACC_DAMAGE_VHC                              = "INV_FORM_ACC_DAMAGE_VHC";


	// Work Instruction
	public static final String INV_FORM_RECORD_GUARANTEE                      		= "INV_FORM_RECORD_GUARANTEE";
	/**
	 * Pairs by name with INV_FORM_RECORD_GUARANTEE above; FORM_PAID_GUARANTEE,
	 * FORM_GUARANTEE_ITEMS and TABLE_GUARANTEE_ITEMS further down also contain GUARANTEE, yet all
	 * of these values differ.
	 */
	public static final String INV_FORM_RECORD_WAIVER                            	= "INV_FORM_RECORD_WAIVER";
	/**
	 * The five FORM_WI_ constants run from here to FORM_WI_MOVE_HISTORY_INSPECTION; several TABLE_
	 * constants in the subform group also carry WI in their names.
	 */
	public static final String FORM_WI_BASE_INFO                              		= "FORM_WI_BASE_INFO";
    public static final String FORM_WI_UNIT_INFO                                    = "FORM_WI_UNIT_INFO";
    public static final String FORM_WI_INFO                                         = "FORM_WI_INFO";
	public static final String FORM_WI_CHE_INFO                               		= "FORM_WI_CHE_INFO";
	public static final String FORM_WI_MOVE_HISTORY_INSPECTION						= "FORM_WI_MOVE_HISTORY_INSPECTION";
	// Additional for Unit Event
	public static final String FORM_RECORD_UNIT_EVENT								= "FORM_RECORD_UNIT_EVENT";

	// Unit Update Permission
	public static final String ARG058U                                              = "ARG058U";
    /**
     * Follows ARG058U, which is the only constant in the class beginning with ARG rather than INV
     * or a word.
     */
    public static final String UNIT_GRANT_PERMISSION                                = "UNIT_GRANT_PERMISSION";
    public static final String UNIT_CANCEL_PERMISSION                               = "UNIT_CANCEL_PERMISSION";
    public static final String FORM_ADD_FLAG_FOR_UNIT                               = "FORM_ADD_FLAG_FOR_UNIT";

    /**
     * Starts a block of five; FORM_UFV_ENTITY and FORM_UNIT_ENTITY differ only in UFV versus UNIT,
     * so they are easy to swap and the result still compiles.
     */
    public static final String FORM_UFV_ENTITY                                      = "FORM_UFV_ENTITY";
    public static final String FORM_UNIT_ICON                                       = "FORM_UNIT_ICON";
    public static final String FORM_UNIT_STATUS                                     = "FORM_UNIT_STATUS";
    public static final String FORM_UNIT_TRANSIT                                    = "FORM_UNIT_TRANSIT";
    public static final String FORM_UNIT_ENTITY                                     = "FORM_UNIT_ENTITY";

    public static final String FORM_PORTS                                           = "FORM_PORTS";
    /**
     * FORM_OUT_BOUND and FORM_IN_BOUND split BOUND into its own word, so a search for OUTBOUND or
     * INBOUND written as one word will not find them.
     */
    public static final String FORM_OUT_BOUND                                       = "FORM_OUT_BOUND";

    public static final String FORM_IN_BOUND                                        = "FORM_IN_BOUND";
    public static final String FORM_NOTES_AND_OTHER_DETAILS                         = "FORM_NOTES_AND_OTHER_DETAILS";

    /**
     * FORM_STORAGE is a suffix of FORM_LINE_STORAGE, so a match on the ending STORAGE catches
     * both.
     */
    public static final String FORM_LINE_STORAGE                                    = "FORM_LINE_STORAGE";
    public static final String FORM_STORAGE                                         = "FORM_STORAGE";
    public static final String FORM_POWER                                           = "FORM_POWER";

    /**
     * FORM_REEFER_RECORD and INSPECTOR_REEFER elsewhere also contain REEFER, but each of the three
     * is a separate value.
     */
    public static final String FORM_REEFER_REQUIREMENTS                             = "FORM_REEFER_REQUIREMENTS";

    public static final String FORM_CONTENTS                                        = "FORM_CONTENTS";

    public static final String FORM_UNIT_ITINERARY                                   = "FORM_UNIT_ITINERARY";
    /**
     * The only constant in the class starting with BULK_; it still belongs to the group above the
     * Subforms Ids marker.
     */
    public static final String BULK_TBDU_UPDATES                                   = "BULK_TBDU_UPDATES";

    // Inspector
    public static final String INSPECTOR_UNIT                         				= "INSPECTOR_UNIT";
    /**
     * INSPECTOR_UNIT, this one and the next two are the four constants with the INSPECTOR_ prefix;
     * ROUTING_INSPECTOR further down ends with INSPECTOR instead, so a prefix search misses it.
     */
    public static final String INSPECTOR_EQUIPMENT                         			= "INSPECTOR_EQUIPMENT";
    public static final String INSPECTOR_REEFER                         			= "INSPECTOR_REEFER";
    public static final String INSPECTOR_WORK_INSTRUCTION                           = "INSPECTOR_WORK_INSTRUCTION";

    /**
     * This and FORM_HAZARD_INFO start with FORM_HAZARD, while the group above uses the HZGOODS
     * spelling, so a search for HAZARD alone misses the HZGOODS constants.
     */
    public static final String FORM_HAZARD_ITEM_VHC                              	= "FORM_HAZARD_ITEM_VHC";
    public static final String FORM_UNIT_SHOW_FLAG_DETAILS                        	= "FORM_UNIT_SHOW_FLAG_DETAILS";
    public static final String FORM_HAZARD_INFO                                  	= "FORM_HAZARD_INFO";
    public static final String ROUTING_INSPECTOR                                  	= "ROUTING_INSPECTOR";

    /**
     * Ends with FORM rather than starting with it; UNIT_NOTICE_REQUEST_TABLE in the subform group
     * has the same stem with TABLE at the end.
     */
    public static final String UNIT_NOTICE_REQUEST_FORM                          	= "UNIT_NOTICE_REQUEST_FORM";
    /**
     * Has the same stem as TABLE_UE_BUNDLE_VHC below the Subforms Ids marker; only the first word
     * differs.
     */
    public static final String FORM_UE_BUNDLE_VHC 									= "FORM_UE_BUNDLE_VHC";

	public static final String FORM_UPDATE_RAIL_CONE_STATUS							= "FORM_UPDATE_RAIL_CONE_STATUS";
	public static final String FORM_FIX_DISCH_MISIDENTIFICATION						= "FORM_FIX_DISCH_MISIDENTIFICATION";
	/**
	 * This and INV_FORM_NOMINATED_CHE use the INV_FORM_ prefix while the two lines above use
	 * FORM_; in each case the prefix is just part of the string.
	 */
	public static final String INV_FORM_UPDATE_VGM 			   					    = "INV_FORM_UPDATE_VGM";
	public static final String INV_FORM_NOMINATED_CHE                               = "INV_FORM_NOMINATED_CHE";

	/**
	 * Writes MY_LIST with an underscore, while TABLE_MYLIST in the subform group writes MYLIST as
	 * one word.
	 */
	public static final String FORM_ADD_UNITS_TO_MY_LIST						= "FORM_ADD_UNITS_TO_MY_LIST";
	/**
	 * Shares the DECKING_HISTORY ending with TABLE_DECKING_HISTORY in the subform group.
	 */
	public static final String FORM_DECKING_HISTORY                             = "FORM_DECKING_HISTORY";

	// For Payable Facility
	public static final String FORM_UNIT_DOC_ENTITY								= "FORM_UNIT_DOC_ENTITY";
	/**
	 * This and FORM_UNIT_DOC_ENTITY above both begin with FORM_UNIT_DOC, so a prefix match on that
	 * text returns both.
	 */
	public static final String FORM_UNIT_DOCUMENT								= "FORM_UNIT_DOCUMENT";
	public static final String FORM_DOC_DETAILS									= "FORM_DOC_DETAILS";
	public static final String FORM_DOC_UNIT_DETAILS							= "FORM_DOC_UNIT_DETAILS";
	public static final String FORM_PAID_GUARANTEE								= "FORM_PAID_GUARANTEE";
	public static final String FORM_GUARANTEE_ITEMS								= "FORM_GUARANTEE_ITEMS";
	public static final String FORM_PAY_INVOICE_CHARGES							= "FORM_PAY_INVOICE_CHARGES";
	public static final String FORM_INVOICE_PAYMENT_RECEIPT						= "FORM_INVOICE_PAYMENT_RECEIPT";
	/**
	 * This and FORM_RECORD_UNIT_EVENT both start with FORM_RECORD_ and end with UNIT_EVENT, so a
	 * check on those two parts alone would not tell them apart; it is the last constant above the
	 * Subforms Ids marker.
	 */
	public static final String FORM_RECORD_WORK_INSTRUCTION_UNIT_EVENT			= "FORM_RECORD_WORK_INSTRUCTION_UNIT_EVENT";
	
	


//------------- Subforms Ids -------------------------------------------


    public static final String INV003                                               = "INV003"	                                        ;// subform Event Data Source
    /**
     * From INV003 just above onward, constants fall below the Subforms Ids marker; only some lines
     * carry a trailing label, and the others have none in this class.
     */
    public static final String INV007                                               = "INV007"	                                        ;// subform Unit Transport plan
    public static final String INV009                                               = "INV009"	                                        ;
    public static final String INV010                                               = "INV010"	                                        ;// subform Unit Seal Numbers
    public static final String INV017                                               = "INV017"	                                        ;// subform Released For
    public static final String INV023                                               = "INV023"	                                        ;
    public static final String INV029                                               = "INV029"	                                        ;
    /**
     * These three TABLE_EQ_ constants sit among the INV codes and share EQ with the FORM_EQ
     * constants in the first group.
     */
    public static final String TABLE_EQ_USES                                        = "TABLE_EQ_USES"	                                ;
    public static final String TABLE_EQ_DAMAGES                                     = "TABLE_EQ_DAMAGES"	                            ;
    public static final String TABLE_EQ_HOLDS                                       = "TABLE_EQ_HOLDS"	                                ;
    public static final String INV041                                               = "INV041"	                                        ;// subform PinPad
    public static final String INV043                                               = "INV043"	                                        ;// subform PinPad Inspect
    public static final String INV044                                               = "INV044"	                                        ;// subform Attached units
    public static final String INV048                                               = "INV048"	                                        ;
    public static final String INV051                                               = "INV051"	                                        ;
    public static final String INV056                                               = "INV056"	                                        ;// subform Unit Seals Table
    public static final String INV059                                               = "INV059"	                                        ;// subform Commodity Table
    public static final String INV062                                               = "INV062"	                                        ;
    public static final String INV064                                               = "INV064"	                                        ;
    public static final String INV066                                               = "INV066"	                                        ;
    public static final String INV076                                               = "INV076"	                                        ;// subform Unit Renumber
    public static final String INV078                                               = "INV078"	                                        ;// subform UNDG Details List
    public static final String INV081                                               = "INV081"	                                        ;
    public static final String INV082                                               = "INV082"	                                        ;
    public static final String INV084                                               = "INV084"	                                        ;// subform Tariff Data
    public static final String INV086                                               = "INV086"	                                        ;
    public static final String INV088                                               = "INV088"	                                        ;
    public static final String INV090                                               = "INV090"	                                        ;
    public static final String INV092                                               = "INV092"	                                        ;
    public static final String INV094                                               = "INV094"	                                        ;
    public static final String INV096                                               = "INV096"	                                        ;
    public static final String INV098                                               = "INV098"	                                        ;
    public static final String INV107                                               = "INV107"	                                        ;
    public static final String INV110                                               = "INV110"	                                        ;
    public static final String INV113                                               = "INV113"	                                        ;
    public static final String INV114                                               = "INV114"	                                        ;
    public static final String INV115                                               = "INV115"	                                        ;
    public static final String INV118                                               = "INV118"	                                        ;
    public static final String INV122                                               = "INV122"	                                        ;
    public static final String INV129                                               = "INV129"	                                        ;
    public static final String INV130                                               = "INV130"	                                        ;
    public static final String INV133                                               = "INV133"	                                        ;
    public static final String INV135                                               = "INV135"	                                        ;
    public static final String INV137                                               = "INV137"	                                        ;

    /**
     * Descriptive names take over from here; most start with TABLE_, but three do not: this one,
     * UNIT_NOTICE_REQUEST_TABLE and INV_TABLE_PREADVISED_UNITS.
     */
    public static final String INV_TABLE_DAMAGE_VHC_BASE                            = "INV_TABLE_DAMAGE_VHC_BASE";
    public static final String TABLE_WI_ALARMS_INSPECTION                           = "TABLE_WI_ALARMS_INSPECTION";
    /**
     * Puts WI after RELATED, so unlike TABLE_WI_ALARMS_INSPECTION and
     * TABLE_WI_WORK_ASSIGNMENTS_INSPECTION it does not start with TABLE_WI_.
     */
    public static final String TABLE_RELATED_WI_INSPECTION                          = "TABLE_RELATED_WI_INSPECTION";
    public static final String TABLE_WI_WORK_ASSIGNMENTS_INSPECTION      		    = "TABLE_WI_WORK_ASSIGNMENTS_INSPECTION";
    /**
     * The six TABLE_UNIT_ constants starting here are adjacent; TABLE_UNIT_EVENT_HISTORY and
     * TABLE_UNIT_EVENT_FOR_HOLDS both start with TABLE_UNIT_EVENT_, so a prefix match on that text
     * returns both.
     */
    public static final String TABLE_UNIT_DATA_SOURCE								= "TABLE_UNIT_DATA_SOURCE";
    public static final String TABLE_UNIT_EVENT_HISTORY								= "TABLE_UNIT_EVENT_HISTORY";
    public static final String TABLE_UNIT_FLAG_HISTORY								= "TABLE_UNIT_FLAG_HISTORY";
    /**
     * This and TABLE_UNIT_HAZARDOUS_CARGO spell the shared word differently (HAZARDS, HAZARDOUS),
     * and neither uses the HZGOODS spelling of the first group.
     */
    public static final String TABLE_UNIT_INSPECTOR_HAZARDS                         = "TABLE_UNIT_INSPECTOR_HAZARDS";
    public static final String TABLE_UNIT_HAZARDOUS_CARGO                           = "TABLE_UNIT_HAZARDOUS_CARGO";
    public static final String TABLE_UNIT_EVENT_FOR_HOLDS							= "TABLE_UNIT_EVENT_FOR_HOLDS";
    public static final String TABLE_HAZARD_ITEM_VHC                             	= "TABLE_HAZARD_ITEM_VHC";
    public static final String UNIT_NOTICE_REQUEST_TABLE                         	= "UNIT_NOTICE_REQUEST_TABLE";
    public static final String TABLE_UE_BUNDLE_VHC 									= "TABLE_UE_BUNDLE_VHC";
    public static final String INV_TABLE_PREADVISED_UNITS			              	= "INV_TABLE_PREADVISED_UNITS";
    public static final String TABLE_MYLIST											= "TABLE_MYLIST";
    /**
     * Has no MY and puts LIST first, so it shares no stem with TABLE_MYLIST above.
     */
    public static final String TABLE_LIST_SELECTED  								= "TABLE_LIST_SELECTED";
    public static final String TABLE_DECKING_HISTORY                             	= "TABLE_DECKING_HISTORY";

    // For Payable Facility
    public static final String TABLE_GUARANTEE_ITEMS			               	   = "TABLE_GUARANTEE_ITEMS";
    /**
     * TABLE_ALLOCATION_GROUPS and TABLE_UFV_ALLOCATION_GROUPS below differ only by the UFV_
     * inserted after TABLE_.
     */
    public static final String TABLE_ALLOCATION_GROUPS							   = "TABLE_ALLOCATION_GROUPS";
    public static final String TABLE_ALLOCATION_RANGES							   = "TABLE_ALLOCATION_RANGES";
    public static final String TABLE_UFV_ALLOCATION_GROUPS						   = "TABLE_UFV_ALLOCATION_GROUPS";
    /**
     * The only constant in the class starting with CARRIER_.
     */
    public static final String CARRIER_INVENTORY_AUDIT							   = "CARRIER_INVENTORY_AUDIT";
    /**
     * INV039 and INV138 are declared last, after the descriptive names, yet still carry INV
     * numbers, and no other constant uses 039 or 138.
     */
    public static final String INV039											   = "INV039";
    public static final String INV138											   = "INV138";

}
