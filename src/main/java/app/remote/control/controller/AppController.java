package app.remote.control.controller;

import android.os.Handler;
import android.view.View;
import android.view.ViewStub;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.net.transport.CommandSink;
import app.net.transport.Commands;
import app.remote.control.model.PowerState;
import app.remote.core.standby.StandbyController;
import lib.core.remote.command.CommandSinks;
import lib.core.remote.listener.DataListener;

/**
 * Hub of the remote screens: passes every reply frame to the registered handlers (2025), keeps
 * the receiver's power state and posts its changes (2026, Boolean standby), and shows the standby
 * overlay of the host activity.
 */
public class AppController implements DataListener, StandbyController {

    public interface StateListener {
        void onStateChanged();
    }

    private static AppController instance;

    private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();
    private final List<StateListener> listeners = new CopyOnWriteArrayList<StateListener>();
    private Boolean standby;
    private ViewStub standbyStub;
    private View standbyView;

    public static synchronized AppController getInstance() {
        if (instance == null) {
            instance = new AppController();
        }
        return instance;
    }

    public void addHandler(Handler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    /** Listens to the connection (again, as a disconnect drops its listeners) and asks for the power state. */
    public void start() {
        standby = null;
        CommandSink sink = CommandSinks.getInstance();
        sink.removeDataListener(this);
        sink.addDataListener(this);
        sink.send(Commands.queryPower());
    }

    /** Posts the last known standby state again. */
    public void refresh() {
        if (standby != null) {
            post(2026, standby);
        }
    }

    @Override
    public void onData(byte[] frame) {
        post(2025, frame);
        if (frame.length > 5 && frame[2] == Commands.POWER[0]) {
            boolean nowStandby = frame[5] == PowerState.STAND_BY.getValue();
            if (standby == null || standby != nowStandby) {
                standby = nowStandby;
                post(2026, standby);
            }
        }
    }

    private void post(int what, Object obj) {
        for (Handler handler : handlers) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }

    @Override
    public void attach(ViewStub stub) {
        standbyStub = stub;
        standbyView = null;
    }

    public void addListener(StateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void showStandby() {
        if (standbyView == null && standbyStub != null) {
            standbyView = standbyStub.inflate();
        }
        if (standbyView != null) {
            standbyView.setVisibility(View.VISIBLE);
        }
        notifyListeners();
    }

    @Override
    public void hideStandby() {
        if (standbyView != null) {
            standbyView.setVisibility(View.GONE);
        }
        notifyListeners();
    }

    private void notifyListeners() {
        for (StateListener listener : listeners) {
            listener.onStateChanged();
        }
    }

    /** Drops the overlay and listeners of the host activity that goes away. */
    public void release() {
        standbyStub = null;
        standbyView = null;
        listeners.clear();
    }
}
