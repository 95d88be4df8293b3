package com.dravedex.sfa1.Report

import io.reactivex.functions.Predicate

/**
 * Lets through the search texts that change the list: the empty text (which shows every product
 * again, and is the first one the search view sends) and any text with more than blanks.
 */
object SearchPredicate : Predicate<CharSequence> {
    override fun test(text: CharSequence): Boolean = text.isEmpty() || text.isNotBlank()
}
