/*
 * Declares an empty package-private class with no members.
 */
package com.dravedex.sfa1.Product;

class ProductPlaceholder {
}
