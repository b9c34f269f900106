/*
 * Enumerates the content languages, each with an ISO 639 code, a native display name, a channel
 * source and a table of four API hosts filled by the static block. Host choice is a rotating slot:
 * each constant reads the saved slot from HostConfig when the enum class initialises, nextHost
 * advances and saves it, and getHost falls back to slot 0 for a slot with no host. All constants
 * share one stored slot, so rotating on one language changes what the others read at the next
 * class initialisation, not their in-memory hostIndex.
 */
package com.belvalin.language;

import android.text.TextUtils;
import android.util.SparseArray;

import com.belvalin.SdkCore;
import com.belvalin.beans.ChannelItem;
import com.belvalin.language.host.HostConfig;

import java.util.List;
import java.util.Locale;

/**
 * Supported content languages: ISO 639 code, native display name, API hosts and default channels.
 */
public enum Language {
    EN("en", "English", new ChannelRepository.ChannelsEnglish()),
    HI("hi","हिन्दी", new ChannelRepository.ChannelsHindi()),
    TA("ta","தமிழ்", new ChannelRepository.ChannelsTamil()),
    TE("te", "తెలుగు", new ChannelRepository.ChannelsTelugu()),
    ML("ml", "മലയാളം", new ChannelRepository.ChannelsMalayalam()),
    KN("kn","ಕನ್ನಡ", new ChannelRepository.ChannelsKannada()),
    PA("pa", "ਪੰਜਾਬੀ", new ChannelRepository.ChannelsPunjabi()),
    MR("mr", "मराठी", new ChannelRepository.ChannelsMarathi()),
    BN("bn","বাংলা", new ChannelRepository.ChannelsBengali()),
    GU("gu", "ગુજરાતી", new ChannelRepository.ChannelsGujarati());

    private String code = "";
    private String displayName = "";
    /**
     * Slot into hosts, read once per constant while the enum initialises; a null app context
     * yields 0.
     */
    private int hostIndex = 0;
    private ChannelRepository.ChannelSource channelSource;

    static {
        // Runs after every constant has been constructed, so each hosts map already exists. Slot 3
        // repeats slot 0's host, so a full cycle of nextHost visits the primary host at slots 3
        // and 0 back to back.
        EN.putHost(0, "http://api.primary.example");
        EN.putHost(1, "http://www.mirror.example");
        EN.putHost(2, "http://www.backup.example");
        EN.putHost(3, "http://api.primary.example");

        HI.putHost(0, "http://api.hindi.primary.example");
        HI.putHost(1, "http://hindi.mirror.example");
        HI.putHost(2, "http://hindi.backup.example");
        HI.putHost(3, "http://api.hindi.primary.example");

        TA.putHost(0, "http://api.tamil.primary.example");
        TA.putHost(1, "http://tamil.mirror.example");;
        TA.putHost(2, "http://tamil.backup.example");
        TA.putHost(3, "http://api.tamil.primary.example");

        TE.putHost(0, "http://api.telugu.primary.example");
        TE.putHost(1, "http://telugu.mirror.example");
        TE.putHost(2, "http://telugu.backup.example");
        TE.putHost(3, "http://api.telugu.primary.example");

        ML.putHost(0, "http://api.malayalam.primary.example");
        ML.putHost(1, "http://malayalam.mirror.example");
        ML.putHost(2, "http://malayalam.backup.example");
        ML.putHost(3, "http://api.malayalam.primary.example");

        KN.putHost(0, "http://api.kannada.primary.example");
        KN.putHost(1, "http://kannada.mirror.example");
        KN.putHost(2, "http://kannada.backup.example");
        KN.putHost(3, "http://api.kannada.primary.example");

        PA.putHost(0, "http://api.punjabi.primary.example");
        PA.putHost(1, "http://punjabi.mirror.example");
        PA.putHost(2, "http://punjabi.backup.example");
        PA.putHost(3, "http://api.punjabi.primary.example");

        MR.putHost(0, "http://api.marathi.primary.example");
        MR.putHost(1, "http://marathi.mirror.example");
        MR.putHost(2, "http://marathi.backup.example");
        MR.putHost(3, "http://api.marathi.primary.example");

        BN.putHost(0, "http://api.bengali.primary.example");
        BN.putHost(1, "http://bengali.mirror.example");
        BN.putHost(2, "http://bengali.backup.example");
        BN.putHost(3, "http://api.bengali.primary.example");

        GU.putHost(0, "http://api.gujarati.primary.example");
        GU.putHost(1, "http://gujarati.mirror.example");
        GU.putHost(2, "http://gujarati.backup.example");
        GU.putHost(3, "http://api.gujarati.primary.example");
    }

    /**
     * Per-constant slot-to-URL map; its size, 4 here, is the wrap point in nextHost.
     */
    private SparseArray<String> hosts = new SparseArray<>();

    Language(String code, String name, ChannelRepository.ChannelSource channelSource) {
        this.code = code;
        this.displayName = name;
        this.hostIndex = HostConfig.getHostIndex(SdkCore.getAppContext());
        this.channelSource = channelSource;
    }

    /**
     * Matches the enum name, not the code field, after upper-casing with Locale.ROOT, so "hi"
     * gives HI; this works because every name is its code upper-cased. Null, empty or unknown
     * input, where valueOf throws, gives null.
     */
    public static Language fromCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        try {
            return valueOf(code.toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Advances and wraps past the last slot: with four hosts, slot 3 becomes 4, which is not below
     * size 4, so it resets to 0. The new slot is saved before its host is returned.
     */
    public String nextHost() {
        hostIndex++;
        if (hostIndex >= hosts.size()) {
            hostIndex = 0;
        }
        HostConfig.setHostIndex(SdkCore.getAppContext(), hostIndex);
        return getHost(hostIndex);
    }

    /**
     * A slot missing from the map or holding an empty string falls back to slot 0, so a saved slot
     * of 7 yields slot 0's host.
     */
    public String getHost(int index) {
        String h = hosts.get(index);
        if (TextUtils.isEmpty(h)) {
            h = hosts.get(0);
        }
        return h;
    }

    void putHost(int index, String host) {
        hosts.put(index, host);
    }

    public String getCurrentHost() {
        return getHost(hostIndex);
    }

    /** The ISO 639 code, e.g. "hi". */
    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Without a channel source, answers with the list from a new ChannelRepository.ChannelsEmpty.
     */
    public List<ChannelItem> getChannels() {
        if (channelSource != null) {
            return channelSource.getChannels();
        } else {
            return new ChannelRepository.ChannelsEmpty().getChannels();
        }
    }

    @Override
    public String toString() {
        return code + " - " + displayName;
    }
}
