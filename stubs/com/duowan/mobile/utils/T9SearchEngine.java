/*
 * Stand-in for the T9 search engine of com.duowan.mobile.utils, which no registry serves.
 * Real T9 matching: each added sentence (a name) is split into tokens, a Latin word or the pinyin
 * syllable of a Chinese character (android.icu "Han-Latin"), and each token is spelled on the
 * phone keypad (abc=2 ... wxyz=9). A digit query matches when it spells a run of consecutive
 * tokens, each token giving a prefix (one key at least) of its keys ("97" finds "zhang san" by
 * its initials, "94264726" by the whole spelling), or a run of keys inside one token. A query
 * that is not all digits matches a sentence or its pinyin holding it, ignoring case.
 * search returns the tags of matching sentences, higher weight first, then in adding order,
 * each tag once.
 */
package com.duowan.mobile.utils;

import android.content.Context;
import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class T9SearchEngine {

    /** search mode bit: the query is read as keypad digits. */
    public static final int MATCH_T9 = 1;
    /** search mode bit: the query is looked for as text in the sentence or its pinyin. */
    public static final int MATCH_TEXT = 2;

    private static final String KEYS = "22233344455566677778889999";

    private static final T9SearchEngine INSTANCE = new T9SearchEngine();

    private static final class Sentence {
        final String text;
        final String lowerText;
        final String pinyin;
        final List<String> keyTokens;
        final int weight;
        final int tag;
        final int order;

        Sentence(String text, List<String> tokens, int weight, int tag, int order) {
            this.text = text;
            this.lowerText = text.toLowerCase(Locale.ROOT);
            StringBuilder py = new StringBuilder();
            List<String> keys = new ArrayList<>();
            for (String t : tokens) {
                py.append(t);
                keys.add(toKeys(t));
            }
            this.pinyin = py.toString();
            this.keyTokens = keys;
            this.weight = weight;
            this.tag = tag;
            this.order = order;
        }
    }

    private final List<Sentence> sentences = new ArrayList<>();
    private Transliterator hanToLatin;
    private int added;

    private T9SearchEngine() {
    }

    public static T9SearchEngine getInstance() {
        return INSTANCE;
    }

    /** Prepares the pinyin converter; sentences already added stay. */
    public synchronized void create(Context context) {
        if (hanToLatin == null) {
            hanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
    }

    public synchronized void removeAllSentences() {
        sentences.clear();
    }

    public synchronized void addSentence(String sentence, int weight, int tag) {
        if (sentence == null || sentence.trim().isEmpty()) {
            return;
        }
        sentences.add(new Sentence(sentence, tokenize(sentence), weight, tag, added++));
    }

    /**
     * @param query digits or text
     * @param mode  MATCH_T9 and/or MATCH_TEXT
     * @return tags of the matching sentences
     */
    public synchronized List<Integer> search(String query, int mode) {
        List<Integer> result = new ArrayList<>();
        if (query == null) {
            return result;
        }
        String q = query.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) {
            return result;
        }
        boolean digits = q.chars().allMatch(c -> c >= '0' && c <= '9');
        List<Sentence> hits = new ArrayList<>();
        for (Sentence s : sentences) {
            boolean hit = false;
            if (digits && (mode & MATCH_T9) != 0) {
                hit = matchesT9(s.keyTokens, q);
            }
            if (!hit && (mode & MATCH_TEXT) != 0) {
                String compact = q.replace(" ", "");
                hit = s.lowerText.contains(q) || (!compact.isEmpty() && s.pinyin.contains(compact));
            }
            if (hit) {
                hits.add(s);
            }
        }
        Collections.sort(hits, (a, b) -> a.weight != b.weight
                ? Integer.compare(b.weight, a.weight) : Integer.compare(a.order, b.order));
        Set<Integer> tags = new LinkedHashSet<>();
        for (Sentence s : hits) {
            tags.add(s.tag);
        }
        result.addAll(tags);
        return result;
    }

    private List<String> tokenize(String sentence) {
        List<String> tokens = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        for (int i = 0; i < sentence.length(); ) {
            int cp = sentence.codePointAt(i);
            i += Character.charCount(cp);
            if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
                flush(word, tokens);
                String py = toPinyin(new String(Character.toChars(cp)));
                if (!py.isEmpty()) {
                    tokens.add(py);
                }
            } else if (Character.isLetterOrDigit(cp)) {
                word.appendCodePoint(Character.toLowerCase(cp));
            } else {
                flush(word, tokens);
            }
        }
        flush(word, tokens);
        return tokens;
    }

    private static void flush(StringBuilder word, List<String> tokens) {
        if (word.length() > 0) {
            tokens.add(word.toString());
            word.setLength(0);
        }
    }

    private String toPinyin(String han) {
        if (hanToLatin == null) {
            hanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        StringBuilder out = new StringBuilder();
        for (char c : hanToLatin.transliterate(han).toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static String toKeys(String token) {
        StringBuilder keys = new StringBuilder(token.length());
        for (int i = 0; i < token.length(); i++) {
            char c = token.charAt(i);
            if (c >= 'a' && c <= 'z') {
                keys.append(KEYS.charAt(c - 'a'));
            } else if (c >= '0' && c <= '9') {
                keys.append(c);
            } else {
                keys.append('1');
            }
        }
        return keys.toString();
    }

    private static boolean matchesT9(List<String> tokens, String digits) {
        for (int start = 0; start < tokens.size(); start++) {
            if (matchFrom(tokens, start, digits, 0)) {
                return true;
            }
        }
        // a run of keys inside one token, e.g. the middle of a long word
        for (String t : tokens) {
            if (t.contains(digits)) {
                return true;
            }
        }
        return false;
    }

    /** Does digits[pos..] spell tokens[index..], each token giving a prefix of its keys? */
    private static boolean matchFrom(List<String> tokens, int index, String digits, int pos) {
        if (pos == digits.length()) {
            return true;
        }
        if (index >= tokens.size()) {
            return false;
        }
        String keys = tokens.get(index);
        int n = 0;
        while (n < keys.length() && pos + n < digits.length() && keys.charAt(n) == digits.charAt(pos + n)) {
            n++;
            if (pos + n == digits.length()) {
                return true;
            }
            if (matchFrom(tokens, index + 1, digits, pos + n)) {
                return true;
            }
        }
        return false;
    }
}
