package xyz.prinelia.hyteleportersx.util;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pure rules for validating, sanitizing, and de-duplicating warp / teleporter
 * display names. No Hytale or service dependencies.
 *
 * <p>Hard rejections:</p>
 * <ul>
 *   <li>ASCII control characters {@code 0x00–0x1F} and {@code 0x7F}</li>
 *   <li>Double quotes and backslashes, which would require escaping in JSON</li>
 *   <li>Names longer than {@link #MAX_LENGTH}</li>
 *   <li>Names that consist only of whitespace</li>
 * </ul>
 *
 * <p>Soft normalization ({@link #sanitize}) only removes control characters and
 * JSON-unsafe punctuation and truncates to {@link #MAX_LENGTH}; it never changes
 * alphabetic case, diacritics, or spaces inside the name.</p>
 */
public final class WarpNamePolicy {

    public static final int MAX_LENGTH = 64;

    private static final Pattern CONTROL_CHARS = Pattern.compile("[\\x00-\\x1F\\x7F]");
    /**
     * Captures a lazily matched base, optional whitespace, then a parenthesized run of one to nine
     * digits at the end, so the counter fits an int. For example, "Spawn (3)" and "Spawn(3)" both
     * give base "Spawn" and counter "3".
     */
    private static final Pattern COUNTER_SUFFIX = Pattern.compile("^(.+?)\\s*\\((\\d{1,9})\\)$");

    private WarpNamePolicy() {}

    /**
     * On failure, message holds human-readable text and reason holds a short code: whitespace,
     * length, json-unsafe or control. Both are null on success.
     */
    public static final class ValidationResult {
        private final boolean ok;
        private final String message;
        private final String reason;

        private ValidationResult(boolean ok, String message, String reason) {
            this.ok = ok;
            this.message = message;
            this.reason = reason;
        }

        public boolean isOk() { return ok; }
        public String message() { return message; }
        public String reason() { return reason; }

        public static ValidationResult ok() {
            return new ValidationResult(true, null, null);
        }

        public static ValidationResult fail(String message, String reason) {
            return new ValidationResult(false, message, reason);
        }
    }

    /**
     * Strict validation. Returns OK for empty or null input (callers that need
     * a non-empty name should check that separately).
     */
    public static ValidationResult validate(String candidate) {
        // Check order decides which reason is reported. A name like "\t" trims to empty, so it
        // fails as whitespace rather than control. Length is counted in UTF-16 chars.
        if (candidate == null || candidate.isEmpty()) {
            return ValidationResult.ok();
        }
        if (candidate.trim().isEmpty()) {
            return ValidationResult.fail(
                    "Name cannot be only whitespace", "whitespace");
        }
        if (candidate.length() > MAX_LENGTH) {
            return ValidationResult.fail(
                    "Name is too long (max " + MAX_LENGTH + ")", "length");
        }
        if (candidate.indexOf('"') >= 0 || candidate.indexOf('\\') >= 0) {
            return ValidationResult.fail(
                    "Name contains unsupported characters", "json-unsafe");
        }
        if (CONTROL_CHARS.matcher(candidate).find()) {
            return ValidationResult.fail(
                    "Name contains control characters", "control");
        }
        return ValidationResult.ok();
    }

    /**
     * Soft-strip control characters and JSON-unsafe quote/backslash chars.
     * Idempotent. Never throws on null. Returns empty string for null input.
     */
    public static String sanitize(String candidate) {
        // Truncation runs after stripping, so removed characters do not count toward the 64 limit.
        // Whitespace-only results are not rejected; for example, "\"\"" becomes "".
        if (candidate == null || candidate.isEmpty()) return "";
        String stripped = CONTROL_CHARS.matcher(candidate).replaceAll("");
        stripped = stripped.replace("\"", "").replace("\\", "");
        if (stripped.length() > MAX_LENGTH) {
            stripped = stripped.substring(0, MAX_LENGTH);
        }
        return stripped;
    }

    /**
     * Case-insensitive duplicate check.
     */
    public static boolean isDuplicate(String candidate, Collection<String> existing) {
        // Null entries in existing are ignored, and a null or empty candidate is never a
        // duplicate.
        if (candidate == null || candidate.isEmpty() || existing == null) return false;
        String needle = candidate.toLowerCase();
        for (String s : existing) {
            if (s != null && s.toLowerCase().equals(needle)) return true;
        }
        return false;
    }

    /**
     * Returns a non-colliding name. If {@code candidate} is already unique,
     * returns it unchanged. Otherwise appends {@code " (N)"} where {@code N} is
     * one more than the highest counter found on an existing name with the same
     * base (at least 1), so an existing {@code "Name (3)"} makes the next
     * duplicate {@code "Name (4)"}. The base is trimmed to keep the result within
     * {@link #MAX_LENGTH}.
     */
    public static String uniqueName(String candidate, Collection<String> existing) {
        if (candidate == null || candidate.isEmpty() || existing == null || existing.isEmpty()) {
            return candidate;
        }

        String base = candidate;
        String baseLower = candidate.toLowerCase();
        Matcher suffix = COUNTER_SUFFIX.matcher(candidate);
        // The candidate's own counter is dropped. Given existing {"Name", "Name (2)"}, the candidate
        // "Name (2)" returns "Name (3)".
        if (suffix.matches()) {
            base = suffix.group(1).trim();
            baseLower = base.toLowerCase();
        }

        int maxCounter = 0;
        for (String s : existing) {
            if (s == null) continue;
            String lower = s.toLowerCase();
            if (lower.equals(baseLower)) {
                continue;
            }
            Matcher m = COUNTER_SUFFIX.matcher(s);
            if (m.matches() && m.group(1).trim().toLowerCase().equals(baseLower)) {
                maxCounter = Math.max(maxCounter, Integer.parseInt(m.group(2)));
            }
        }

        if (!isDuplicate(candidate, existing)) return candidate;

        int n = maxCounter + 1;
        String suffixText = " (" + n + ")";
        String trimmed = base;
        // Only the base is cut, so the suffix always survives. A " (12)" suffix is 5 chars, so the
        // base is cut to 59 chars and the result is 64.
        if (base.length() + suffixText.length() > MAX_LENGTH) {
            trimmed = base.substring(0, Math.max(0, MAX_LENGTH - suffixText.length()));
        }
        return trimmed + suffixText;
    }
}
