package com.mivetix.colonyworks.stockkeeper.util;

/**
 * Stable log line prefixes for accounting/diagnostic output, so related lines can be found by
 * searching for a constant string. These tags are server-side log scoping only.
 */
public final class LogTags {
    /**
     * Each tag is a literal search string. Renaming one stops searches from matching log lines
     * already written with the old prefix.
     */
    public static final String   DELIVERY             = "[Delivery]";
    public static final String   ORDERING             = "[Ordering]";
    public static final String   INVENTORY            = "[Inventory]";
    public static final String   DISPATCH             = "[Dispatch]";
    public static final String   FULFILLMENT          = "[Fulfillment]";
    public static final String   RESTOCK              = "[Restock]";
    public static final String   MIGRATION            = "[Migration]";
    public static final String   LEDGER               = "[Ledger]";

    private LogTags() {}
}
