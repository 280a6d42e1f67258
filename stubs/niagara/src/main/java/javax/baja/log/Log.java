// Stand-in for Niagara's javax.baja.log.Log: named loggers over java.util.logging.
package javax.baja.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Log
{
  public static final int TRACE = 0, MESSAGE = 1, WARNING = 2, ERROR = 3;

  public static Log getLog(String name) { return LOGS.computeIfAbsent(name, Log::new); }

  protected Log(String name) { this.name = name; this.logger = Logger.getLogger(name); }

  public boolean isTraceOn() { return logger.isLoggable(Level.FINE); }
  public void setSeverity(int s) { logger.setLevel(s == TRACE ? Level.FINE : s == MESSAGE ? Level.INFO : s == WARNING ? Level.WARNING : s == ERROR ? Level.SEVERE : Level.OFF); }

  public void trace(String msg) { logger.log(Level.FINE, msg); }
  public void message(String msg) { logger.log(Level.INFO, msg); }
  public void message(String msg, Throwable t) { logger.log(Level.INFO, msg, t); }
  public void warning(String msg) { logger.log(Level.WARNING, msg); }
  public void warning(String msg, Throwable t) { logger.log(Level.WARNING, msg, t); }
  public void error(String msg) { logger.log(Level.SEVERE, msg); }
  public void error(String msg, Throwable t) { logger.log(Level.SEVERE, msg, t); }

  public String toString() { return name; }

  private static final Map<String, Log> LOGS = new ConcurrentHashMap<>();
  private final String name;
  private final Logger logger;
}
