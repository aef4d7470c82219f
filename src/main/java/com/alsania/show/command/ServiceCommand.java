/*
 * Wraps a single service action (start download, stop download or stop service) with no arguments.
 */
package com.alsania.show.command;

public class ServiceCommand {
    private ServiceAction action;

    public ServiceCommand(ServiceAction action) {
        super();
        this.action = action;
    }

    public ServiceAction getAction() {
        return action;
    }

    public enum ServiceAction {
        START_DOWNLOAD, STOP_DOWNLOAD,STOP_SERVICE
    }
}
