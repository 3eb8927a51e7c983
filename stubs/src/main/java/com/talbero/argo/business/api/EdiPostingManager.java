package com.talbero.argo.business.api;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlObject;

/**
 * Stand-in for the host framework: the EDI layer's posting of a message (bean "ediPostingManager"). A message comes as its
 * transactions, one transactions document each (as the layer splits it); the layer hands each to the poster bean of the
 * document's class in a unit of work of its own, with the EDI data source of that class on the thread and a posting
 * context (of that message class) as the thread's posting session, then lets the poster finish the message.
 */
public class EdiPostingManager {

  /** The document class, the id of its poster bean and its EDI data source (which names the message class). */
  private static final String[][] POSTERS = {{"StowplanTransactionsDocument", "stowPoster", "EDI_STOW"},
      {"LoadlistTransactionsDocument", "loadlistPoster", "EDI_LDLT"}, {"DischlistTransactionsDocument", "dischlistPoster", "EDI_DCLT"},
      {"ActivityTransactionsDocument", "activityPoster", "EDI_ACTIVITY"}, {"HazardTransactionsDocument", "hazardPoster", "EDI_HAZRD"},
      {"ReleaseTransactionsDocument", "releasePoster", "EDI_RELS"},
      {"InventoryUpdatesTransactionsDocument", "inventoryUpdatesPoster", "EDI_INVENTORYUPDATES"},
      {"VermasTransactionsDocument", "vermasPoster", "EDI_VERMAS"}};

  /** Posts the transactions of one message as the user: the messages of each transaction, in order, then of the finish. */
  public List<MessageCollector> postMessage(UserContext inUserContext, XmlObject... inTransactions) {
    String[] poster = null;
    for (String[] p : POSTERS) {
      if (p[0].equals(inTransactions[0].getClass().getSimpleName())) {
        poster = p;
      }
    }
    if (poster == null) {
      throw new IllegalArgumentException("no EDI poster for " + inTransactions[0].getClass().getName());
    }
    final EdiPoster ediPoster = (EdiPoster) Roastery.getBean(poster[1]);
    final DataSourceEnum dataSource = DataSourceEnum.getEnum(poster[2]);
    final List<Serializable> posted = new ArrayList<Serializable>();
    List<MessageCollector> results = new ArrayList<MessageCollector>();
    DataSourceEnum priorDataSource = ContextHelper.getThreadDataSource();
    try {
      for (final XmlObject transaction : inTransactions) {
        results.add(post(inUserContext, dataSource, new Step() {
          public void run(EdiPostingContext inContext) throws BizViolation {
            HibernatingEntity entity = ediPoster.postToDomainModel(inContext, transaction);
            if (entity != null) {
              posted.add(entity.getPrimaryKey());
            }
          }
        }));
      }
      results.add(post(inUserContext, dataSource, new Step() {
        public void run(EdiPostingContext inContext) throws BizViolation {
          ediPoster.afterPostTransactions(inContext, posted);
        }
      }));
    } finally {
      ContextHelper.setThreadDataSource(priorDataSource);
    }
    return results;
  }

  /** Runs the step in a unit of work with a new posting context; its violations and warnings become the messages. */
  private static MessageCollector post(UserContext inUserContext, final DataSourceEnum inDataSource, final Step inStep) {
    return new PersistenceTemplate(inUserContext).invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        ContextHelper.setThreadDataSource(inDataSource);
        EdiPostingContext context = new EdiPostingContext();
        context.setIncomingDataSource(inDataSource);
        context.setFacility(ContextHelper.getThreadFacility());
        ContextHelper.setThreadEdiPostingContext(context);
        MessageCollector mc = TransactionParms.getBoundParms().getMessageCollector();
        try {
          inStep.run(context);
        } catch (BizViolation bv) {
          mc.registerExceptions(bv);
        } finally {
          ContextHelper.setThreadEdiPostingContext(null);
        }
        for (Object warning : context.getWarnings()) {
          mc.appendMessage((UserMessage) warning);
        }
      }
    });
  }

  private interface Step {
    void run(EdiPostingContext inContext) throws BizViolation;
  }
}
