/*
 * Writes a readable debug log of a player's life: renderer setup, input formats, state changes,
 * the timeline, the chosen tracks, metadata, load errors and playback speed. The player view
 * passes it as the event listener of each media source it builds, and it also implements the
 * player, renderer and metadata listener interfaces. Times print as seconds since this logger was
 * built, with two decimals. The track dump asks the shared track selector for the current renderer
 * mapping. Callbacks only write to the log and keep no state beyond the start time and two
 * reusable timeline holders.
 */
package com.belvalin.adapters.vh.recycler.news.video.exoplayer;

import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import com.google.android.exoplayer2.metadata.id3.ApicFrame;
import com.google.android.exoplayer2.metadata.id3.CommentFrame;
import com.google.android.exoplayer2.metadata.id3.GeobFrame;
import com.google.android.exoplayer2.metadata.id3.Id3Frame;
import com.google.android.exoplayer2.metadata.id3.PrivFrame;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.metadata.id3.UrlLinkFrame;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Logs player events using {@link android.util.Log}.
 */
final class PlayerEventLogger implements AudioRendererEventListener, ExtractorMediaSource.EventListener,
        MetadataRenderer.Output, Player.EventListener, VideoRendererEventListener {

    private static final String TAG = "EventLogger";
    /**
     * Caps the periods and windows printed for each timeline change, and anything beyond three
     * ends in a single "..." line.
     */
    private static final int MAX_TIMELINE_ITEM_LINES = 3;

    /**
     * One shared formatter for every time string, set up once in the block below.
     */
    private static final NumberFormat numberFormat;

    static {
        // Locale.US keeps the decimal point a dot on any device, grouping is off and exactly two
        // decimals show, so 12345678 ms prints as 12345.68 and not 12,345.68.
        numberFormat = NumberFormat.getInstance(Locale.US);
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setGroupingUsed(false);
    }

    /**
     * Read in onTracksChanged for the renderer-to-track mapping.
     */
    private final MappingTrackSelector trackSelector;
    /**
     * Reused by onTimelineChanged, which fills these holders for each index instead of allocating
     * new ones.
     */
    private final Timeline.Window window;
    private final Timeline.Period period;
    /**
     * Reference point for getSessionTime, taken from the elapsed-realtime clock, which keeps
     * counting during deep sleep.
     */
    private final long startTimeMs;

    public PlayerEventLogger(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
        window = new Timeline.Window();
        period = new Timeline.Period();
        // Taken at construction, so session times count from when the player view was built and
        // not from the first play.
        startTimeMs = SystemClock.elapsedRealtime();
    }

    // Renderer events

    @Override
    public void onAudioSessionId(int audioSessionId) {
        // Every callback only logs.
        Log.d(TAG, "audioSessionId [" + audioSessionId + "]");
    }

    /**
     * Enable and disable events print only the session time, and the decoder counters are not
     * read.
     */
    @Override
    public void onVideoEnabled(DecoderCounters decoderCounters) {
        Log.d(TAG, "videoEnabled [" + getSessionTime() + "]");
    }

    @Override
    public void onVideoDisabled(DecoderCounters decoderCounters) {
        Log.d(TAG, "videoDisabled [" + getSessionTime() + "]");
    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs,
                                          long initializationDurationMs) {
        Log.d(TAG, "audioDecoderInitialized [" + getSessionTime() + ", " + decoderName + "]");
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
        // Format.toLogString gives the library's one-line summary of the format.
        Log.d(TAG, "audioFormatChanged [" + getSessionTime() + ", " + Format.toLogString(format) + "]");
    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        // Underruns go out at error level through printInternalError, with no exception attached.
        printInternalError("audioTrackUnderrun [" + bufferSize + ", " + bufferSizeMs + ", "
                + elapsedSinceLastFeedMs + "]", null);
    }

    @Override
    public void onAudioEnabled(DecoderCounters decoderCounters) {
        Log.d(TAG, "audioEnabled [" + getSessionTime() + "]");
    }

    @Override
    public void onAudioDisabled(DecoderCounters decoderCounters) {
        Log.d(TAG, "audioDisabled [" + getSessionTime() + "]");
    }

    // VideoRendererEventListener

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Only width and height are printed; rotation and pixel ratio are dropped.
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + "]");
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
        // The surface is printed through its toString, so this line shows the surface object and
        // not a session time.
        Log.d(TAG, "renderedFirstFrame [" + surface + "]");
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        // elapsedMs is not printed, only the session time and the dropped count.
        Log.d(TAG, "droppedFrames [" + getSessionTime() + ", " + count + "]");
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs,
                                          long initializationDurationMs) {
        Log.d(TAG, "videoDecoderInitialized [" + getSessionTime() + ", " + decoderName + "]");
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        Log.d(TAG, "videoFormatChanged [" + getSessionTime() + ", " + Format.toLogString(format) + "]");
    }

    // Player events

    @Override
    public void onTimelineChanged(final Timeline timeline, final Object manifest) {
        // Prints one block: a header with both counts, up to three period durations, up to three
        // windows, and then a closing bracket line. For example, five periods print three period
        // lines followed by "...".
        int periodCount = timeline.getPeriodCount();
        int windowCount = timeline.getWindowCount();
        Log.d(TAG,
                "sourceInfo ["
                        + "periodCount="
                        + periodCount
                        + ", "
                        + "windowCount="
                        + windowCount);
        for (int i = 0; i < Math.min(periodCount, MAX_TIMELINE_ITEM_LINES); i++) {
            // getPeriod fills the reused holder, so period now holds entry i.
            timeline.getPeriod(i, period);
            Log.d(TAG, "  period [" + formatTimeMs(period.getDurationMs()) + "]");
        }
        if (periodCount > MAX_TIMELINE_ITEM_LINES) {
            Log.d(TAG, "  ...");
        }
        // Each window line shows the duration, then isSeekable, then isDynamic.
        for (int i = 0; i < Math.min(windowCount, MAX_TIMELINE_ITEM_LINES); i++) {
            timeline.getWindow(i, window);
            Log.d(TAG,
                    "  window ["
                            + formatTimeMs(window.getDurationMs())
                            + ", "
                            + window.isSeekable
                            + ", "
                            + window.isDynamic
                            + "]");
        }
        if (windowCount > MAX_TIMELINE_ITEM_LINES) {
            Log.d(TAG, "  ...");
        }
        Log.d(TAG, "]");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // The mapping comes from the selector and not from the callback's arguments; before any
        // selection it is null and only "Tracks []" is printed.
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) {
            Log.d(TAG, "Tracks []");
            return;
        }

        Log.d(TAG, "Tracks [");
        for (int rendererIndex = 0; rendererIndex < trackInfo.length; rendererIndex++) {
            TrackGroupArray rendererGroups = trackInfo.getTrackGroups(rendererIndex);
            // The selection for this renderer; when it is null, no track of the renderer is
            // checked and its metadata is skipped.
            TrackSelection selection = trackSelections.get(rendererIndex);
            // Renderers with no track groups print nothing at all.
            if (rendererGroups.length > 0) {
                Log.d(TAG, "  Renderer:" + rendererIndex + " [");
                for (int groupIndex = 0; groupIndex < rendererGroups.length; groupIndex++) {
                    TrackGroup group = rendererGroups.get(groupIndex);
                    // Passing false leaves tracks that exceed the renderer's capabilities out when
                    // adaptive support is judged.
                    Log.d(TAG, "    Group:" + groupIndex + ", adaptive_supported="
                            + getAdaptiveSupportString(group.length,
                                    trackInfo.getAdaptiveSupport(rendererIndex, groupIndex, false))
                            + " [");
                    for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                        // [X] marks tracks in this renderer's selection and [ ] marks the rest.
                        String status = getTrackStatus(selection, group, trackIndex);
                        String formatSupport = getFormatSupportString(
                                trackInfo.getTrackFormatSupport(rendererIndex, groupIndex, trackIndex));
                        Log.d(TAG, "      " + status + " Track:" + trackIndex + ", "
                                + Format.toLogString(group.getFormat(trackIndex)) + ", supported=" + formatSupport);
                    }
                    Log.d(TAG, "    ]");
                }
                // Only the first selected format carrying metadata is logged
                if (selection != null) {
                    for (int selectionIndex = 0; selectionIndex < selection.length(); selectionIndex++) {
                        Metadata metadata = selection.getFormat(selectionIndex).metadata;
                        if (metadata != null) {
                            Log.d(TAG, "    Metadata [");
                            printMetadata(metadata, "      ");
                            Log.d(TAG, "    ]");
                            break;
                        }
                    }
                }
                Log.d(TAG, "  ]");
            }
        }

        // Groups that no renderer can play
        TrackGroupArray unassociatedGroups = trackInfo.getUnassociatedTrackGroups();
        if (unassociatedGroups.length > 0) {
            Log.d(TAG, "  Renderer:None [");
            for (int groupIndex = 0; groupIndex < unassociatedGroups.length; groupIndex++) {
                Log.d(TAG, "    Group:" + groupIndex + " [");
                TrackGroup group = unassociatedGroups.get(groupIndex);
                for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                    // Such tracks are never selected, so each one shows unchecked, with support 0,
                    // which prints as NO.
                    String status = getCheckMarker(false);
                    String formatSupport = getFormatSupportString(0);
                    Log.d(TAG, "      " + status + " Track:" + trackIndex + ", "
                            + Format.toLogString(group.getFormat(trackIndex)) + ", supported=" + formatSupport);
                }
                Log.d(TAG, "    ]");
            }
            Log.d(TAG, "  ]");
        }
        // Closes the Tracks block opened before the renderer loop.
        Log.d(TAG, "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Shows elapsed time, whether playback is wanted and the state letter, for example [1.50,
        // true, R].
        Log.d(TAG, "state ["
                + getSessionTime() + ", "
                + playWhenReady + ", "
                + getPlaybackStateString(playbackState) + "]");
    }

    private String getSessionTime() {
        // Time since construction, so 1500 ms prints as 1.50.
        return formatTimeMs(SystemClock.elapsedRealtime() - startTimeMs);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, "loading [" + isLoading + "]");
    }

    @Override
    public void onPositionDiscontinuity() {
        Log.d(TAG, "positionDiscontinuity");
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Error level with the exception attached, so the stack trace reaches the log.
        Log.e(TAG, "playerFailed [" + getSessionTime() + "]", error);
    }

    private static String getAdaptiveSupportString(int trackCount, int adaptiveSupport) {
        // Adaptation needs at least two tracks, so a one-track group prints N/A whatever the
        // support value.
        if (trackCount < 2) {
            return "N/A";
        }
        // Any value not listed prints "?".
        switch (adaptiveSupport) {
            case 16:
                return "YES";
            case 8:
                return "YES_NOT_SEAMLESS";
            case 0:
                return "NO";
            default:
                return "?";
        }
    }

    private static String getFormatSupportString(int formatSupport) {
        switch (formatSupport) {
            case 4:
                return "YES";
            case 3:
                return "NO_EXCEEDS_CAPABILITIES";
            case 2:
                return "NO_UNSUPPORTED_DRM";
            case 1:
                return "NO_UNSUPPORTED_TYPE";
            case 0:
                return "NO";
            default:
                return "?";
        }
    }

    private static String getPlaybackStateString(int playbackState) {
        // One letter per state keeps the state line short, and an unknown value prints "?".
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                return "B";
            case Player.STATE_ENDED:
                return "E";
            case Player.STATE_IDLE:
                return "I";
            case Player.STATE_READY:
                return "R";
            default:
                return "?";
        }
    }

    private static String formatTimeMs(long timeMs) {
        // unset time
        if (timeMs == -9223372036854775807L) {
            return "?";
        }
        // Milliseconds become seconds as a float, so 1234 prints as 1.23.
        return numberFormat.format(timeMs / 1000.f);
    }

    /**
     * The group is compared by reference, so an equal but distinct group object leaves the track
     * unchecked. Otherwise a track is checked only when indexOf(trackIndex) is not -1.
     */
    private static String getTrackStatus(TrackSelection selection, TrackGroup group,
                                         int trackIndex) {
        return getCheckMarker(selection != null && selection.getTrackGroup() == group
                && selection.indexOf(trackIndex) != -1);
    }

    private static String getCheckMarker(boolean supported) {
        // Used both for selected tracks and for the unchecked tracks of groups no renderer can
        // play; true prints [X].
        return supported ? "[X]" : "[ ]";
    }

    // MetadataRenderer.Output
    @Override
    public void onMetadata(Metadata metadata) {
        Log.d(TAG, "onMetadata [");
        // Uses a two-space indent here, while onTracksChanged passes six for metadata nested in
        // its dump.
        printMetadata(metadata, "  ");
        Log.d(TAG, "]");
    }

    private void printMetadata(Metadata metadata, String prefix) {
        // The specific ID3 frame types are tested before the Id3Frame branch, which they extend;
        // if that branch came earlier it would catch them all and print only the id. Entries of
        // any other type print nothing.
        for (int i = 0; i < metadata.length(); i++) {
            Metadata.Entry entry = metadata.get(i);
            if (entry instanceof TextInformationFrame) {
                TextInformationFrame textInformationFrame = (TextInformationFrame) entry;
                Log.d(TAG, prefix + String.format("%s: value=%s", textInformationFrame.id,
                        textInformationFrame.value));
            } else if (entry instanceof UrlLinkFrame) {
                UrlLinkFrame urlLinkFrame = (UrlLinkFrame) entry;
                Log.d(TAG,
                        prefix + String.format("%s: url=%s", urlLinkFrame.id, urlLinkFrame.url));
            } else if (entry instanceof PrivFrame) {
                PrivFrame privFrame = (PrivFrame) entry;
                Log.d(TAG, prefix + String.format("%s: owner=%s", privFrame.id, privFrame.owner));
            } else if (entry instanceof GeobFrame) {
                GeobFrame geobFrame = (GeobFrame) entry;
                Log.d(TAG,
                        prefix
                                + String.format("%s: mimeType=%s, filename=%s, description=%s",
                                geobFrame.id, geobFrame.mimeType, geobFrame.filename, geobFrame.description));
            } else if (entry instanceof ApicFrame) {
                ApicFrame apicFrame = (ApicFrame) entry;
                Log.d(TAG,
                        prefix + String.format("%s: mimeType=%s, description=%s",
                                apicFrame.id, apicFrame.mimeType, apicFrame.description));
            } else if (entry instanceof CommentFrame) {
                CommentFrame commentFrame = (CommentFrame) entry;
                Log.d(TAG,
                        prefix + String.format("%s: language=%s, description=%s", commentFrame.id,
                                commentFrame.language, commentFrame.description));
            } else if (entry instanceof Id3Frame) {
                Id3Frame id3Frame = (Id3Frame) entry;
                Log.d(TAG, prefix + String.format("%s", id3Frame.id));
            } else if (entry instanceof EventMessage) {
                EventMessage eventMessage = (EventMessage) entry;
                Log.d(TAG,
                        prefix + String.format("EMSG: scheme=%s, id=%d, value=%s",
                                eventMessage.schemeIdUri, eventMessage.id, eventMessage.value));
            }
        }
    }

    // Media source events
    @Override
    public void onLoadError(IOException error) {
        // Load errors take the same error-level path as underruns, with the IOException attached.
        printInternalError("loadError", error);
    }

    private void printInternalError(String type, Exception e) {
        // e may be null, as it is for underruns, and the line is then logged without a stack
        // trace.
        Log.e(TAG, "internalError [" + getSessionTime() + ", " + type + "]", e);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {
        // Formatted with the default locale, unlike the session times, so the decimal separator
        // follows the device.
        Log.d(TAG, "playbackParameters " + String.format("[speed=%.2f, pitch=%.2f]",
                parameters.speed, parameters.pitch));
    }

}
