/*
 * Picks a logger backend from the running VM's name and names it after the class's simple name.
 */
package com.alvanex;

public abstract class AppLogger {

    public static AppLogger create(Class clazz){
        String vm = System.getProperty("java.vm.name");

        // The name match ignores case, and any other VM gets the java.util.logging adapter.
        if (vm.equalsIgnoreCase("Dalvik")){
            return new AndroidLogger(clazz.getSimpleName());
        }else {
            return new JulLogger(clazz.getSimpleName());
        }
    }

    public abstract void debug(String s);

    public abstract void error(String s);
}
