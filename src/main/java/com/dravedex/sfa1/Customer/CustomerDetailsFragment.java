/*
 * Shows one customer's stored details as caption and value rows. onCreate opens the database.
 * onCreateView reads the "CustomerID" argument and hands the inflated view to populateDetails,
 * which runs one joined query and writes each value into a tvDescriptionRow view and each caption
 * into a tvNameRow view. A customer id of 0, the default when no argument is given, skips the
 * query, so only the captions are filled in.
 */
package com.dravedex.sfa1.Customer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;

public class CustomerDetailsFragment extends Fragment {

    /**
     * Set from the "CustomerID" argument in onCreateView; 0 means no customer was given, and
     * populateDetails then skips the query.
     */
    private int customerId = 0;
    /**
     * Opened in onCreate and only read in populateDetails; this class does not close it.
     */
    private SQLiteDatabase database;

    /**
     * Value rows are written only when a matching row is found, but the captions at the end are
     * set in every case. With id 0 or no match, the value views keep whatever text the layout
     * gives them.
     */
    private void populateDetails(View view) {

        if (customerId != 0) {
            // The three left joins to channel keep a customer whose channel1, channel2 or
            // channel3 has no channel row, and that channel name is then NULL. IFNULL turns a NULL
            // taxstatus or block into 0, so the integer parses below get a number.
            String query = " SELECT C.refno, C.code, C.name, C.address1, C.address2, C.address3, " +
                    " C.poscode, C.statename, C.areaname, C.districtname, C.subdistrictname, C.keyacctname, " +
                    " C1.lname, C2.lname, C3.lname, C.pricegroupname, C.paytype, C.creditterm, C.currcredit, C.creditlmt, " +
                    " IFNULL(C.taxstatus,0) AS taxstatus, C.taxno, C.taxexemptno, IFNULL(C.block,0) AS block, C.discount " +
                    " FROM customer C " +
                    " LEFT JOIN channel C1 ON C1.channelid=C.channel1 " +
                    " LEFT JOIN channel C2 ON C2.channelid=C.channel2 " +
                    " LEFT JOIN channel C3 ON C3.channelid=C.channel3 " +
                    " WHERE customerid = " + customerId;

            Cursor cursor = database.rawQuery(query, null);
            // Only the first row is read, so a customerid that matched several rows would show
            // just one of them.
            if (cursor.moveToFirst()) {
                String refNo = cursor.getString(0);
                String code = cursor.getString(1);
                String name = cursor.getString(2);
                // Java string concatenation turns a NULL address line into the word null, so the
                // three parts are always joined by single spaces.
                String address = cursor.getString(3) + " " + cursor.getString(4) + " " + cursor.getString(5);
                String postcode = cursor.getString(6);
                String state = cursor.getString(7);
                String area = cursor.getString(8);
                String district = cursor.getString(9);
                // A SQL NULL, or the text "null" after trimming, is shown as "-".
                if(district == null || district.trim().equals("null")) { district = "-"; }
                String subdistrict = cursor.getString(10);
                if(subdistrict == null || subdistrict.trim().equals("null")) { subdistrict = "-"; }
                String keyAccount = cursor.getString(11);
                // Any channel whose left join found no row comes back as null and appears as the
                // word null between the " - " separators.
                String channels = cursor.getString(12) + " - " + cursor.getString(13) + " - " + cursor.getString(14);
                String priceGroup = cursor.getString(15);
                String paymentType = cursor.getString(16);
                String creditTerm = cursor.getString(17);
                // Shown as current credit over limit; for example, currcredit 250 and creditlmt
                // 1000 give "250 / 1000".
                String credit = cursor.getString(18) + " / " + cursor.getString(19);
                String isTaxable = cursor.getString(20);
                String taxNo = cursor.getString(21);
                String taxExemptNo = cursor.getString(22);
                String isBlocked = cursor.getString(23);
                String discount = cursor.getString(24);

                // Payment defaults to cash and taxable and blocked default to no; the checks below
                // change them only for the codes they test.
                String sYes = getString(R.string.yes);
                String sNo = getString(R.string.no);
                String sPaymentType = getString(R.string.cash);
                String sTaxable = sNo;
                String sIsBlocked = sNo;
                // Row 16 first gets the tax exemption number, and it is replaced by taxNo only
                // when the customer is taxable, so one view shows whichever number applies.
                TextView tvTaxNo = (TextView)view.findViewById(R.id.tvDescriptionRow16);
                tvTaxNo.setText(taxExemptNo);
                // Because of the IFNULL in the query, a NULL block value arrives as "0" and shows
                // as not blocked.
                if(Integer.valueOf(isBlocked) == 1) {
                    sIsBlocked = sYes;
                }

                if(Integer.valueOf(isTaxable) == 1){
                    sTaxable = sYes;
                    tvTaxNo.setText(taxNo);
                }

                // Payment type 2 shows cheque; any other number keeps the cash text.
                if(Integer.valueOf(paymentType) == 2){
                    sPaymentType = getString(R.string.cheque);
                }

                // A credit limit stored as "0" shows the unlimited text in place of the
                // current/limit pair.
                if(cursor.getString(19).equals("0")) {
                    ((TextView)view.findViewById(R.id.tvDescriptionRow14)).setText(getString(R.string.unlimited));
                } else {
                    ((TextView)view.findViewById(R.id.tvDescriptionRow14)).setText(credit);
                }

                // Catches case variants such as "NULL" that the trimmed, case-sensitive test above
                // lets through; these get " - " with surrounding spaces rather than "-".
                if(district.equalsIgnoreCase("null")) {
                    district = " - ";
                }

                if(subdistrict.equalsIgnoreCase("null")) {
                    subdistrict = " - ";
                }

                ((TextView)view.findViewById(R.id.tvDescriptionRow1)).setText(name);
                ((TextView)view.findViewById(R.id.tvDescriptionRow2)).setText(refNo);
                ((TextView)view.findViewById(R.id.tvDescriptionRow3)).setText(code);
                ((TextView)view.findViewById(R.id.tvDescriptionRow4)).setText(address);
                ((TextView)view.findViewById(R.id.tvDescriptionRow5)).setText(channels);
                ((TextView)view.findViewById(R.id.tvDescriptionRow6)).setText(postcode);
                ((TextView)view.findViewById(R.id.tvDescriptionRow7)).setText(state);
                ((TextView)view.findViewById(R.id.tvDescriptionRow8)).setText(area);
                ((TextView)view.findViewById(R.id.tvDescriptionRow9)).setText(district);
                ((TextView)view.findViewById(R.id.tvDescriptionRow10)).setText(subdistrict);
                ((TextView)view.findViewById(R.id.tvDescriptionRow11)).setText(keyAccount);
                ((TextView)view.findViewById(R.id.tvDescriptionRow12)).setText(sPaymentType);
                ((TextView)view.findViewById(R.id.tvDescriptionRow13)).setText(creditTerm);
                ((TextView)view.findViewById(R.id.tvDescriptionRow15)).setText(sTaxable);
                ((TextView)view.findViewById(R.id.tvDescriptionRow17)).setText(sIsBlocked);
                ((TextView)view.findViewById(R.id.tvDescriptionRow18)).setText(discount);

            }

            // The cursor is closed whether or not a row was found.
            if(!cursor.isClosed())
                cursor.close();
        }

        ((TextView)view.findViewById(R.id.tvNameRow1)).setText(getString(R.string.title_shortname));
        ((TextView)view.findViewById(R.id.tvNameRow2)).setText(getString(R.string.title_refno));
        ((TextView)view.findViewById(R.id.tvNameRow3)).setText(getString(R.string.title_code));
        ((TextView)view.findViewById(R.id.tvNameRow4)).setText(getString(R.string.title_address));
        ((TextView)view.findViewById(R.id.tvNameRow5)).setText(getString(R.string.title_channels));
        ((TextView)view.findViewById(R.id.tvNameRow6)).setText(getString(R.string.title_postcode));
        ((TextView)view.findViewById(R.id.tvNameRow7)).setText(getString(R.string.title_state));
        ((TextView)view.findViewById(R.id.tvNameRow8)).setText(getString(R.string.title_area));
        ((TextView)view.findViewById(R.id.tvNameRow9)).setText(getString(R.string.title_district));
        ((TextView)view.findViewById(R.id.tvNameRow10)).setText(getString(R.string.title_subdistrict));
        ((TextView)view.findViewById(R.id.tvNameRow11)).setText(getString(R.string.title_keyaccount));
        ((TextView)view.findViewById(R.id.tvNameRow12)).setText(getString(R.string.title_paymenttype));
        ((TextView)view.findViewById(R.id.tvNameRow13)).setText(getString(R.string.credit_term));
        ((TextView)view.findViewById(R.id.tvNameRow14)).setText(getString(R.string.credit));
        ((TextView)view.findViewById(R.id.tvNameRow15)).setText(getString(R.string.title_taxable));
        ((TextView)view.findViewById(R.id.tvNameRow16)).setText(getString(R.string.title_taxno));
        ((TextView)view.findViewById(R.id.tvNameRow17)).setText(getString(R.string.title_blocked));
        ((TextView)view.findViewById(R.id.tvNameRow18)).setText(getString(R.string.title_discount));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // The layout is inflated without attaching it; the fragment framework adds the returned
       // view to container.
       View rootView  = inflater.inflate(R.layout.fragment_customerdetails, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The argument must be read before populateDetails, because the query is built from
            // customerId.
            customerId = bundle.getInt("CustomerID");
        }

        // populateDetails reads database, which onCreate opens, so onCreate must have run before this.
        populateDetails(rootView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each onCreate builds a new DatabaseHelper and keeps only the opened connection in
        // database for this fragment instance.
        Context context = getContext();
        DatabaseHelper helper = new DatabaseHelper(context);
        database = helper.openDatabase(context);

        super.onCreate(savedInstanceState);
    };

}
