package com.dravedex.sfa1.amount

/**
 * One amount in one currency as MultiCurrencyHelper works it out: the (rounded) amount, the
 * rounding added to reach it, the currency symbol and the exchange rate used.
 */
class ChargeResult {
    var amount = 0.0
    var rounding = 0.0
    var symbol = ""
    var rate = 0.0
}
