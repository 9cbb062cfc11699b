/*
 * Shows device status as a list of labelled values and keeps it current from device replies. When
 * the view is created it builds a vertical RecyclerView with an InfoAdapter over
 * Config.INFO_FIELDS, then sends one request per field. Replies arrive as message 2025 carrying a
 * byte array. The command byte at index 2 picks the field, and the value bytes from index 5 on are
 * turned into text and written with adapter.setValue. The last playback status and the
 * chapter-mode flag are kept between messages and decide how later elapsed-time and track replies
 * are shown.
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
import app.remote.control.model.DecodeModeNames;
import app.remote.control.model.ExtendedDecodeModeNames;
import app.remote.control.model.FormatNames;
import app.remote.control.model.PlaybackStatus;
import app.remote.control.model.RoomEqNames;
import app.remote.control.model.SampleRateNames;
import app.remote.control.model.SourceNames;
import app.remote.control.model.StereoDirectNames;
import app.net.transport.Commands;
import app.remote.control.ui.adapter.InfoAdapter;
import app.remote.control.util.Logger2;

public class InfoFragment2 extends BaseRemoteFragment {
    public static final String TAG = InfoFragment2.class.getSimpleName();

    /// VIEWS ///
    private RecyclerView infoRecyclerView;

    /// DEATIL ADAPTER ///
    private InfoAdapter adapter;

    /// LAYOUT MANAGER ///
    private RecyclerView.LayoutManager layoutManager;

    private boolean enabled = true;
    /**
     * Last playback code from a status reply, with the three idle codes folded to 0. It stays -1
     * until the first reply, and a tray-open reply leaves it unchanged.
     */
    private int status = -1;
    /**
     * Set only by a chapter-mode reply. requestInfo never asks for it, so it stays false until the
     * device sends one.
     */
    private boolean chapterMode = false;

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 2025:
                // Frames are read with the command byte at index 2, matched against the first byte
                // of each Commands constant, and the value starting at index 5. A command byte
                // that matches no branch is ignored.
                byte[] data = (byte[]) msg.obj;

                if (data[2] == Commands.SOURCE[0]) {
                    String source = SourceNames.getName(data[5]);
                    adapter.setValue(Config.InfoField.SOURCE, source);
                } else if (data[2] == Commands.FORMAT[0]) {
                    String format = FormatNames.getName(data[5]);
                    // The byte after the format code is a channel layout code. For example, code
                    // 26 becomes "5.1", so the field reads as the format name, a space, then
                    // "5.1".
                    String channels =  toChannelFormat(data[6]);

                    adapter.setValue(Config.InfoField.FORMAT, format + " " + channels);
                } else if (data[2] == Commands.DECODE_MODE[0]) {
                    // Both this and the extended decode-mode reply write the same DECODE_MODE
                    // field, so whichever arrives last is shown.
                    String mode = DecodeModeNames.getName(data[5]);

                    adapter.setValue(Config.InfoField.DECODE_MODE, mode);
                } else if (data[2] == Commands.SAMPLE_RATE[0]) {//sample rate
                    String sampleRate = SampleRateNames.getName(data[5]);
                    adapter.setValue(Config.InfoField.SAMPLE_RATE, sampleRate);
                } else if (data[2] == Commands.ROOM_EQ[0]) {//room eq
                    String roomEq = RoomEqNames.getName(data[5]);
                    adapter.setValue(Config.InfoField.ROOM_EQ, roomEq);
                } else if (data[2] == Commands.STEREO_DIRECT[0]) {//stereo direct
                    String stereoDirect = StereoDirectNames.getName(data[5]);
                    adapter.setValue(Config.InfoField.STEREO_DIRECT, stereoDirect);




                } else if (data[2] == Commands.DECODE_MODE_EXTENDED[0]) {//decode mode
                    String extendedDecodeMode = ExtendedDecodeModeNames.getName(data[5]);
                    adapter.setValue(Config.InfoField.DECODE_MODE, extendedDecodeMode);
                } else if (data[2] == Commands.PLAYBACK_STATUS[0]) { // status
                    // A zero first value byte reports the tray as open, and the stored status is
                    // left as it was.
                    if (data[5] == (byte)0) {
                        adapter.setValue(Config.InfoField.STATUS, "Tray Open");
                    }
                    else {
                        // The byte is sign-extended into the int, so codes above 127 become
                        // negative.
                        status = data[6];
                        // Folds the three idle codes into 0 before the name lookup, so all three
                        // display under the name for 0.
                        if(status == PlaybackStatus.STOPPED.getCode() || status == PlaybackStatus.OTHER_STATE.getCode() || status == PlaybackStatus.RESUME_STOP.getCode())
                        {
                            status = 0;
                        }

                        String statusString = PlaybackStatus.getName(status);
                        adapter.setValue(Config.InfoField.STATUS, statusString);

                        // Blanks the elapsed time when the stored status matches an idle code. The
                        // same test decides how later elapsed-time replies are shown.
                        if(status == PlaybackStatus.STOPPED.getCode() || status == PlaybackStatus.OTHER_STATE.getCode() || status == PlaybackStatus.RESUME_STOP.getCode())
                        {
                            adapter.setValue(Config.InfoField.ELAPSED_TIME, "---");
                        }
                    }
                } else if (data[2] == Commands.ELAPSED_TIME[0]) { // elaspedtime
                    // Short frames default a missing hour, minute or second byte to 0. For
                    // example, a 7-byte frame reads the seconds as 0.
                    byte hh = data.length < 6 ? 0 : data[5];
                    byte mm = data.length < 7 ? 0 : data[6];
                    byte ss = data.length < 8 ? 0 : data[7];

                    // Example: bytes 1, 2 and 3 give 3600 + 120 + 3 = 3723 seconds.
                    int totalSeconds = hh*3600 + mm*60 + ss;

                    // The seconds are formatted as milliseconds after the epoch in GMT, so 3723 s
                    // becomes "01:02:03". Because HH is the hour of day, totals of 24 hours or
                    // more wrap around.
                    SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
                    df.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

                    String time = df.format(totalSeconds * 1000);
                    // While the stored status is an idle code, the field shows "---" instead of
                    // the time. This matches what a status reply shows for those codes.
                    if(status == PlaybackStatus.STOPPED.getCode() || status == PlaybackStatus.OTHER_STATE.getCode() || status == PlaybackStatus.RESUME_STOP.getCode())
                    {
                        adapter.setValue(Config.InfoField.ELAPSED_TIME, "---");
                    }
                    else {
                        adapter.setValue(Config.InfoField.ELAPSED_TIME, time);
                    }
                } else if (data[2] == Commands.TRACK[0]) { // Track
                    Logger2.log("test track", "test track");
                    Logger2.logBytes("test track", data);
                    byte title = data[5];
                    // The chapter is the sum of the two following bytes as ints; for example, 0
                    // and 5 give 5.
                    int chapter = data[6] + data[7];
                    // Outside chapter mode the title field shows the chapter when it is positive:
                    // title 2 with chapter 3 shows "3", and with chapter 0 shows "2". In chapter
                    // mode the raw title is shown.
                    int displayedTitle = chapter > 0 ? chapter : title;
                    if(chapterMode)
                    {
                        adapter.setValue(Config.InfoField.TITLE, title + "");
                        adapter.setValue(Config.InfoField.CHAPTER, chapter + "");
                    }
                    else
                    {
                        adapter.setValue(Config.InfoField.TITLE, displayedTitle + "");
                        adapter.setValue(Config.InfoField.CHAPTER, chapter + "");
                    }
                } else if (data[2] == Commands.CHAPTER_MODE[0]) { // Chapter Mode
                    // Value bytes 0 and 1 turn chapter mode on, and any other value turns it off.
                    // The flag only affects how later track replies are shown.
                    if (data[5] == (byte)0 || data[5] == (byte)0x01)
                    {
                        chapterMode = true;
                    }
                    else
                    {
                        chapterMode = false;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends one request per field. Chapter mode is not requested here.
     */
    private void requestInfo() {
        // requests every info element
        sender.send(Commands.requestSource());
        sender.send(Commands.requestFormat());
        sender.send(Commands.requestDecodeMode());
        sender.send(Commands.requestSampleRate());
        sender.send(Commands.requestRoomEq());
        sender.send(Commands.requestStereoDirect());
        sender.send(Commands.queryPlaybackStatus());
        sender.send(Commands.queryElapsedTime());
        sender.send(Commands.queryTrack());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info,
                container, false);

        // The adapter is created before the requests go out, since replies are written into it.
        setupViews(view);
        requestInfo();

        return view;
    }

    private void setupViews(View view) {
        infoRecyclerView = (RecyclerView) view.findViewById(R.id.info_recycler_view);

        layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL,
                false);
        infoRecyclerView.setLayoutManager(layoutManager);

        // The adapter's rows come from Config.INFO_FIELDS, and handleMessage addresses them
        // through Config.InfoField constants.
        adapter = new InfoAdapter(getContext(), Config.INFO_FIELDS);

        infoRecyclerView.setAdapter(adapter);
    }

    /**
     * Maps a channel layout code to a channels label by grouping codes. Codes 0 to 15 give the x.0
     * labels and 16 to 31 give the x.1 labels. Code 33 gives "Undetected", while 32 or any other
     * value gives "Unknown". Example: 21 and 26 both return "5.1".
     */
    private String toChannelFormat(byte channelCode) {
        switch (channelCode) {
            case (byte) 0:
            case (byte) 1:
                return "1.0";
            case (byte) 2:
            case (byte) 14:
            case (byte) 15:
                return "2.0";
            case (byte) 3:
            case (byte) 8:
                return "3.0";
            case (byte) 4:
            case (byte) 9:
                return "4.0";
            case (byte) 5:
            case (byte) 10:
                return "5.0";
            case (byte) 6:
            case (byte) 7:
            case (byte) 11:
                return "6.0";
            case (byte) 12:
            case (byte) 13:
                return "7.0";
            case (byte) 16:
            case (byte) 17:
                return "1.1";
            case (byte) 18:
            case (byte) 30:
            case (byte) 31:
                return "2.1";
            case (byte) 19:
            case (byte) 24:
                return "3.1";
            case (byte) 20:
            case (byte) 25:
                return "4.1";
            case (byte) 21:
            case (byte) 26:
                return "5.1";
            case (byte) 22:
            case (byte) 23:
            case (byte) 27:
                return "6.1";
            case (byte) 28:
            case (byte) 29:
                return "7.1";
            case (byte) 33:
                return "Undetected";
            default:
                return "Unknown";
        }
    }
}
