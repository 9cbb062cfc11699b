// Stand-in for Cling's SubscriptionCallback: a GENA event subscription to a service. For a remote
// service it sends SUBSCRIBE with a callback URL on this machine, receives NOTIFY events there,
// renews before the subscription runs out and sends UNSUBSCRIBE on end(). A local service is
// established at once (this stand-in sends no events for local services).
package org.fourthline.cling.controlpoint;

import java.util.Map;

import org.fourthline.cling.model.gena.CancelReason;
import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.LocalService;
import org.fourthline.cling.model.meta.RemoteService;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.transport.GenaClient;

public abstract class SubscriptionCallback implements Runnable {
    protected final Service service;
    protected final Integer requestedDurationSeconds;
    private ControlPoint controlPoint;
    private GENASubscription subscription;
    private GenaClient.Handle handle;

    protected SubscriptionCallback(Service service) {
        this(service, 1800);
    }

    protected SubscriptionCallback(Service service, int requestedDurationSeconds) {
        this.service = service;
        this.requestedDurationSeconds = requestedDurationSeconds;
    }

    public Service getService() { return service; }

    public synchronized ControlPoint getControlPoint() { return controlPoint; }

    public synchronized void setControlPoint(ControlPoint controlPoint) { this.controlPoint = controlPoint; }

    public synchronized GENASubscription getSubscription() { return subscription; }

    public synchronized void setSubscription(GENASubscription subscription) { this.subscription = subscription; }

    @SuppressWarnings("unchecked")
    public synchronized void run() {
        // This stub never reads the control point and subscribes through the static GenaClient.
        // Cling instead throws IllegalStateException when no control point is set, and subscribes
        // through the control point's protocol factory.
        if (subscription == null) {
            subscription = new GENASubscription(service, requestedDurationSeconds) {
                @Override public void established() { }
                @Override public void eventReceived() { }
            };
        }
        final GENASubscription sub = subscription;
        if (service instanceof LocalService) {
            sub.setActualSubscriptionDurationSeconds(requestedDurationSeconds);
            sub.established();
            established(sub);
            return;
        }
        if (!(service instanceof RemoteService)) return;
        handle = GenaClient.subscribe((RemoteService) service, requestedDurationSeconds, new GenaClient.Listener() {
            public void established(String sid, int durationSeconds) {
                sub.setSubscriptionId(sid);
                sub.setActualSubscriptionDurationSeconds(durationSeconds);
                sub.established();
                SubscriptionCallback.this.established(sub);
            }

            public void failed(UpnpResponse response, Exception ex) {
                SubscriptionCallback.this.failed(sub, response, ex, createDefaultFailureMessage(response, ex));
            }

            public void event(UnsignedIntegerFourBytes sequence, Map<String, String> values) {
                long missed = sub.receive(sequence, values);
                if (missed > 0) eventsMissed(sub, (int) missed);
                sub.eventReceived();
                eventReceived(sub);
            }

            public void renewalFailed(UpnpResponse response) {
                ended(sub, CancelReason.RENEWAL_FAILED, response);
            }
        });
    }

    public synchronized void end() {
        if (subscription == null) return;
        if (handle != null) {
            UpnpResponse response = handle.unsubscribe();
            handle = null;
            ended(subscription, response != null && response.isFailed() ? CancelReason.UNSUBSCRIBE_FAILED : null, response);
        } else if (service instanceof LocalService) {
            ended(subscription, null, null);
        }
    }

    public static String createDefaultFailureMessage(UpnpResponse responseStatus, Exception exception) {
        String message = "Subscription failed: ";
        if (responseStatus != null) message = message + " HTTP response was: " + responseStatus.getResponseDetails();
        else if (exception != null) message = message + " Exception occured: " + exception;
        else message = message + " No response received.";
        return message;
    }

    protected abstract void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception,
                                   String defaultMsg);

    protected abstract void established(GENASubscription subscription);

    protected abstract void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus);

    protected abstract void eventReceived(GENASubscription subscription);

    protected abstract void eventsMissed(GENASubscription subscription, int numberOfMissedEvents);

    @Override public String toString() { return "(SubscriptionCallback) " + service; }
}
