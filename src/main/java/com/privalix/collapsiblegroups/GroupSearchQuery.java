/*
 * Parses a search string into OR-ed clauses of required and excluded normalized tokens, then tests
 * text against them. parse splits on "|" into alternatives and tokenizes each one, with support
 * for quoted phrases. A leading "-" marks a token as excluded, and only clauses that end up with
 * at least one token are kept. matches requires every positive token and no negative token as
 * substrings within one clause; mayMatch is a looser check that splits positive tokens into words
 * and ignores negatives.
 */
package com.privalix.collapsiblegroups;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class GroupSearchQuery {
    /**
     * Matches either an optional "-" plus a quoted phrase running to the next quote or the end of
     * input, or a run of non-whitespace; for ore -"iron bar" gem this yields ore, -"iron bar" and
     * gem.
     */
    private static final Pattern TOKEN_PATTERN =
            Pattern.compile("(-?\\\".*?(?:\\\"|$)|\\S+)");
    private static final Pattern ALTERNATIVE_PATTERN = Pattern.compile("\\|");
    private static final Pattern NON_WORD_PATTERN = Pattern.compile("[^\\p{L}\\p{N}]+");
    private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");
    private static final String PREFIX_CHARACTERS = "@#$%^&";

    private final List<Clause> clauses;

    private GroupSearchQuery(List<Clause> clauses) {
        this.clauses = clauses;
    }

    static GroupSearchQuery parse(String value) {
        if (value == null || value.isBlank()) {
            return new GroupSearchQuery(List.of());
        }

        List<Clause> clauses = new ArrayList<>();
        // Splitting happens before tokenizing, so a "|" inside quotes still separates
        // alternatives; an empty alternative produces no clause.
        for (String alternative : ALTERNATIVE_PATTERN.split(value)) {
            List<String> positive = new ArrayList<>();
            List<String> negative = new ArrayList<>();
            Matcher tokenMatcher = TOKEN_PATTERN.matcher(alternative);
            while (tokenMatcher.find()) {
                String token = tokenMatcher.group(1);
                // A lone "-" is not treated as exclusion; it normalizes to an empty string and is
                // dropped.
                boolean excluded = token.startsWith("-") && token.length() > 1;
                if (excluded) {
                    token = token.substring(1);
                }

                token = token.replace("\"", "");
                // Drop leading prefix characters before normalizing.
                while (!token.isEmpty()
                        && PREFIX_CHARACTERS.indexOf(token.charAt(0)) >= 0) {
                    token = token.substring(1);
                }

                String normalized = normalize(token);
                if (!normalized.isBlank()) {
                    (excluded ? negative : positive).add(normalized);
                }
            }

            // A clause with only excluded tokens is kept, and it matches any text that lacks all
            // of them.
            if (!positive.isEmpty() || !negative.isEmpty()) {
                clauses.add(new Clause(Collections.unmodifiableList(positive),
                        Collections.unmodifiableList(negative)));
            }
        }
        return new GroupSearchQuery(Collections.unmodifiableList(clauses));
    }

    boolean isEmpty() {
        return clauses.isEmpty();
    }

    /**
     * For the same string, any clause that passes matches also passes here, because text
     * containing a token contains each of its words; a clause with only negative tokens always
     * passes.
     */
    boolean mayMatch(String content) {
        if (isEmpty()) {
            return false;
        }
        for (Clause clause : clauses) {
            boolean everyPositiveWordExists = true;
            for (String token : clause.positive()) {
                for (String word : WHITESPACE_PATTERN.split(token)) {
                    if (!content.contains(word)) {
                        everyPositiveWordExists = false;
                        break;
                    }
                }
                if (!everyPositiveWordExists) {
                    break;
                }
            }
            if (everyPositiveWordExists) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tokens are lowercased by normalize, so uppercase letters in searchText can never match them;
     * an empty query returns false.
     */
    boolean matches(String searchText) {
        for (Clause clause : clauses) {
            boolean matches = true;
            for (String token : clause.positive()) {
                if (!searchText.contains(token)) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                for (String token : clause.negative()) {
                    if (searchText.contains(token)) {
                        matches = false;
                        break;
                    }
                }
            }
            if (matches) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lowercases, turns each run of characters other than letters and digits into a space,
     * collapses whitespace and trims, so "Iron_Ingot!!" becomes "iron ingot" and null becomes "".
     */
    static String normalize(String value) {
        if (value == null) {
            return "";
        }
        String normalized = value.toLowerCase(Locale.ROOT);
        normalized = NON_WORD_PATTERN.matcher(normalized).replaceAll(" ");
        return WHITESPACE_PATTERN.matcher(normalized).replaceAll(" ").trim();
    }

    private record Clause(List<String> positive, List<String> negative) {
    }
}
