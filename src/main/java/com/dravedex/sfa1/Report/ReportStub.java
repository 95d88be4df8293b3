/*
 * Empty package-private class with no fields or methods.
 */
package com.dravedex.sfa1.Report;

class ReportStub {}
