package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Text helpers for the answers of devices on the home network (SSDP replies, UPnP and WeMo XML)
 * and for turning product ids into readable names.
 */
public class StringExtractor {

    /**
     * The text between the first open and the first close after it, or null when text is null or
     * either marker is missing. Example: ("a<b>x</b>", "<b>", "</b>") gives "x".
     */
    public static String extractBetween(String text, String open, String close) {
        if (text == null || open == null || close == null) {
            return null;
        }
        int start = text.indexOf(open);
        if (start < 0) {
            return null;
        }
        start += open.length();
        int end = text.indexOf(close, start);
        if (end < 0) {
            return null;
        }
        return text.substring(start, end);
    }

    /**
     * Splits a camel-cased id into its words: "OsramBulb" gives [Osram, Bulb] and "HTTPServer"
     * gives [HTTP, Server]. A change between letters, digits and other characters also starts a
     * new word; whitespace is dropped.
     */
    public static String[] splitCamelCase(String text) {
        List<String> words = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return new String[0];
        }
        int start = 0;
        int currentType = Character.getType(text.charAt(0));
        for (int i = 1; i < text.length(); i++) {
            int type = Character.getType(text.charAt(i));
            if (type == currentType) {
                continue;
            }
            if (type == Character.LOWERCASE_LETTER && currentType == Character.UPPERCASE_LETTER) {
                // "Server" in "HTTPServer": the last capital begins the lower-case word
                if (i - 1 > start) {
                    addWord(words, text.substring(start, i - 1));
                    start = i - 1;
                }
            } else {
                addWord(words, text.substring(start, i));
                start = i;
            }
            currentType = type;
        }
        addWord(words, text.substring(start));
        return words.toArray(new String[words.size()]);
    }

    /**
     * The words joined with the separator between them; null gives null.
     */
    public static String join(String[] words, String separator) {
        if (words == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(words[i]);
        }
        return builder.toString();
    }

    private static void addWord(List<String> words, String word) {
        if (word.trim().length() > 0) {
            words.add(word);
        }
    }
}
