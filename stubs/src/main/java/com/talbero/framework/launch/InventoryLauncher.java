package com.talbero.framework.launch;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.FacilityRelay;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.webservice.ArgoWebServicesFacade;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.quartz.QuartzHelper;
import com.talbero.framework.upgrade.UpgradeActionRun;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.framework.webservice.AbstractWebservice;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.springframework.beans.factory.ListableBeanFactory;

/**
 * Stand-in for the host's start: builds the Spring context (Roastery: the stand-in host's beans and the module's
 * wiring), runs the module's upgrade actions (UpgradeActionRun), works as the user and at the scope of
 * launcher.properties (the operator, complex, facility with its routing point and yard, and the next facility with its
 * yard and a relay to it, are made in the stand-in store when missing), serves the module's web-service handlers on the
 * address and port of the settings (POST the request XML; its root element names the handler, as in the host's generic
 * web service; the answer is the response XML) and schedules the Quartz jobs of the wiring's "inventoryJobSchedules" (job
 * bean id to cron expression) on the host's scheduler (QuartzHelper); serves the SOAP inventory service through Axis at
 * the settings' soapPort. Runs until stopped.
 */
public class InventoryLauncher {

  public static void main(String[] inArgs) throws Exception {
    BasicConfigurator.configure();
    Logger.getRootLogger().setLevel(Level.INFO);
    Properties settings = loadSettings();
    Roastery.getBeanFactory();
    UpgradeActionRun.runUpgradeActions();
    UserContext userContext = createUserContext(settings);
    scheduleJobs(userContext);
    serve(settings, userContext);
    serveSoap(settings.getProperty("bind"), Integer.parseInt(settings.getProperty("soapPort")), userContext);
  }

  public static Properties loadSettings() throws IOException {
    Properties settings = new Properties();
    InputStream in = InventoryLauncher.class.getResourceAsStream("/launcher.properties");
    try {
      settings.load(in);
    } finally {
      in.close();
    }
    return settings;
  }

  /** The scope of the settings as the generic web service takes it: "operator/complex/facility/yard". */
  public static String getScopeIds(Properties inSettings) {
    return inSettings.getProperty("operator") + "/" + inSettings.getProperty("complex") + "/"
        + inSettings.getProperty("facility") + "/" + inSettings.getProperty("yard");
  }

  /**
   * The settings' user at the settings' scope; the scope's operator, complex, facility and yard are made when missing, and
   * a facility without a routing point is given the settings' one (its id and UN/LOCODE), as a terminal has its port's; the
   * settings' next facility of the complex (iftFacility, with its yard iftYard) is made when missing, with a relay to it.
   */
  public static UserContext createUserContext(final Properties inSettings) {
    final ScopeCoordinates[] scope = new ScopeCoordinates[1];
    MessageCollector mc = new PersistenceTemplate(UserContextUtils.getSystemUserContext()).invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        HibernateApi hibernateApi = HibernateApi.getInstance();
        String oprId = inSettings.getProperty("operator");
        Operator opr = Operator.findOperator(oprId);
        if (opr == null) {
          opr = new Operator();
          opr.setOprId(oprId);
          opr.setOprName(oprId);
          hibernateApi.save(opr);
        }
        String cpxId = inSettings.getProperty("complex");
        Complex cpx = Complex.findComplex(cpxId, opr);
        if (cpx == null) {
          cpx = new Complex();
          cpx.setCpxId(cpxId);
          cpx.setCpxName(cpxId);
          cpx.setCpxOperator(opr);
          hibernateApi.save(cpx);
        }
        String fcyId = inSettings.getProperty("facility");
        Facility fcy = Facility.findOrCreateFacility(fcyId, fcyId, cpx, null);
        if (fcy.getFcyRoutingPoint() == null) {
          fcy.setFcyRoutingPoint(RoutingPoint.findOrCreateRoutingPoint(inSettings.getProperty("routingPoint"), inSettings.getProperty("unLoc")));
        }
        Yard yard = Yard.findOrCreateYard(inSettings.getProperty("yard"), fcy);
        String nextFcyId = inSettings.getProperty("iftFacility");
        if (nextFcyId != null) {
          Facility next = Facility.findOrCreateFacility(nextFcyId, nextFcyId, cpx, null);
          Yard.findOrCreateYard(inSettings.getProperty("iftYard"), next);
          FacilityRelay.findOrCreateFacilityRelay(fcy, next, LocTypeEnum.TRUCK, null, null);
        }
        scope[0] = new ScopeCoordinates(new Serializable[]{opr.getPrimaryKey(), cpx.getPrimaryKey(), fcy.getPrimaryKey(), yard.getPrimaryKey()});
      }
    });
    if (mc.hasError()) {
      throw new IllegalStateException("the scope of launcher.properties could not be set up: " + mc.getMessages());
    }
    return UserContextUtils.createUserContext(null, inSettings.getProperty("user"), scope[0]);
  }

  /** What the server does with one request: the generic web service's answer to the request XML. */
  public static String invoke(UserContext inUserContext, String inScopeIds, String inRequestXml) {
    return new ArgoWebServicesFacade(inUserContext).basicInvoke(inScopeIds, inRequestXml);
  }

  private static void serve(Properties inSettings, final UserContext inUserContext) throws IOException {
    final String scopeIds = getScopeIds(inSettings);
    InetSocketAddress address = new InetSocketAddress(inSettings.getProperty("bind"), Integer.parseInt(inSettings.getProperty("port")));
    HttpServer server = HttpServer.create(address, 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange inExchange) throws IOException {
        int status = 405;
        String answer = "POST the request XML\n";
        if ("POST".equals(inExchange.getRequestMethod())) {
          ByteArrayOutputStream body = new ByteArrayOutputStream();
          InputStream in = inExchange.getRequestBody();
          byte[] buf = new byte[8192];
          for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
            body.write(buf, 0, n);
          }
          answer = invoke(inUserContext, scopeIds, body.toString("UTF-8"));
          status = 200;
        }
        byte[] bytes = answer.getBytes("UTF-8");
        inExchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        inExchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = inExchange.getResponseBody();
        out.write(bytes);
        out.close();
      }
    });
    server.start();
    LOGGER.info("serving the web services at http://" + address.getHostString() + ":" + address.getPort() + "/ as " + inUserContext);
  }

  /**
   * Serves the SOAP inventory service through Axis on the address and port (0: a free one), as the module's deployment
   * descriptor inventory-service.wsdd deploys it; the host services it hands on to work as the given user.
   */
  public static SimpleAxisServer serveSoap(String inBind, int inPort, UserContext inUserContext) throws Exception {
    ((AbstractWebservice) Roastery.getBean("inventoryHostServices")).setUserContext(inUserContext);
    SimpleAxisServer server = new SimpleAxisServer();
    server.setMyConfig(new FileProvider(InventoryLauncher.class.getResourceAsStream("/inventory-service.wsdd")));
    server.setServerSocket(new ServerSocket(inPort, 50, InetAddress.getByName(inBind)));
    server.start(true);
    LOGGER.info("serving the SOAP inventory service at http://" + inBind + ":" + server.getServerSocket().getLocalPort() + "/axis/services/inventoryservice");
    return server;
  }

  /** Schedules each job of the wiring's "inventoryJobSchedules" whose bean is wired, with the user context as "QuartzUserContext". */
  private static void scheduleJobs(UserContext inUserContext) throws Exception {
    System.setProperty("org.terracotta.quartz.skipUpdateCheck", "true");
    Scheduler scheduler = QuartzHelper.getScheduler();
    ListableBeanFactory beans = (ListableBeanFactory) Roastery.getBeanFactory();
    Map schedules = (Map) beans.getBean("inventoryJobSchedules");
    for (Iterator it = schedules.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry schedule = (Map.Entry) it.next();
      String jobId = (String) schedule.getKey();
      if (!beans.containsBean(jobId)) {
        LOGGER.warn("job " + jobId + " is not in the build: not scheduled");
        continue;
      }
      JobDetail job = new JobDetail(jobId, Scheduler.DEFAULT_GROUP, beans.getType(jobId));
      job.getJobDataMap().put("QuartzUserContext", inUserContext);
      scheduler.scheduleJob(job, new CronTrigger(jobId, Scheduler.DEFAULT_GROUP, (String) schedule.getValue()));
      LOGGER.info("job " + jobId + " scheduled at " + schedule.getValue());
    }
  }

  private static final Logger LOGGER = Logger.getLogger(InventoryLauncher.class);
}
