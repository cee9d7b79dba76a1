/* Stand-in for the in-app billing inventory: nothing is owned unless a test's own call puts its SKU into OWNED. */
package com.galvira.vending.utils;

import java.util.HashSet;
import java.util.Set;

public class Inventory {
    public static final Set<String> OWNED = new HashSet<>();

    public Purchase getPurchase(String sku) {
        return OWNED.contains(sku) ? new Purchase() : null;
    }
}
