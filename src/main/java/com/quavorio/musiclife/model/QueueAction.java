/*
 * Lists the queue actions. Each one carries a fixed English label and three string resource ids,
 * for title, annotation and button text, which are resolved through the application context when
 * asked for. TRACK_ACTIONS holds every action except AlwaysAsk, while ALL_ACTIONS holds all seven.
 * fromLabel maps a stored label back to its action.
 */
package com.quavorio.musiclife.model;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;

public enum QueueAction {
    PlayAllNow("Play all now", R.string.play_all_now, R.string.play_all_now_annotation, R.string.play_all_now),
    AddAllTracksToPlayQueue("Add all tracks to play queue", R.string.add_all_tracks_to_play_queue, R.string.add_all_tracks_to_play_queue_annotation, R.string.queue_all_now),
    PlaySelectedTrackNow("Play selected track now", R.string.play_selected_track_now, R.string.play_selected_track_now_annotation, R.string.play_track_now),
    PlaySelectedTrackNext("Play selected track next", R.string.play_selected_track_next, R.string.play_selected_track_next_annotation, R.string.play_track_next),
    AddTrackToEndOfPlayQueue("Add track to end of play queue", R.string.add_track_to_end_of_play_queue, R.string.add_track_to_end_of_current_play_queue_annotation, R.string.add_track_to_queue),
    ReplaceQueueWithTrack("Replace queue with track", R.string.replace_queue_with_track, R.string.replace_queue_with_track_annotation, R.string.replace_queue_with_track),
    AlwaysAsk("Always ask", R.string.always_ask, R.string.always_ask_annotation, R.string.always_ask),;

    /**
     * The label is a fixed string that does not change with locale, so it stays stable for lookup
     * in fromLabel. getName returns the localized title instead.
     */
    private String label;

    private int titleRes;

    private int annotationRes;

    private int buttonRes;

    public static QueueAction[] TRACK_ACTIONS = {
            PlayAllNow,
            AddAllTracksToPlayQueue,
            PlaySelectedTrackNow,
            PlaySelectedTrackNext,
            AddTrackToEndOfPlayQueue,
            ReplaceQueueWithTrack,
    };

    public static QueueAction[] ALL_ACTIONS = {
            PlayAllNow,
            AddAllTracksToPlayQueue,
            PlaySelectedTrackNow,
            PlaySelectedTrackNext,
            AddTrackToEndOfPlayQueue,
            ReplaceQueueWithTrack,
            AlwaysAsk,
    };

    QueueAction(String label, int titleRes, int annotationRes, int buttonRes) {
        this.label = label;
        this.titleRes = titleRes;
        this.annotationRes = annotationRes;
        this.buttonRes = buttonRes;
    }

    /**
     * The resource is looked up on each call, so the text follows the current locale.
     * MusicLifeApplication.getAppContext() must already return a context when this runs.
     */
    public String getButtonText() {
        return MusicLifeApplication.getAppContext().getString(buttonRes);
    }

    public String getAnnotation() {
        return MusicLifeApplication.getAppContext().getString(annotationRes);
    }

    public String getName() {
        return MusicLifeApplication.getAppContext().getString(titleRes);
    }

    public String getLabel() {
        return label;
    }

    /**
     * Searches ALL_ACTIONS and ignores case, so "always ask" returns AlwaysAsk. A label that
     * matches nothing returns null, and a null label throws NullPointerException from
     * equalsIgnoreCase.
     */
    public static QueueAction fromLabel(String label) {
        for (QueueAction action : QueueAction.ALL_ACTIONS) {
            if (label.equalsIgnoreCase(action.getLabel())) {
                return action;
            }
        }
        return null;
    }
}
