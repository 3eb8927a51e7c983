package com.talbero.argo.testharness;

import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.util.BizFailure;
import junit.framework.Assert;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host framework: base of the test-harness tests: work in a unit of work of the test user at yard 1111,
 * and expectations on what named loggers write during it, checked when the unit of work ends.
 */
public abstract class BaseN4Test extends BaseArgoTestCase {

    protected final LogExpectations _loggers = new LogExpectations();

    public BaseN4Test() {
        super(null);
    }

    public TestSession session() {
        return new TestSession();
    }

    /** Work done in a test session. */
    public interface Work {
        void run() throws Exception;
    }

    /** Work done in a test session, with a result. */
    public interface Supply<T> {
        T get() throws Exception;
    }

    /** A unit of work of the test user at yard 1111. */
    public class TestSession {

        public void openAndRun(final Work inWork) {
            openAndGet(new Supply<Object>() {
                public Object get() throws Exception {
                    inWork.run();
                    return null;
                }
            });
        }

        public <T> T openAndGet(Supply<T> inWork) {
            startHibernateAtYard1111();
            try {
                T result = inWork.get();
                _loggers.verify();
                return result;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw BizFailure.wrap(e);
            } finally {
                _loggers.clear();
                endHibernate();
            }
        }
    }

    /** The expectations on loggers for the running session. */
    public static class LogExpectations {

        private final List<LogExpectation> _expectations = new ArrayList<LogExpectation>();

        public LogExpectation expect(Class inLoggerClass) {
            LogExpectation expectation = new LogExpectation(Logger.getLogger(inLoggerClass));
            _expectations.add(expectation);
            return expectation;
        }

        void verify() {
            for (LogExpectation e : _expectations) {
                e.verify();
            }
        }

        void clear() {
            for (LogExpectation e : _expectations) {
                e._logger.removeAppender(e);
            }
            _expectations.clear();
        }
    }

    /** Records what one logger writes; fails on a message with a forbidden text. */
    public static class LogExpectation extends AppenderSkeleton {

        private final Logger _logger;
        private final List<String> _forbidden = new ArrayList<String>();
        private final List<String> _messages = new ArrayList<String>();

        LogExpectation(Logger inLogger) {
            _logger = inLogger;
            _logger.addAppender(this);
        }

        public LogExpectation withNoMessagesContaining(String inText) {
            _forbidden.add(inText);
            return this;
        }

        protected void append(LoggingEvent inEvent) {
            _messages.add(String.valueOf(inEvent.getMessage()));
        }

        void verify() {
            for (String message : _messages) {
                for (String text : _forbidden) {
                    Assert.assertFalse(_logger.getName() + " wrote: " + message, message.contains(text));
                }
            }
        }

        public void close() {
        }

        public boolean requiresLayout() {
            return false;
        }
    }
}
