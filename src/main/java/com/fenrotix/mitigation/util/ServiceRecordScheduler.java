/*
 * A timer task that, on each run, calls ServiceRecordProcessor.processServiceRecord while holding
 * this object's lock and discards any exception that call throws.
 */
package com.fenrotix.mitigation.util;

import java.util.TimerTask;

public class ServiceRecordScheduler extends TimerTask {
    @Override
    public synchronized void run() {
        processServiceRecord();
    }

    public synchronized void processServiceRecord() {
        try {
            ServiceRecordProcessor.processServiceRecord();
        } catch (Exception ex) {
        }
    }
}
