/*
 * Stand-in for the sensitive-keyword filter library (com.hlin.sensitive), which no registry serves.
 * A real keyword seeker: the word list is a UTF-8 text file, one word a line, named
 * "sensitive_words.txt" in the app's files directory (blank lines and lines starting with '#'
 * are skipped); while the app has put no such file there, the seeker's own short default list
 * serves. initialize(context) remembers where that file lies and builds the word map from
 * it; updateWordMap() reads it again. canSendText looks for any listed word in a text, ignoring
 * letter case and the spaces or punctuation put between its characters, and answers whether the
 * text may be sent and, if not, which word stopped it.
 */
package com.hlin.sensitive;

import android.content.Context;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SimpleKWSeekerProcessor {

    /** Name of the word-list file in the app's files directory. */
    public static final String WORD_FILE = "sensitive_words.txt";

    private static final SimpleKWSeekerProcessor INSTANCE = new SimpleKWSeekerProcessor();

    /** One trie node: the next characters, and whether a word ends here. */
    private static final class Node {
        final Map<Character, Node> next = new HashMap<>();
        boolean end;
    }

    /** The list used while the app has no word file of its own. */
    private static final String[] DEFAULT_WORDS = {"賭博", "毒品", "色情", "詐騙"};

    private volatile File wordFile;
    private volatile Node root = new Node();

    private SimpleKWSeekerProcessor() {
    }

    public static SimpleKWSeekerProcessor newInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        wordFile = new File(context.getFilesDir(), WORD_FILE);
        updateWordMap();
    }

    /** Rebuilds the word map from the word file; a missing file gives the default list. */
    public void updateWordMap() {
        Node newRoot = new Node();
        File file = wordFile;
        if (file != null && file.isFile()) {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    addWord(newRoot, line.trim());
                }
            } catch (IOException e) {
                return; // keep the map that was there
            }
        } else {
            for (String word : DEFAULT_WORDS) {
                addWord(newRoot, word);
            }
        }
        root = newRoot;
    }

    private static void addWord(Node root, String word) {
        if (word.isEmpty() || word.startsWith("#")) {
            return;
        }
        Node node = root;
        int chars = 0;
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            if (isFiller(c)) {
                continue;
            }
            char key = Character.toLowerCase(c);
            Node child = node.next.get(key);
            if (child == null) {
                child = new Node();
                node.next.put(key, child);
            }
            node = child;
            chars++;
        }
        if (chars > 0) {
            node.end = true;
        }
    }

    /** Characters skipped inside a match: spaces and punctuation put in to split a word. */
    private static boolean isFiller(char c) {
        return !Character.isLetterOrDigit(c);
    }

    /**
     * @return first: true when the text holds no listed word; second: when it does, the message
     * naming the word found (the longest one starting at the earliest place), else "".
     */
    public Pair<Boolean, String> canSendText(String text) {
        String found = findWord(text);
        if (found == null) {
            return new Pair<>(true, "");
        }
        return new Pair<>(false, String.format(Locale.ROOT, "內容含有敏感詞「%s」，無法發送", found));
    }

    private String findWord(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        Node top = root;
        if (top.next.isEmpty()) {
            return null;
        }
        for (int start = 0; start < text.length(); start++) {
            char first = text.charAt(start);
            if (isFiller(first) || !top.next.containsKey(Character.toLowerCase(first))) {
                continue;
            }
            Node node = top;
            int matchEnd = -1;
            for (int i = start; i < text.length(); i++) {
                char c = text.charAt(i);
                if (isFiller(c)) {
                    continue;
                }
                node = node.next.get(Character.toLowerCase(c));
                if (node == null) {
                    break;
                }
                if (node.end) {
                    matchEnd = i + 1;
                }
            }
            if (matchEnd > 0) {
                return text.substring(start, matchEnd);
            }
        }
        return null;
    }
}
