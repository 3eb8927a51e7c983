package com.talbero.framework.portal;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.CrudFacade;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.query.presentation.QueryUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorUtils;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for the host framework: sends a BizRequest to the business tier in one unit of work in
 * the request's user context: to the handler bean and method it targets (called with the request
 * and the response), else its domain query is run, else its crud operations are done by the
 * "crudFacade" bean. The messages of the unit of work end up in the response.
 */
public class CrudDelegate {

  public static BizResponse executeBizRequest(BizRequest inRequest, String inApiName) {
    ApiMapping mapping = ApiMappings.getApiMapping(inApiName);
    inRequest.setUpdateTarget(mapping.getHandlerClass(), mapping.getHandlerMethod());
    return processBizRequest(inRequest);
  }

  public static BizResponse processBizRequest(final BizRequest inRequest) {
    final BizResponse response = new BizResponse();
    MessageCollector mc = new PersistenceTemplate(inRequest.getUserContext()).invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        if (inRequest.getTargetBean() != null) {
          callHandler(inRequest, response);
        } else if (inRequest.getDataQuery() instanceof DomainQuery) {
          response.setQueryResult(HibernateApi.getInstance().findValuesByDomainQuery((DomainQuery) inRequest.getDataQuery()));
        } else {
          ((CrudFacade) Roastery.getBean("crudFacade")).processCrud(inRequest, response);
        }
      }
    });
    MessageCollectorUtils.appendMessages(response, mc);
    return response;
  }

  private static void callHandler(BizRequest inRequest, BizResponse inOutResponse) {
    Object handler = Roastery.getBean(inRequest.getTargetBean());
    try {
      Method method = handler.getClass().getMethod(inRequest.getTargetMethod(), BizRequest.class, BizResponse.class);
      method.invoke(handler, inRequest, inOutResponse);
    } catch (NoSuchMethodException e) {
      throw BizFailure.wrap(e);
    } catch (IllegalAccessException e) {
      throw BizFailure.wrap(e);
    } catch (InvocationTargetException e) {
      if (e.getCause() instanceof BizViolation) {
        TransactionParms.getBoundParms().getMessageCollector().registerExceptions(e.getCause());
      } else {
        throw BizFailure.wrap(e.getCause());
      }
    }
  }

  public static BizResponse doDomainQuery(UserContext inUserContext, DomainQuery inQuery) {
    BizRequest request = new BizRequest(inUserContext);
    request.setDataQuery(inQuery);
    return processBizRequest(request);
  }

  /** Runs the finder API the query names, with the query as the request's data query. */
  public static BizResponse doFinderQuery(UserContext inUserContext, FinderQuery inQuery) {
    BizRequest request = new BizRequest(inUserContext);
    request.setDataQuery(inQuery);
    return executeBizRequest(request, inQuery.getFinderApiName());
  }

  public static CrudBizDelegate getBizDelegate() {
    return (CrudBizDelegate) Roastery.getBean("crudBizDelegate");
  }

  public static BizResponse requestCreate(UserContext inUserContext, String inEntityName, Object inKey,
                                          FieldChanges inChanges) {
    return crud(inUserContext, new CrudOperation(inKey, 1, inEntityName, inChanges, null));
  }

  public static BizResponse requestUpdate(UserContext inUserContext, String inEntityName, Serializable inPrimaryKey,
                                          FieldChanges inChanges) {
    return crud(inUserContext, new CrudOperation(null, 2, inEntityName, inChanges, new Serializable[]{inPrimaryKey}));
  }

  public static BizResponse requestDelete(UserContext inUserContext, String inEntityName, Serializable inPrimaryKey) {
    return crud(inUserContext, new CrudOperation(null, 3, inEntityName, null, new Serializable[]{inPrimaryKey}));
  }

  static BizResponse crud(UserContext inUserContext, CrudOperation inOperation) {
    BizRequest request = new BizRequest(inUserContext);
    request.addCrudOperation(inOperation);
    return processBizRequest(request);
  }

  public static ValueObject retrieveValueObjectForEntity(UserContext inUserContext, String inEntityName,
                                                         Serializable inPrimaryKey, String[] inFieldIds) {
    MetafieldIdList fields = new MetafieldIdList(java.util.Arrays.asList(inFieldIds));
    return QueryUtils.retrieveValueObjectForEntity(null, inEntityName, inPrimaryKey, fields);
  }
}
