/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dravedex.sales;

class EmptyHolder {}
