package xyz.prinelia.hyteleportersx.util;

import javax.annotation.Nullable;

import xyz.prinelia.hyteleportersx.TeleporterService;
import xyz.prinelia.hyteleportersx.data.TeleporterRecord;

/**
 * Shared lookup helpers for teleporter record resolution. The strict-equality
 * pass runs across the whole list before any fuzzy pass.
 */
public final class TeleporterSearch {

    private TeleporterSearch() {}

    /**
     * Strict, case-insensitive lookup.
     *
     * <p>Order:</p>
     * <ol>
     *   <li>Warp-name case-insensitive equality</li>
     *   <li>Display-name case-insensitive equality</li>
     * </ol>
     */
    @Nullable
    public static TeleporterRecord findExact(TeleporterService service, String name) {
        return find(service, name, false);
    }

    /**
     * Flexible lookup that, after the strict rules, adds "contains" matching on
     * warp name, location key and display name, in that order.
     */
    @Nullable
    public static TeleporterRecord findFlexible(TeleporterService service, String name) {
        return find(service, name, true);
    }

    @Nullable
    private static TeleporterRecord find(TeleporterService service, String name, boolean flexible) {
        // The empty-string guard matters because "".contains matches every string, so without it
        // the fuzzy pass would always return the first record.
        if (service == null || name == null || name.isEmpty()) return null;
        String lower = name.toLowerCase();

        // Pass 1: exact equality, warp-name first, display-name fallback, across
        // every record. Equality wins even when a fuzzy match for the same
        // string exists further down the list.
        for (TeleporterRecord r : service.getAllTeleporters()) {
            // Records without a warp name are skipped in both warp passes. In every pass the first
            // record in getAllTeleporters order wins, so list order decides between ties.
            String warp = r.warpName();
            if (warp != null && warp.toLowerCase().equals(lower)) return r;
        }
        for (TeleporterRecord r : service.getAllTeleporters()) {
            if (r.displayName().equalsIgnoreCase(name)) return r;
        }

        // findExact ends here, so it never matches on location key or on substrings.
        if (!flexible) return null;

        // Pass 2: fuzzy contains, in a fixed category order.
        for (TeleporterRecord r : service.getAllTeleporters()) {
            String warp = r.warpName();
            if (warp != null && warp.toLowerCase().contains(lower)) return r;
        }
        for (TeleporterRecord r : service.getAllTeleporters()) {
            if (r.locationKey().toLowerCase().contains(lower)) return r;
        }
        for (TeleporterRecord r : service.getAllTeleporters()) {
            if (r.displayName().toLowerCase().contains(lower)) return r;
        }
        return null;
    }
}
