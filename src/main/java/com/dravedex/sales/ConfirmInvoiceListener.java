/*
 * Validates and saves a pre-sales invoice when the user confirms the dialog. The checks run in a
 * fixed order: amount above zero, then discount not above subtotal, then the credit check. The
 * first one that fails sets the message and skips the rest. When all pass, the order is written
 * through the invoice's dbHelper, the editing controls are locked, customer credit is updated and
 * the unsynced-orders flag is set. The Print button then replaces Confirm. Every failure,
 * including one thrown by the save, ends in a single short toast at the end.
 */
package com.dravedex.sales;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.dravedex.sfa1.Common.AppSettingsChecker;

/**
 * Holds the invoice's form values as strings captured when the dialog was built, along with the
 * widgets it locks after a successful save.
 */
class ConfirmInvoiceListener implements DialogInterface.OnClickListener {
    final ActivityPreSalesInvoice invoice;
    final String amountText;
    final String discountText;
    final String subtotalText;
    final String customerId;
    final String salesmanId;
    final String priceListId;
    final String remarks;
    final String referenceNo;
    final String deliveryDate;
    final String orderNo;
    final String shipCode;
    final String note;
    final String terms;

    final android.widget.EditText amountEdit;
    final android.widget.EditText discountEdit;
    final android.widget.ImageButton leftButton;
    final android.widget.ImageButton rightButton;

    ConfirmInvoiceListener(ActivityPreSalesInvoice invoice, String amountText,
                           String discountText, String subtotalText, String customerId,
                           String salesmanId, String priceListId, String remarks,
                           String referenceNo, String deliveryDate, String orderNo,
                           String shipCode, String note, String terms,
                           android.widget.EditText amountEdit, android.widget.EditText discountEdit,
                           android.widget.ImageButton leftButton, android.widget.ImageButton rightButton) {
        this.invoice = invoice;
        this.amountText = amountText;
        this.discountText = discountText;
        this.subtotalText = subtotalText;
        this.customerId = customerId;
        this.salesmanId = salesmanId;
        this.priceListId = priceListId;
        this.remarks = remarks;
        this.referenceNo = referenceNo;
        this.deliveryDate = deliveryDate;
        this.orderNo = orderNo;
        this.shipCode = shipCode;
        this.note = note;
        this.terms = terms;

        this.amountEdit = amountEdit;
        this.discountEdit = discountEdit;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
    }

    public void onClick(DialogInterface dlg, int swhichButton) {

        // error and isErr carry the first failure down to the single toast at the end, so later
        // checks are skipped once one fails.
        String error = "";
        Boolean isErr = false;

        //check amount > 0
        if (Double.parseDouble(amountText) <= 0) {
            // amountText is parsed with Double.parseDouble rather than numberFormatter, so an
            // amount of "0" or "-5" stops here with the zero-amount message.
            error = invoice.getString(R.string.err_amountzero);
            isErr = true;
        }

        //check discount <= subtotal
        if (!isErr) {
            // Both values go through numberFormatter, so with a discount of 150 and a subtotal of
            // 120 the discount-over-subtotal message is chosen and the credit check is skipped.
            if (invoice.numberFormatter.parseDouble(discountText) > invoice.numberFormatter.parseDouble(subtotalText)) {

                error = invoice.getString(R.string.err_discount_subtotal);
                isErr = true;

            } else {
                //check credit limit
                if (!invoice.dbHelper.exceedsCreditLimit(SalesOrderState.getInstance().getDistanceLimit(), amountText)) {

                    // addressId stays null when the placeholder item is selected. Otherwise the
                    // spinner position indexes shippingAddressIds, so that array must line up with
                    // the spinner's items.
                    Spinner spinner1 = (Spinner) invoice.findViewById(R.id.spinnerShippingAddress);
                    String addressId = null;
                    if (!spinner1.getSelectedItem().equals(invoice.getString(R.string.spinner_please_select))
                            && spinner1.getSelectedItem() != null) {
                        addressId = invoice.shippingAddressIds[spinner1.getSelectedItemPosition()];
                    }

                    // These three stay null, and are saved as null, unless the App021 setting is
                    // enabled.
                    String taxCode = null;
                    String deliveryTypeId = null;
                    String paymentModeId = null;

                    if (AppSettingsChecker.isApp021Enabled(invoice.getApplicationContext())) {
                        //tax code
                        Spinner spinner2 = (Spinner) invoice.findViewById(R.id.spinnerTax);
                        String strTax = spinner2.getSelectedItem().toString();

                        // A VAT selection maps to tax code "1" and non-VAT to "2". Any other
                        // spinner text leaves taxCode null.
                        if (strTax.equals(invoice.getString(R.string.tax_vat))) {
                            taxCode = "1";
                        } else if (strTax.equals(invoice.getString(R.string.tax_nonvat))) {
                            taxCode = "2";
                        }

                        //payment mode
                        Spinner spinner3 = (Spinner) invoice.findViewById(R.id.spinnerPaymentMode);
                        int spinner3Position = spinner3.getSelectedItemPosition();
                        // paymentModeIds and deliveryTypeIds are read by spinner position, so each
                        // list must have the same order as its spinner.
                        paymentModeId = invoice.paymentModeIds.get(spinner3Position);

                        //delivery type
                        Spinner spinner4 = (Spinner) invoice.findViewById(R.id.spinnerDeliveryType);
                        int spinner4Position = spinner4.getSelectedItemPosition();
                        deliveryTypeId = invoice.deliveryTypeIds.get(spinner4Position);
                    }

                    try {

                        // The save receives the subtotal, discount and amount as the strings
                        // captured earlier, a fixed "0.00" before the amount, and six empty
                        // strings after terms.
                        invoice.dbHelper.saveNewSalesOrder(customerId, SalesOrderState.getInstance().getWarehouseId(),
                                salesmanId, SalesOrderState.getInstance().getDistanceLimit(), addressId,
                                invoice.customerDiscount, invoice.dbHelper.getTaxRate(),
                                UserSession.current().getUserId(), subtotalText, priceListId,
                                discountText, remarks, referenceNo, deliveryDate, taxCode,
                                deliveryTypeId, paymentModeId, "0.00", amountText, orderNo, shipCode,
                                note, terms, "", "", "", "", "", "");

                        // The controls are locked only after saveNewSalesOrder returns, so an
                        // exception in the save leaves them editable.
                        amountEdit.setEnabled(false);
                        discountEdit.setEnabled(false);
                        leftButton.setEnabled(false);
                        rightButton.setEnabled(false);

                        // Credit is added only when the value from getDistanceLimit() has a credit
                        // limit. amountText is parsed again here with Double.parseDouble.
                        if (invoice.dbHelper.hasCreditLimit(SalesOrderState.getInstance().getDistanceLimit())) {
                            invoice.dbHelper.addCustomerCredit(SalesOrderState.getInstance().getDistanceLimit(), Double.parseDouble(amountText));
                        }

                        //to synchronise transactions
                        SalesOrderState.getInstance().syncEnabled = true;
                        // Mode 0 is Context.MODE_PRIVATE. apply() writes the unsynced flag
                        // asynchronously, so the call does not block the click.
                        SharedPreferences syncPreferences = invoice.getSharedPreferences(invoice.getString(R.string.preference_synchronize), 0);
                        SharedPreferences.Editor syncEditor = syncPreferences.edit();
                        syncEditor.putBoolean(invoice.getString(R.string.pref_salesorders_unsync_key), true).apply();

                        Button btnPrint = (Button) invoice.findViewById(R.id.btnPrint);
                        Button btnConfirm = (Button) invoice.findViewById(R.id.btnConfirm);

                        // Showing Print and hiding Confirm means this order cannot be confirmed a
                        // second time from the same button.
                        btnPrint.setVisibility(View.VISIBLE);
                        btnConfirm.setVisibility(View.GONE);

                        invoice.fromVisit = true;

                    } catch (Exception e) {
                        // A failed save is logged and shown in a toast, and the controls stay
                        // enabled when the save itself threw.
                        Log.d(invoice.logTag, String.valueOf(e));
                        error = e.toString();
                        isErr = true;
                    }

                } else {

                    // Reached when exceedsCreditLimit returns true. No save happens and the
                    // over-credit message is shown.
                    error = invoice.getResources().getString(R.string.msg_customerovercredit);
                    isErr = true;
                }
            }
        }

        if (isErr) {
            Toast.makeText(invoice.getApplicationContext(), error, Toast.LENGTH_SHORT).show();
        }
    }

}
