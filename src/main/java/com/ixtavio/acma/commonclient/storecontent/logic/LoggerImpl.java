/*
 * Sets up java.util.logging once and hands back the global logger, which a static field caches.
 * The first call with a path points the JVM logging config property at that file and rereads it.
 * The first call without a path loads logging_storeContent.properties from the classpath instead.
 * Later calls return the cached logger whatever path they pass, and config read failures only
 * print a stack trace.
 */
package com.ixtavio.acma.commonclient.storecontent.logic;

import com.ixtavio.acma.commonclient.storecontent.util.ACMAUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.FileHandler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class LoggerImpl {
    

        static FileHandler fileHandler = null;
        /**
         * Once this is non-null, later calls skip reading the configuration again.
         */
        static Logger logger = null;
        
        public static Logger getLoggerInstance(String logPath) {
                try {
            // only first time below condition will be true
            if (logger == null && logPath != null) {                                        
           // Setting the property first makes the no-argument readConfiguration load this file.
           System.setProperty("java.util.logging.config.file",logPath);
                        LogManager logManager = LogManager.getLogManager();
                                   try {
                                           // If reading fails, the logger is still fetched under
                                           // whatever configuration the manager already had.
                                           logManager.readConfiguration();
                                   } catch (IOException e) {
                                           e.printStackTrace();
                                   }
                                    logger = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);                                                
                }              
                //If logPath is not passed , use default configuration - logging_storeContent.properties
                else if(logPath == null && logger == null) {
                  LogManager logManager =  LogManager.getLogManager();
                  try (InputStream inStream = ACMAUtil.getResourceAsStream("logging_storeContent.properties")) {
                    if (inStream != null) {
                    // A missing resource gives null, so the existing configuration stays
                    // unchanged.
                    logManager.readConfiguration(inStream);
                    }
                        } catch (IOException e) {
                                e.printStackTrace();
                        }
                    logger = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME); 
                }
                
                } catch (SecurityException e) {
                    e.printStackTrace();
                } 
                // This is null if a SecurityException interrupts the first setup before the logger
                // is assigned.
                return logger;
           
        }
        
}
