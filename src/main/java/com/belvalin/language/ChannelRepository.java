/*
 * Supplies the news channel list for the app's current language. loadChannels reads the language
 * code from LanguageManager, maps it through Language.fromCode and asks the result for its
 * channels, falling back to an immutable empty list when no Language matches. Each nested
 * ChannelSource builds the list in one script. Every non-empty source lists the same seven ids in
 * the same order with positions 1 to 7; only the labels differ. clearCache empties the ChannelDao
 * table held in a static field.
 */
package com.belvalin.language;

import com.belvalin.SdkCore;
import com.belvalin.beans.ChannelItem;
import com.belvalin.db.dao.ChannelDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ChannelRepository {

    /**
     * Created when the class loads; in this class only clearCache uses it.
     */
    private static ChannelDao cache = new ChannelDao();

    /**
     * One implementation per language; in the non-empty ones, the int argument counts up from 1 in
     * list order.
     */
    public interface ChannelSource {
        List<ChannelItem> getChannels();
    }

    /**
     * Starts from Collections.emptyList(), which is immutable, so adding to the result throws when
     * no Language matches; a match replaces it with whatever getChannels returns.
     */
    public static List<ChannelItem> loadChannels() {
        List<ChannelItem> channelItems = Collections.emptyList();

        // The code is read on every call, so a language set through LanguageManager takes effect
        // on the next load.
        Language language = Language.fromCode(LanguageManager.getInstance().getLanguage(SdkCore.getAppContext()));
        if (language != null) {
            channelItems = language.getChannels();
        }

        // Returns the list the Language produced as is, with no copy made here.
        return channelItems;
    }


    /**
     * Empties only the stored channel table; the fixed lists below are rebuilt on each call and
     * are not affected.
     */
    public static void clearCache() {
        cache.clearTable();
    }

    /**
     * Hindi labels over the shared ids; each call builds a new ArrayList, so a caller can modify
     * its copy without changing later results.
     */
    public static class ChannelsHindi implements ChannelSource {

        @Override
        public List<ChannelItem> getChannels() {
            List<ChannelItem> channelItems = new ArrayList<>();

            // The third argument is the position, from rec at 1 to business at 7; the fourth is
            // true for every entry in every source.
            channelItems.add(new ChannelItem("rec", "आपके लिए", 1, true));
            channelItems.add(new ChannelItem("jokes", "फ़ोटो", 2, true));
            channelItems.add(new ChannelItem("video", "वीडियो", 3, true));

            channelItems.add(new ChannelItem("entertainment", "मनोरंजन", 4, true));
            channelItems.add(new ChannelItem("technology", "टेक्नोलॉजी", 5, true));
            channelItems.add(new ChannelItem("sports", "खेल", 6, true));
            channelItems.add(new ChannelItem("business", "व्यापार", 7, true));

            // The returned list is mutable and owned by the caller.
            return channelItems;
        }
    }

    /**
     * English labels; here the id "jokes" is shown with the label "Photos", so the id and the
     * visible text differ.
     */
    public static class ChannelsEnglish implements ChannelSource {

        @Override
        public List<ChannelItem> getChannels() {
            List<ChannelItem> channelItems = new ArrayList<>();

            channelItems.add(new ChannelItem("rec", "For you", 1, true));
            channelItems.add(new ChannelItem("jokes", "Photos", 2, true));
            channelItems.add(new ChannelItem("video", "Videos", 3, true));

            channelItems.add(new ChannelItem("entertainment", "Entertainment", 4, true));
            channelItems.add(new ChannelItem("technology", "Technology", 5, true));
            channelItems.add(new ChannelItem("sports", "Sports", 6, true));
            channelItems.add(new ChannelItem("business", "Business", 7, true));

            return channelItems;
        }
    }

    /**
     * Returns the shared immutable empty list, so any attempt to add to it throws
     * UnsupportedOperationException.
     */
    public static class ChannelsEmpty implements ChannelSource {

        @Override
        public List<ChannelItem> getChannels() {
            return Collections.emptyList();
        }
    }

    /**
     * Tamil labels over the same seven ids and positions, in a new list per call.
     */
    public static class ChannelsTamil implements ChannelSource {

        @Override
        public List<ChannelItem> getChannels() {
            List<ChannelItem> channelItems = new ArrayList<>();

            channelItems.add(new ChannelItem("rec", "உங்களுக்காக", 1, true));
            channelItems.add(new ChannelItem("jokes", "போட்டோ", 2, true));
            channelItems.add(new ChannelItem("video", "வீடியோ", 3, true));

            channelItems.add(new ChannelItem("entertainment", "பொழுதுபோக்கு", 4, true));
            channelItems.add(new ChannelItem("technology", "டெக்னாலஜி", 5, true));
            channelItems.add(new ChannelItem("sports", "விளையாட்டு", 6, true));
            channelItems.add(new ChannelItem("business", "வணிகம்", 7, true));

            return channelItems;
        }
    }

    /**
     * Malayalam labels over the same seven ids and positions, in a new list per call.
     */
    public static class ChannelsMalayalam implements ChannelSource {

        @Override
        public List<ChannelItem> getChannels() {
            List<ChannelItem> channelItems = new ArrayList<>();

            channelItems.add(new ChannelItem("rec", "നിങ്ങൾക്കായുള്ളവ", 1, true));
            channelItems.add(new ChannelItem("jokes", "ഫോട്ടോകൾ", 2, true));
            channelItems.add(new ChannelItem("video", "വീഡിയോകൾ", 3, true));

            channelItems.add(new ChannelItem("entertainment", "വിനോദം", 4, true));
            channelItems.add(new ChannelItem("technology", "ടെക്\u200cനോളജി", 5, true));
            channelItems.add(new ChannelItem("sports", "കായികം", 6, true));
            channelItems.add(new ChannelItem("business", "ബിസിനസ്സ്", 7, true));

            return channelItems;
        }
    }

    /**
     * Telugu labels over the same seven ids and positions, in a new list per call.
     */
    public static class ChannelsTelugu implements ChannelSource {

        @Override
        public List<ChannelItem> getChannels() {
            List<ChannelItem> channelItems = new ArrayList<>();

            channelItems.add(new ChannelItem("rec", "మీ కోసం", 1, true));
            channelItems.add(new ChannelItem("jokes", "ఫోటోలు", 2, true));
            channelItems.add(new ChannelItem("video", "వీడియో", 3, true));

            channelItems.add(new ChannelItem("entertainment", "వినోదం", 4, true));
            channelItems.add(new ChannelItem("technology", "టెక్నాలజీ", 5, true));
            channelItems.add(new ChannelItem("sports", "క్రీడలు", 6, true));
            channelItems.add(new ChannelItem("business", "బిజినెస్", 7, true));

            return channelItems;
        }
    }

    /**
     * Marathi labels, also in Devanagari script; a few match the Hindi ones but are separate
     * literals.
     */
    public static class ChannelsMarathi implements ChannelSource {

        @Override
        public List<ChannelItem> getChannels() {
            List<ChannelItem> channelItems = new ArrayList<>();

            channelItems.add(new ChannelItem("rec", "तुझ्यासाठी", 1, true));
            channelItems.add(new ChannelItem("jokes", "फोटो", 2, true));
            channelItems.add(new ChannelItem("video", "व्हिडिओ", 3, true));

            channelItems.add(new ChannelItem("entertainment", "मनोरंजन", 4, true));
            channelItems.add(new ChannelItem("technology", "तंत्रज्ञान", 5, true));
            channelItems.add(new ChannelItem("sports", "खेळ", 6, true));
            channelItems.add(new ChannelItem("business", "व्यवसाय", 7, true));

            return channelItems;
        }
    }

    /**
     * Punjabi labels over the same seven ids and positions, in a new list per call.
     */
    public static class ChannelsPunjabi implements ChannelSource {


        @Override
        public List<ChannelItem> getChannels() {
            List<ChannelItem> channelItems = new ArrayList<>();

            channelItems.add(new ChannelItem("rec", "ਤੁਹਾਡੇ ਲਈ", 1, true));
            channelItems.add(new ChannelItem("jokes", "ਫੋਟੋ", 2, true));
            channelItems.add(new ChannelItem("video", "ਵੀਡੀਓ", 3, true));

            channelItems.add(new ChannelItem("entertainment", "ਮਨੋਰੰਜਨ", 4, true));
            channelItems.add(new ChannelItem("technology", "ਟੈਚਨੋਲੌਜੀ", 5, true));
            channelItems.add(new ChannelItem("sports", "ਖੇਡ", 6, true));
            channelItems.add(new ChannelItem("business", "ਕਾਰੋਬਾਰ", 7, true));

            return channelItems;

        }
    }

    /**
     * Gujarati labels over the same seven ids and positions, in a new list per call.
     */
    public static class ChannelsGujarati implements ChannelSource {

        @Override
        public List<ChannelItem> getChannels() {
            List<ChannelItem> channelItems = new ArrayList<>();

            channelItems.add(new ChannelItem("rec", "તમરી માટે", 1, true));
            channelItems.add(new ChannelItem("jokes", "ચિત્રો", 2, true));
            channelItems.add(new ChannelItem("video", "વિડિઓ", 3, true));

            channelItems.add(new ChannelItem("entertainment", "મનોરંજન", 4, true));
            channelItems.add(new ChannelItem("technology", "ટેકનોલોજી", 5, true));
            channelItems.add(new ChannelItem("sports", "રમતો", 6, true));
            channelItems.add(new ChannelItem("business", "વ્યાપાર", 7, true));

            return channelItems;
        }
    }

    /**
     * Kannada labels over the same seven ids and positions, in a new list per call.
     */
    public static class ChannelsKannada implements ChannelSource {

        @Override
        public List<ChannelItem> getChannels() {
            List<ChannelItem> channelItems = new ArrayList<>();

            channelItems.add(new ChannelItem("rec", "ನಿಮಗಾಗಿ", 1, true));
            channelItems.add(new ChannelItem("jokes", "ಚಿತ್ರ", 2, true));
            channelItems.add(new ChannelItem("video", "ವೀಡಿಯೊಗಳು", 3, true));

            channelItems.add(new ChannelItem("entertainment", "ಮನರಂಜನೆ", 4, true));
            channelItems.add(new ChannelItem("technology", "ತಂತ್ರಜ್ಞಾನ", 5, true));
            channelItems.add(new ChannelItem("sports", "ಕ್ರೀಡೆ", 6, true));
            channelItems.add(new ChannelItem("business", "ವ್ಯಾಪಾರ", 7, true));

            return channelItems;
        }
    }

    /**
     * Bengali labels over the same seven ids and positions, in a new list per call.
     */
    public static class ChannelsBengali implements ChannelSource {

        @Override
        public List<ChannelItem> getChannels() {
            List<ChannelItem> channelItems = new ArrayList<>();

            channelItems.add(new ChannelItem("rec", "আপনার জন্য", 1, true));
            channelItems.add(new ChannelItem("jokes", "ছবিগুলি", 2, true));
            channelItems.add(new ChannelItem("video", "ভিডিও", 3, true));

            channelItems.add(new ChannelItem("entertainment", "মনোরঞ্জন", 4, true));
            channelItems.add(new ChannelItem("technology", "প্রযুক্তিবিদ্যা", 5, true));
            channelItems.add(new ChannelItem("sports", "ক্রীড়া", 6, true));
            channelItems.add(new ChannelItem("business", "ব্যবসায়", 7, true));

            return channelItems;
        }
    }

}
