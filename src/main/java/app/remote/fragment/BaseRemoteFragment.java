package app.remote.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.net.transport.CommandSink;
import app.remote.control.controller.AppController;
import app.remote.control.model.DeviceModel;
import app.remote.control.util.DeviceModelHelper;
import app.remote.core.standby.StandbyController;
import lib.core.remote.command.CommandSinks;

/**
 * Base of the remote screens: the connection they send through, the handler AppController posts
 * replies (2025) and standby changes (2026) to, and the buttons standby disables. The screens were
 * written against differently named fields; commandSink, connection, sender and commandSender are
 * the one connection, handler, messageHandler and messageListener the one handler.
 */
public class BaseRemoteFragment extends Fragment {
	protected CommandSink commandSink = CommandSinks.getInstance();
	protected CommandSink connection = commandSink;
	protected CommandSink sender = commandSink;
	protected CommandSink commandSender = commandSink;

	protected final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (isAdded()) {
				BaseRemoteFragment.this.handleMessage(msg);
			}
		}
	};
	protected final Handler messageHandler = handler;
	protected final Handler messageListener = handler;

	private final List<View> buttons = new ArrayList<View>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerListeners();
	}

	@Override
	public void onDestroy() {
		AppController.getInstance().removeHandler(handler);
		super.onDestroy();
	}

	/** Registers this screen's handler with AppController; screens add what else they need. */
	protected void registerListeners() {
		AppController.getInstance().addHandler(handler);
	}

	protected void handleMessage(Message msg) {
	}

	/** Called by FragmentNavigator when it shows this screen again. */
	public void onFragmentShown() {
	}

	/** A button that standby disables. */
	public void registerButton(View view) {
		if (view != null) {
			buttons.add(view);
		}
	}

	protected void setupButton(View view) {
		registerButton(view);
	}

	protected void refreshView(View view) {
		registerButton(view);
	}

	public void enableControls() {
		for (View view : buttons) {
			view.setEnabled(true);
			view.setAlpha(1.0f);
		}
	}

	public void disableControls() {
		for (View view : buttons) {
			view.setEnabled(false);
			view.setAlpha(0.5f);
		}
	}

	protected DeviceModel getDeviceModel() {
		return DeviceModelHelper.getDeviceModel();
	}

	protected StandbyController getStandbyHandler() {
		return AppController.getInstance();
	}
}
