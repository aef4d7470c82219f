/*
 * Routes debug text to java.util.logging at FINE and error text at SEVERE, under a logger named by
 * the caller.
 */
package com.alvanex;

import java.util.logging.Level;
import java.util.logging.Logger;

public class JulLogger extends AppLogger {

    Logger logger;



    public JulLogger(String name){
        logger = Logger.getLogger(name);
    }

    @Override
    public void debug(String s) {
        logger.log(Level.FINE,s);
    }

    @Override
    public void error(String s) {
        logger.log(Level.SEVERE,s);
    }
}
