package com.talbero.framework.mobile.configuration;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.mobile.bean.UserEntryModel;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.variforms.VariformDefinitions;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.IErrorOverrides;
import com.talbero.framework.web.context.WebRequestContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host framework: helpers of mobile programs. The user session is one in-memory map here; the page state (rendered,
 * read-only, list key, ...) is kept in it by form and field (a field's list key, until the program sets one, is its definition's); nothing is rendered. There are no finder APIs or previous requests here.
 */
public class N4MobileUtil {
  private static final Map<String, Object> SESSION = new HashMap<String, Object>();
  private static final UserEntryModel USER_MODEL = new UserEntryModel();

  public static Object getLocalMapInUserSession(String inKey) { return SESSION.get(inKey); }
  public static void setLocalMapInUserSession(String inKey, Object inValue) { SESSION.put(inKey, inValue); }
  public static void removeLocalMapInUserSession(String inKey) { SESSION.remove(inKey); }

  public static void clearAllProgramDataInUserSession() {
    SESSION.clear();
  }

  public static UserEntryModel getUserModel() {
    return USER_MODEL;
  }

  public static String getBrowserUserAgent() {
    return "";
  }

  private static void setState(String inState, String inForm, MetafieldId inField, Object inValue) {
    SESSION.put(inState + ":" + inForm + ":" + inField.getFieldId(), inValue);
  }

  public static void setRendered(String inForm, MetafieldId inField, boolean inRendered) { setState("rendered", inForm, inField, inRendered); }
  public static void setReadOnly(String inForm, MetafieldId inField, boolean inReadOnly) { setState("readOnly", inForm, inField, inReadOnly); }
  public static void setLabelHidden(String inForm, MetafieldId inField, boolean inHidden) { setState("labelHidden", inForm, inField, inHidden); }
  public static void setLovKey(String inForm, MetafieldId inField, Object inLovKey) { setState("lovKey", inForm, inField, inLovKey); }

  /** The key of the list the page offers in the field: the one the program set, else the one its definition (a variform field of its id) names, or null. */
  public static LovKey getLovKey(String inForm, MetafieldId inField) {
    Object key = SESSION.get("lovKey:" + inForm + ":" + inField.getFieldId());
    String defined = key == null ? VariformDefinitions.findLovKey(inField.getFieldId()) : null;
    return defined == null ? (LovKey) key : LovKeyFactory.valueOf(defined);
  }

  public static void setFocused(String inForm, MetafieldId inField, boolean inFocused, boolean inSelected) {
    setState("focused", inForm, inField, inFocused);
  }

  /** Fields are rendered unless set otherwise. */
  public static boolean getRendered(String inForm, MetafieldId inField) {
    return !Boolean.FALSE.equals(SESSION.get("rendered:" + inForm + ":" + inField.getFieldId()));
  }

  public static void addOverridableError(PropertyKey inKey) {
  }

  public static IErrorOverrides getOverridableErrorsFromPreviousRequest() {
    return null;
  }

  /** Runs the finder API the query names as the context's user. */
  public static QueryResult getQueryResult(WebRequestContext inContext, FinderQuery inQuery) {
    return CrudDelegate.doFinderQuery(inContext.getUserContext(), inQuery).getQueryResult();
  }

  public static FieldChanges getFieldChangesFromVarifom(Map<String, FieldChanges> inProgramData, String inForm, boolean inCreate) {
    FieldChanges fcs = inProgramData.get(inForm);
    if (fcs == null && inCreate) {
      fcs = new FieldChanges();
      inProgramData.put(inForm, fcs);
    }
    return fcs;
  }

  public static FieldChange getFieldChangeFromVarifom(Map<String, FieldChanges> inProgramData, String inForm, MetafieldId inField) {
    FieldChanges fcs = inProgramData.get(inForm);
    return fcs == null ? null : fcs.getFieldChange(inField);
  }

  public static Object getNewValueFromVarifom(Map<String, FieldChanges> inProgramData, String inForm, MetafieldId inField) {
    FieldChange fc = getFieldChangeFromVarifom(inProgramData, inForm, inField);
    return fc == null ? null : fc.getNewValue();
  }

  public static void setFieldChangeIntoVarifom(Map<String, FieldChanges> inProgramData, String inForm, MetafieldId inField, Object inValue) {
    getFieldChangesFromVarifom(inProgramData, inForm, true).setFieldChange(inField, inValue);
  }

  public static void copyFormField(Map<String, FieldChanges> inProgramData, String inFromForm, MetafieldId inFromField, String inToForm,
                                   MetafieldId inToField) {
    setFieldChangeIntoVarifom(inProgramData, inToForm, inToField, getNewValueFromVarifom(inProgramData, inFromForm, inFromField));
  }

  public static MetafieldIdList getMetafieldIdListOfVariform(Map<String, FieldChanges> inProgramData, String inForm) {
    MetafieldIdList list = new MetafieldIdList();
    FieldChanges fcs = inProgramData.get(inForm);
    if (fcs != null) {
      for (Iterator<FieldChange> it = fcs.getIterator(); it.hasNext();) {
        list.add(it.next().getMetafieldId());
      }
    }
    return list;
  }

  public static void applyField(FieldChanges inChanges, MetafieldId inField, Object inValue) {
    if (inValue != null) {
      inChanges.setFieldChange(inField, inValue instanceof MobileLov ? ((MobileLov) inValue).getGkey() : inValue);
    }
  }

  /** Sets the field change of a value, with a text converted to the class (String, Boolean, Long, Double); an empty text is null. */
  public static void applyField(FieldChanges inChanges, MetafieldId inField, Object inValue, Class inClass) {
    if (inValue == null) {
      return;
    }
    Object value = inValue instanceof MobileLov ? ((MobileLov) inValue).getGkey() : inValue;
    if (value instanceof String && !String.class.equals(inClass)) {
      String text = ((String) value).trim();
      value = text.isEmpty() ? null : Boolean.class.equals(inClass) ? Boolean.valueOf(text) : Long.class.equals(inClass) ? Long.valueOf(text)
          : Double.class.equals(inClass) ? (Object) Double.valueOf(text) : text;
    }
    inChanges.setFieldChange(inField, value);
  }

  public static Object convertLovId(WebRequestContext inContext, Object inValue, MetafieldId inField) {
    return inValue instanceof MobileLov ? ((MobileLov) inValue).getGkey() : inValue;
  }

  /** The gkey a list-of-values choice stands for: a chosen entry's value, a number, or a numeric text; else null. */
  public static Long convertLovIdToLovGkey(WebRequestContext inContext, Object inValue, MetafieldId inField) {
    Object value = convertLovId(inContext, inValue, inField);
    if (value instanceof Number) {
      return ((Number) value).longValue();
    }
    return value instanceof String && ((String) value).matches("\\d+") ? Long.valueOf((String) value) : null;
  }

  /** The id part of a list-of-values label "ID - description" (the whole label when it has no " - "). */
  public static String extractIdFromLovLabel(String inLabel) {
    int dash = inLabel.indexOf(" - ");
    return dash < 0 ? inLabel.trim() : inLabel.substring(0, dash).trim();
  }
}
