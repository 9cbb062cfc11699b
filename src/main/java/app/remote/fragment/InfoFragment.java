/*
 * Shows a read-only list of the connected device's current state and keeps it up to date from the
 * device's replies. When the view is created, initViews picks the item set for the device model,
 * binds an InfoAdapter to the list and sends that model's batch of query commands. Replies then
 * arrive in handleMessage as byte arrays, and each decoded value is written into the adapter under
 * its InfoField. The status field is shared between the playback-status and elapsed-time replies,
 * so the order in which those replies arrive decides whether a time or a placeholder is shown.
 */
package app.remote.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import app.R;
import app.remote.control.Config;
import app.remote.control.Config.InfoField;
import app.remote.control.model.AltDecodeModeNames;
import app.remote.control.model.DecodeModeNames;
import app.remote.control.model.DeviceModel;
import app.remote.control.model.FormatNames;
import app.remote.control.model.PlaybackStatus;
import app.remote.control.model.RoomEqNames;
import app.remote.control.model.SampleRateNames;
import app.remote.control.model.SourceNames;
import app.remote.control.model.StereoDirectNames;
import app.net.transport.Commands;
import app.remote.control.ui.adapter.InfoAdapter;
import app.remote.control.util.Logger2;

public class InfoFragment
		extends BaseRemoteFragment
{
	public static final String TAG = InfoFragment.class.getSimpleName();
	private int status = -1;// last playback status code, -1 until one has been received

	private RecyclerView.LayoutManager layoutManager;
	private RecyclerView recyclerView;
	private InfoAdapter adapter;

	/**
	 * Queries for the AVR item set; each reply is decoded in handleMessage, and the format reply
	 * in turn triggers a further stereo or multichannel output query.
	 */
	private void addAudioItems()
	{
		commandSink.send(Commands.querySource());
		commandSink.send(Commands.queryFormat());
		commandSink.send(Commands.querySampleRate());
		commandSink.send(Commands.queryRoomEq());
		commandSink.send(Commands.queryDecodeMode());
		commandSink.send(Commands.requestStereoDirect());
	}

	/**
	 * Queries for the player item set; the alt decode mode reply fills the same DECODE_MODE row
	 * that the AVR decode mode reply uses.
	 */
	private void addVideoItems()
	{
		commandSink.send(Commands.queryAltDecodeMode());
		commandSink.send(Commands.queryPlaybackStatus());
		commandSink.send(Commands.queryElapsedTime());
		commandSink.send(Commands.queryTrack());
	}

	/**
	 * Queries for the Solo item set, mixing the format and sample rate queries of the AVR set with
	 * the status, time and track queries of the player set.
	 */
	private void addSoloItems()
	{
		commandSink.send(Commands.queryFormat());
		commandSink.send(Commands.querySoloDecodeMode());
		commandSink.send(Commands.querySampleRate());
		commandSink.send(Commands.queryPlaybackStatus());
		commandSink.send(Commands.queryElapsedTime());
		commandSink.send(Commands.queryTrack());
	}

	private void initViews(final View v)
	{
		recyclerView = (RecyclerView) v.findViewById(R.id.info_recycler_view);
		layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		// A model outside all three groups gets no adapter and no queries, so adapter stays null
		// for it.
		if (getDeviceModel() == DeviceModel.AVR390 || getDeviceModel() == DeviceModel.AVR380 ||
			getDeviceModel() == DeviceModel.AVR450_750  || getDeviceModel() == DeviceModel.AVR10 || getDeviceModel() == DeviceModel.AVR20_40)
		{
			adapter = new InfoAdapter(getActivity(), Config.AVR_INFO_ITEMS);
			recyclerView.setAdapter(adapter);
			this.addAudioItems();
		}
		else if (getDeviceModel() == DeviceModel.CDS27 || getDeviceModel() == DeviceModel.CDS50 || getDeviceModel() == DeviceModel.UDP411)
		{
			adapter = new InfoAdapter(getActivity(), Config.PLAYER_INFO_ITEMS);
			recyclerView.setAdapter(adapter);
			this.addVideoItems();
		}
		else if (getDeviceModel() == DeviceModel.SOLO_MUSIC || getDeviceModel() == DeviceModel.SOLO_MOVIE)
		{
			adapter = new InfoAdapter(getActivity(), Config.SOLO_INFO_ITEMS);
			recyclerView.setAdapter(adapter);
			this.addSoloItems();
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final
	Bundle savedInstanceState)
	{
		// creates this fragments UI.
		final View v = inflater.inflate(R.layout.fragment_info, container, false);
		initViews(v);
		return v;
	}

	@Override
	protected void handleMessage(final Message msg)
	{
		super.handleMessage(msg);
		switch (msg.what)
		{
		// Each reply is read the same way: byte 2 identifies which command it answers, and the
		// value bytes start at index 5.
		case 2025:
		{
			final byte[] data = (byte[]) msg.obj;
			final byte command = data[2];

			if (command == Commands.DECODE_MODE[0])//Decode Mode
			{
				String value = DecodeModeNames.getName(data[ 5 ]);
				adapter.setValue(InfoField.DECODE_MODE, value);
			}
			else if (command == Commands.ALT_DECODE_MODE[0])
			{
				String value = AltDecodeModeNames.getName(data[ 5 ]);
				adapter.setValue(InfoField.DECODE_MODE, value);
			}
			else if (command == Commands.SOURCE[0])
			{
				String value = SourceNames.getName(data[5]);
				adapter.setValue(InfoField.SOURCE, value);
			}
			else if (command == Commands.FORMAT[0])
			{
				String value = FormatNames.getName(data[5]);
				// Byte 6 is the channel layout. For example, 21 gives "5.1" and is appended after
				// the format name, while codes 48 to 56 replace the whole value with the Auro
				// label alone.
				String ch = getChannelName(data[6]);
				if (value != "Dolby Atmos" && value != "DTS:X") //Other formats are shown together with the channel layout
					value = value + " " + ch;
				if (data[6] >= 48 && data[6] <= 56) // But Auro formats always show only auro number
					value = ch;
				adapter.setValue(InfoField.FORMAT, value);

				// Only the exact "2.0" label (codes 2, 14 and 15) triggers the stereo output
				// query; every other label, including "Unknown", triggers the multichannel one.
				if ("2.0".equals(ch))
					this.commandSink.send(Commands.queryStereoOutput());
				else
					this.commandSink.send(Commands.queryMultichannelOutput());
			}
			else if (command == Commands.SAMPLE_RATE[0])
			{
				String value = SampleRateNames.getName(data[5]);
				adapter.setValue(InfoField.SAMPLE_RATE, value);
			}
			else if (command == Commands.ROOM_EQ[0])
			{
				String value = RoomEqNames.getName(data[5]);
               adapter.setValue(InfoField.ROOM_EQ, value);
			}
			else if (command == Commands.STEREO_DIRECT[0])
			{
				String value = StereoDirectNames.getName(data[5]);
               adapter.setValue(InfoField.STEREO_DIRECT, value);
			}
			else if (command == Commands.ALT_DECODE_MODE[0])
			{
				String value = AltDecodeModeNames.getName(data[ 5 ]);
				adapter.setValue(InfoField.DECODE_MODE, value);
			}
			else if (command == Commands.PLAYBACK_STATUS[0])
			{
				// Byte 6 carries the status code, and it is kept in the field so that later
				// elapsed-time replies can check it.
				status = data[6];
				if(status == PlaybackStatus.STOPPED.getCode()
						|| status == PlaybackStatus.OTHER_STATE.getCode()
						|| status == PlaybackStatus.RESUME_STOP.getCode()) {
					status=0;
				}
				String value = PlaybackStatus.getName(status);
				adapter.setValue(InfoField.STATUS, value);
				if (status == PlaybackStatus.STOPPED.getCode() || status == PlaybackStatus.OTHER_STATE.getCode() || status == PlaybackStatus
						.RESUME_STOP.getCode())
				{
					adapter.setValue(InfoField.ELAPSED_TIME, "---");
				}
			}
			else if (command == Commands.ELAPSED_TIME[0])
			{
				// Example: bytes 1, 2, 3 give 3723 seconds, or 3723000 ms, which formats as
				// "01:02:03". The GMT zone stops the epoch-based formatter from shifting the
				// hours, and HH wraps at 24.
				int h = data[5];
				int m = data[6];
				int s = data[7];

				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss"); //for 24 hour clock
				sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
				String dateString = sdf.format(((3600 * h) + (60 * m) + s) * 1000);
				// Uses the status from the most recent status reply. Before any such reply
				// arrives, status is -1, so the time is shown.
				if (status != PlaybackStatus.STOPPED.getCode() && status != PlaybackStatus.OTHER_STATE.getCode() && status != PlaybackStatus
						.RESUME_STOP.getCode())
					adapter.setValue(InfoField.ELAPSED_TIME, dateString);
				else
					adapter.setValue(InfoField.ELAPSED_TIME, "---");
			}
			else if (command == Commands.TRACK_INFO[0])
			{
				Logger2.log("test track", "test track");
				Logger2.logBytes("test track", data);
				// If bytes 6 and 7 add up to more than zero, that sum is shown as both track and
				// chapter. For example, 3, 0, 2 shows track 2 and chapter 2, while 3, 0, 0 shows
				// track 3 and chapter 0.
				int track = data[5];
				int chapter = data[6] + data[7];
				if (chapter > 0)
					track = chapter;
				adapter.setValue(InfoField.TRACK, track + "");
				adapter.setValue(InfoField.CHAPTER, chapter + "");
			}
			break;
		}
		}
	}

	/**
	 * Maps the layout byte of a format reply to a label. Several codes share a label (0 and 1 both
	 * give "1.0"), 48 to 56 are the Auro layouts that handleMessage shows on their own, and any
	 * code not listed gives "Unknown".
	 */
	private String getChannelName(byte code)
	{
		switch (code)
		{
			case 0:
			case 1:
				return "1.0";
			case 2:
			case 14:
			case 15:
				return "2.0";
			case 3:
			case 8:
				return "3.0";
			case 4:
			case 9:
				return "4.0";
			case 5:
			case 10:
				return "5.0";
			case 6:
			case 11:
			case 7:
				return "6.0";
			case 12:
			case 13:
				return "7.0";
			case 16:
			case 17:
				return "1.1";
			case 18:
			case 31:
			case 30:
				return "2.1";
			case 19:
			case 24:
				return "3.1";
			case 20:
			case 25:
				return "4.1";
			case 21:
			case 26:
				return "5.1";
			case 22:
			case 27:
			case 23:
				return "6.1";
			case 28:
			case 29:
				return "7.1";
			case 33:
				{
					return "Undetected";
				}
			case 48:
				return "Auro Quad";
			case 49:
				return "Auro 5.0";
			case 50:
				return "Auro 5.1";
			case 51:
				return "Auro 2.2.2";
			case 52:
				return "Auro 8.0";
			case 53:
				return "Auro 9.1";
			case 54:
				return "Auro 10.1";
			case 55:
				return "Auro 11.1";
			case 56:
				return "Auro 13.1";
			default:
			{
				return "Unknown";
			}
		}
	}
}
