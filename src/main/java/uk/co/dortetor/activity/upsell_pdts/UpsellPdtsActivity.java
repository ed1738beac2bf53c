/*
 * Lets the user add upsell products to the basket before the basket screen opens. onCreate unpacks
 * the "bundle" extra into the fields, lists the products and sends each tap to ProductPicker.pick,
 * which reports the finished sale rows through addToBasket. The basket list is the shared state:
 * addToBasket grows it, and the continue label, the empty check and the outgoing bundle all read
 * it. Leaving by continue or back builds a bundle from what was received plus the current lists,
 * starts the next screen and finishes this one.
 */
package uk.co.dortetor.activity.upsell_pdts;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import uk.co.dortetor.activity.BasketActivity;
import uk.co.dortetor.activity.menu.MenuActivity;
import uk.co.dortetor.activity.menu.MenuCategoryActivity;
import uk.co.dortetor.activity.menu.ProductPicker;
import uk.co.dortetor.adapter.ProductsAdapter;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.Product;
import uk.co.dortetor.model.ProductCategory;
import uk.co.dortetor.model.Sale;

/**
 * Offers the upsell products on the way to the basket. A tapped product is ordered as on the
 * menu (measure, options, quantity) and added to the basket; the continue button opens the basket
 * with move_back_screen "UpsellActivity". Back returns to the menu the user came from.
 */
public class UpsellPdtsActivity extends AppCompatActivity {

    /**
     * Replaced by the received basket when one is passed in. Its size sets the continue label and
     * blocks moveToBasket while it is 0.
     */
    private ArrayList<Sale> basket = new ArrayList<>();
    private ArrayList<ProductCategory> categories = new ArrayList<>();
    private ArrayList<Product> upsellProducts = new ArrayList<>();
    /**
     * Kept so that prepareBundleData passes on every key that came in, such as categoryid and
     * subCategory. It stays empty when there is no extra, so navigateBack then reads categoryid as
     * -2.
     */
    private Bundle received = new Bundle();
    /**
     * A percentage: 10 means 10% off. It is 0 when the bundle has no value.
     */
    private Double discountPercentage = 0.0;
    private Integer intPriceLevel = 1;
    private Button continueButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upsell_view);
        Toolbar toolbar = findViewById(R.id.upsell_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        setTitle(R.string.text_upsell_title);

        String upsellPdtName = "";
        String upsellPdtAltmode = "";
        // Each list key is optional. A missing or null list keeps the empty default, so the later
        // size() and get() calls never see null.
        if (getIntent().hasExtra("bundle")) {
            received = getIntent().getBundleExtra("bundle");
            if (received.getSerializable("basket") != null) {
                basket = (ArrayList<Sale>) received.getSerializable("basket");
            }
            if (received.getSerializable("categories") != null) {
                categories = (ArrayList<ProductCategory>) received.getSerializable("categories");
            }
            if (received.getSerializable("upsellPdts") != null) {
                upsellProducts = (ArrayList<Product>) received.getSerializable("upsellPdts");
            }
            discountPercentage = received.getDouble("discountPercentage", 0.0);
            intPriceLevel = received.getInt("pricelevel", 1);
            upsellPdtName = received.getString("upsellPdtName", "");
            upsellPdtAltmode = received.getString("upsellPdtAltmode", "");
        }

        TextView title = findViewById(R.id.upsell_title);
        title.setText(TextUtils.isEmpty(upsellPdtName) ? getString(R.string.text_upsell_heading) : upsellPdtName);

        ListView lvProducts = findViewById(R.id.upsell_products_list);
        lvProducts.setAdapter(new ProductsAdapter(this, null, this, upsellProducts, upsellPdtAltmode));
        // Built on the same list instance the adapter shows, so a clicked row's position indexes
        // the right product.
        final ProductPicker productPicker = new ProductPicker(this, intPriceLevel, upsellPdtAltmode, upsellProducts);
        lvProducts.setOnItemClickListener((parent, view, position, id) ->
                productPicker.pick(upsellProducts.get(position), this::addToBasket));

        // Must be assigned before showBasketCount runs here or from addToBasket.
        continueButton = findViewById(R.id.upsell_continue_button);
        continueButton.setOnClickListener(v -> moveToBasket());
        showBasketCount();
    }

    /**
     * The price shown for the product at this list position: at the price level less the
     * percentage discount, with the pound sign (e.g. "£3.15"), or "" when it has no price.
     */
    public String getDiscountedPriceForList(int position) {
        if (position < 0 || position >= upsellProducts.size()) {
            return "";
        }
        // A null price means the product has none at this price level.
        Integer price = ProductPicker.productPrice(upsellProducts.get(position), intPriceLevel);
        if (price == null) {
            return "";
        }
        // Example: a price of 350 with discountPercentage 10 gives 350 × 0.9 = 315.0, which
        // Math.round makes 315. A price of 333 at 15% gives 283.05, which rounds to 283.
        return ProductPicker.pounds((int) Math.round(price * (1D - discountPercentage / 100D)));
    }

    private void addToBasket(ArrayList<Sale> rows, String name) {
        // Rows are appended as given, so picking the same product twice leaves separate rows.
        basket.addAll(rows);
        showBasketCount();
        showMessage(getString(R.string.text_added_to_basket, name));
    }

    private void showBasketCount() {
        continueButton.setText(getString(R.string.text_upsell_continue, basket.size()));
    }

    private void showMessage(String message) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.upsell_view), message, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        snackbar.show();
    }

    /** The state received, with the basket as it now is. */
    private Bundle prepareBundleData() {
        // Copies received so the original is left unchanged. The puts below overwrite the incoming
        // keys with the current lists.
        Bundle bundle = new Bundle(received);
        bundle.putSerializable("basket", basket);
        bundle.putSerializable("categories", categories);
        bundle.putSerializable("upsellPdts", upsellProducts);
        // Ensures subCategory is a non-null string, so navigateBack always copies a string into
        // productName.
        if (!bundle.containsKey("subCategory") || bundle.getString("subCategory") == null) {
            bundle.putString("subCategory", "");
        }
        return bundle;
    }

    private void moveToBasket() {
        // With an empty basket the user stays here and sees a message instead.
        if (basket.size() == 0) {
            showMessage(getString(R.string.text_basket_empty));
            return;
        }
        Intent intent = new Intent(this, BasketActivity.class);
        Bundle bundle = prepareBundleData();
        // Tells the basket screen to return here rather than to the menu.
        bundle.putString("move_back_screen", "UpsellActivity");
        intent.putExtra("bundle", bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Back to the product list of the category the user came from (category id 0 or more), else
     * to the category list, carrying the basket.
     */
    private void navigateBack() {
        // Falls back to -2 when no category id was passed, which sends the user to the category
        // list.
        int categoryId = received.getInt("categoryid", -2);
        Intent intent = new Intent(this, categoryId >= 0 ? MenuActivity.class : MenuCategoryActivity.class);
        // CLEAR_TOP removes any screens stacked above an existing instance of the target menu
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bundle = prepareBundleData();
        bundle.putString("productName", bundle.getString("subCategory", ""));
        intent.putExtra("bundle", bundle);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks the toolbar up press as handled.
        navigateBack();
        return true;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back action does not run; navigateBack finishes this
        // screen itself.
        navigateBack();
    }
}
