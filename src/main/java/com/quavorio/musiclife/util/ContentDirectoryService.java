/*
 * Keeps one shared instance holding an ICU transliterator, and turns a string into one PinyinEntry
 * per char, pairing each char with its romanised, ASCII-only, lower-case form.
 */
package com.quavorio.musiclife.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Pinyin lookup for index letters: one entry per character, holding its Latin spelling
 * (Chinese characters through the platform's Han-Latin transliterator).
 */
public class ContentDirectoryService {

    private static ContentDirectoryService instance;

    /**
     * The compound ID runs Han to Latin, then strips accents down to plain ASCII, then
     * lower-cases, so "A" becomes "a".
     */
    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");

    public static synchronized ContentDirectoryService getInstance() {
        if (instance == null) {
            instance = new ContentDirectoryService();
        }
        return instance;
    }

    /**
     * Text must not be null, and an empty string gives an empty list. Each char is transliterated
     * on its own, so entry i matches char i of the text.
     */
    public ArrayList<PinyinEntry> findEntries(String text) {
        ArrayList<PinyinEntry> entries = new ArrayList<PinyinEntry>();
        for (int i = 0; i < text.length(); i++) {
            String source = text.substring(i, i + 1);
            entries.add(new PinyinEntry(source, transliterator.transliterate(source)));
        }
        return entries;
    }

    public static class PinyinEntry {
        public String source;
        public String pinyin;

        public PinyinEntry(String source, String pinyin) {
            this.source = source;
            this.pinyin = pinyin;
        }
    }
}
