/* Stand-in for an in-app billing purchase: nothing of it is read. */
package com.galvira.vending.utils;

public class Purchase {
}
