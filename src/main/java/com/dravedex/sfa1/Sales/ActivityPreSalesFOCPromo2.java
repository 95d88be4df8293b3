/*
 * Shows one free-of-charge promotion. onCreate reads the promotion id, the total FOC quantity, the
 * UOM id and the group, variant and product id lists from the intent extras. It then fills the
 * header from the promotion row and fills the list from the product UOMs that match those ids.
 * allItems holds the loaded rows, and filteredItems, the list the adapter was built on, holds what
 * is shown; refreshList and filterItems both refill filteredItems in place and notify the adapter,
 * so the adapter must exist before either runs. Tapping a product opens a numeric quantity prompt,
 * and back, the toolbar home button and the previous button all go through listener classes that
 * receive this activity.
 */
package com.dravedex.sfa1.Sales;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sales.SalesOrderState;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's click callback, so FocProductAdapter reports taps on a product through
 * onFocItemSelected.
 */
public class ActivityPreSalesFOCPromo2 extends AppCompatActivity implements FocProductAdapter.FocItemClickCallback {

	final static String TAG = ActivityPreSalesFOCPromo2.class.getSimpleName();

	PromotionEngine promoRepository;
	/**
	 * quantity is the total FOC shown in the header, and uomId filters the product UOM query in
	 * loadItems; all four are set from the extras and stay 0 when there are none.
	 */
	int quantity, uomId, promoId, promoIncVid;
	DatabaseHelper dbHelper;
	AmountFormatter helper;

	private TextView promotionNameView, descriptionView, totalFocView;
	TextView selectedQuantityView;
	private RecyclerView recyclerView;
	private Button previousButton, confirmButton;

	// FOC products adapter
	FocProductAdapter adapter;

	/**
	 * allItems keeps every loaded row for filtering; filteredItems is the instance handed to the
	 * adapter, so the shown code only clears and refills it and never reassigns it.
	 */
	List<ProductFocItem> allItems = new ArrayList<>();
	List<ProductFocItem> filteredItems = new ArrayList<>();
	ArrayList<Integer> groupIds = new ArrayList<>();
	ArrayList<Integer> variantIds = new ArrayList<>();
	ArrayList<Integer> productIds = new ArrayList<>();

	/**
	 * isEnding only picks the title and message; both variants use PromoExitDialogListener for
	 * yes, and no just closes the dialog. setCancelable(false) stops back presses and outside taps
	 * from dismissing it.
	 */
	final void showEndOrExitDialog(boolean isEnding) {
		String title, message;

		if (isEnding) {
			title = getString(R.string.confirm_endpromotion);
			message = getString(R.string.confirm_endpromotion_warning);
		} else {
			title = getString(R.string.exit_promotion);
			message = getString(R.string.exit_promotion_warning);
		}

		new AlertDialog.Builder(this).setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.yes, new PromoExitDialogListener(this))
				.setNegativeButton(R.string.no, null).show();
	}

	/**
	 * Matches a case-insensitive substring against the name or the code, so "soa" keeps a row
	 * named "Bath Soap". An empty string restores every row, and a null argument throws on
	 * isEmpty.
	 */
	final void filterItems(String barcode) {
		filteredItems.clear();
		if (barcode.isEmpty()) {
			filteredItems.addAll(allItems);
		} else {
			for (ProductFocItem item : allItems) {
				if (item.productName.toLowerCase().contains(barcode.toLowerCase()) || item.productCode.toLowerCase().contains(barcode.toLowerCase())) {
					filteredItems.add(item);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Name and description stay empty when no promotion row is found; the header also shows the
	 * total quantity from the extras and the FOC quantity already in shopbasket for promoId.
	 */
	private void loadPromotionInfo(int promotionId) {
		// Query database for promotion info
		Cursor cursor = dbHelper.getPromotion(promotionId);

		String promoName = "";
		String promoDescription = "";

		if (cursor.moveToFirst()) {
			promoName = cursor.getString(cursor.getColumnIndex("title"));
			promoDescription = cursor.getString(cursor.getColumnIndex("description"));
		}

		// Close the cursor
		if (!cursor.isClosed()) {
			cursor.close();
		}

		// Display the results
		promotionNameView.setText(promoName);
		descriptionView.setText(promoDescription);
		totalFocView.setText(String.valueOf(quantity));
		selectedQuantityView.setText(String.valueOf(dbHelper.getFocQuantityForPromotion(promoId, "shopbasket")));
	}

	/**
	 * Builds one ProductFocItem per row of the product UOM query, reading columns by name.
	 * productId holds the row's puomid, and focQuantity holds the shopbasket getBasketQty result
	 * for that puomid. An empty result gives an empty list.
	 */
	final List<ProductFocItem> loadItems() {
		int puomId, basketQty;
		String productName, barcode, uomName;
		Cursor cursor;
		ProductFocItem productItem;
		List<ProductFocItem> productList = new ArrayList<>();
		basketQty = 0;

		// Query the database to get the products of this promotion
		cursor = dbHelper.getProductUoms(uomId, groupIds, variantIds, productIds);

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				// Create a ProductFocItem
				productItem = new ProductFocItem();

				// Query database for productname, barcode
				// and UOM
				productName = cursor.getString(cursor.getColumnIndex("productname"));
				barcode = cursor.getString(cursor.getColumnIndex("barcode"));
				puomId = cursor.getInt(cursor.getColumnIndex("puomid"));
				uomName = cursor.getString(cursor.getColumnIndex("uomname"));

				// Get basket quantity
				basketQty = dbHelper.getBasketQty("shopbasket", SalesOrderState.getInstance().getWarehouseId(),
						SalesOrderState.getInstance().getDistanceLimit(), puomId, 1);

				// Assign values to productItem
				productItem.productName = productName;
				productItem.productCode = barcode;
				productItem.productId = puomId;
				productItem.uom = uomName;
				productItem.focQuantity = basketQty;

				// Add the productItem to the product list
				productList.add(productItem);

				// Move to the next record
				cursor.moveToNext();
			}
		}

		if (!cursor.isClosed()) {
			cursor.close();
		}
		return productList;
	}

	/**
	 * Both lists are cleared first so a reload does not duplicate rows; any active filter is
	 * dropped and every row shows again.
	 */
	private void refreshList() {
		allItems.clear();
		filteredItems.clear();

		// Change data
		allItems.addAll(loadItems());
		filteredItems.addAll(allItems);

		adapter.notifyDataSetChanged();
	}

	/**
	 * TYPE_CLASS_NUMBER limits the field to digits. FocQtyConfirmListener receives the EditText
	 * itself together with productId and uomId, and exit goes to PromoEmptyDialogListener.
	 */
	@Override
	public void onFocItemSelected(final int productId, int uomId) {
		// Prompt the user for quantity to add
		final EditText editText = new EditText(this);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);

		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.foc))
				.setMessage(getString(R.string.enter_amount_quantity))
				.setView(editText)
				.setPositiveButton(getString(R.string.ok), new FocQtyConfirmListener(this, productId, editText, uomId))
				.setNegativeButton(getString(R.string.exit), new PromoEmptyDialogListener(this)).show();
	}

	@Override
	public void onBackPressed() {
		// Back does not finish the activity directly; it goes through the exit confirmation
		// dialog.
		showEndOrExitDialog(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_foc_promo);

		Toolbar toolbar = findViewById(R.id.focpromo_toolbar);
		setSupportActionBar(toolbar);
		setTitle(R.string.title_promotion);

		// Instantiate helper classes
		dbHelper = new DatabaseHelper(this);
		helper = new AmountFormatter(this);

		// Any exception during setup is logged at debug level and swallowed, so the activity stays
		// open with whatever was set up before it.
		try {

			// Get the parsed extras
			Bundle extras = getIntent().getExtras();

			if (extras != null) {
				promoIncVid = extras.getInt("promoincvid");
				promoId = extras.getInt("promoid");
				quantity = extras.getInt("quantity");
				uomId = extras.getInt("uomid");

				// Create the promotion object
				promoRepository = new PromotionEngine(this, "shopbasket");

				extras.putIntegerArrayList("groupid", groupIds);
				extras.putIntegerArrayList("variantid", variantIds);
				extras.putIntegerArrayList("productid", productIds);

				// The fields are replaced by the lists stored under the AL-prefixed keys;
				// Bundle.getIntegerArrayList returns null when a key is absent.
				groupIds = extras.getIntegerArrayList("ALGroupID");
				variantIds = extras.getIntegerArrayList("ALVariantID");
				productIds = extras.getIntegerArrayList("ALProductID");
			}

			// Initialize ui elements
			promotionNameView = findViewById(R.id.text_promotion_name);
			descriptionView = findViewById(R.id.text_promotion_description);
			totalFocView = findViewById(R.id.value_total_foc);
			selectedQuantityView = findViewById(R.id.value_selected_quantity);
			previousButton = findViewById(R.id.button_previous);
			confirmButton = findViewById(R.id.button_confirm);
			recyclerView = findViewById(R.id.recycler_foc_promo);

			// Setup recycler view
			recyclerView.setLayoutManager(new LinearLayoutManager(this));

			DividerItemDecoration itemSeparator = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);

			recyclerView.addItemDecoration(itemSeparator);
			recyclerView.setFocusable(false);

			// The adapter keeps the filteredItems reference and this activity as its callback. It
			// must be created before loadPromotionInfo and refreshList, because refreshList
			// notifies it.
			adapter = new FocProductAdapter(this, filteredItems, this);

			recyclerView.setAdapter(adapter);

			// Display information
			loadPromotionInfo(promoId);
			refreshList();

			// Setup button listeners
			previousButton.setOnClickListener(new PromoBackClickListener(this));
			confirmButton.setOnClickListener(new PromoSubmitClickListener(this));

		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate menu resource file
		getMenuInflater().inflate(R.menu.options_foc_promo, menu);

		MenuItem searchItem = menu.findItem(R.id.actionbar_search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

		// The search item is inflated but hidden; the collapse listener is still attached to it.
		searchItem.setVisible(false);

		MenuItemCompat.setOnActionExpandListener(searchItem, new SearchCollapseListener(this));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Take action based on the item selected
		switch (menuItem.getItemId()) {

			// Go back to the parent activity
			case android.R.id.home:
				// Home shows the exit dialog and still falls through to the superclass handler.
				showEndOrExitDialog(false);
				break;
		}

		return super.onOptionsItemSelected(menuItem);
	}
}
