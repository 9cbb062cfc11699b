// Stand-in for Cling's GENASubscription: an event subscription to a service (id, duration, the
// sequence number of the last event and the state variable values it carried).
package org.fourthline.cling.model.gena;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;

public abstract class GENASubscription<S extends Service> {
    protected S service;
    protected String subscriptionId;
    protected int requestedDurationSeconds = 1800;
    protected int actualDurationSeconds;
    protected UnsignedIntegerFourBytes currentSequence;
    protected final Map<String, String> currentValues = new LinkedHashMap<>();

    protected GENASubscription(S service) {
        this.service = service;
    }

    protected GENASubscription(S service, int requestedDurationSeconds) {
        this(service);
        this.requestedDurationSeconds = requestedDurationSeconds;
    }

    public S getService() { return service; }

    public synchronized String getSubscriptionId() { return subscriptionId; }
    public synchronized void setSubscriptionId(String subscriptionId) { this.subscriptionId = subscriptionId; }

    public synchronized int getRequestedDurationSeconds() { return requestedDurationSeconds; }
    public synchronized int getActualDurationSeconds() { return actualDurationSeconds; }
    public synchronized void setActualSubscriptionDurationSeconds(int seconds) { this.actualDurationSeconds = seconds; }

    public synchronized UnsignedIntegerFourBytes getCurrentSequence() { return currentSequence; }

    /** The state variable values of the last event. */
    public synchronized Map<String, String> getCurrentValues() { return Collections.unmodifiableMap(currentValues); }

    /** Records an arrived event; returns how many events were missed before it. */
    public synchronized long receive(UnsignedIntegerFourBytes sequence, Map<String, String> values) {
        long missed = 0;
        if (currentSequence != null && sequence != null) {
            missed = sequence.getValue() - currentSequence.getValue() - 1;
        }
        currentSequence = sequence;
        currentValues.putAll(values);
        return Math.max(0, missed);
    }

    public abstract void established();

    public abstract void eventReceived();

    @Override public String toString() { return "(GENASubscription, SID: " + subscriptionId + ", SEQUENCE: " + currentSequence + ")"; }
}
