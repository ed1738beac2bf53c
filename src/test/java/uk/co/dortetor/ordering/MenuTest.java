/*
 * Robolectric tests that drive the ordering screens from the category list through a category's
 * products to the upsell offer, checking what each screen shows and what it passes on inside its
 * "bundle" extra. Each test first stores a member and an order club through Shop.member, whose
 * price level decides the prices on screen. It then launches an activity from a hand-built intent,
 * or from the intent the previous screen started, captured with Phone.started. Waits go through
 * Host.idleUntil, whose boolean result is asserted wherever the wait must succeed. The private
 * helpers build the products intent, read a screen's upsell list by reflection, drive the quantity
 * dialog and compare basket rows.
 */
package uk.co.dortetor.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dortetor.Phone.rowView;
import static uk.co.dortetor.Phone.text;
import static uk.co.dortetor.ordering.Shop.basketOf;
import static uk.co.dortetor.ordering.Shop.field;
import static uk.co.dortetor.ordering.Shop.member;
import static uk.co.dortetor.ordering.Shop.row;
import static uk.co.dortetor.ordering.Shop.tapRow;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.dortetor.Host;
import uk.co.dortetor.Phone;
import uk.co.dortetor.activity.AllergenActivity;
import uk.co.dortetor.activity.BasketActivity;
import uk.co.dortetor.activity.menu.MenuActivity;
import uk.co.dortetor.activity.menu.MenuCategoryActivity;
import uk.co.dortetor.activity.menu.MenuSubCategoryActivity;
import uk.co.dortetor.activity.upsell_pdts.UpsellPdtsActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.Product;
import uk.co.dortetor.model.ProductCategory;
import uk.co.dortetor.model.Sale;

/** Categories and sub-categories, a category's products, the upsell offer. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so member(...) and the screens each test opens must come after
        // it.
        Phone.reset();
    }

    @Test
    public void categoriesWithImagesOpenSubCategoriesAndTheBasketIconCountsAndOffersUpsells() throws Exception {
        // Club ID 11, EPOS ID 1, price level 1; Shop.member also stores table 7, table service and
        // delivery option 1.
        member(11, 1, "Illuminati Soho", 1);
        // Back from the basket: the category list with the two basket rows.
        Intent intent = Phone.intentFor(MenuCategoryActivity.class);
        Bundle bundle = new Bundle();
        // Two rows of quantity one each, a Mojito at 950 pence and Olives at 350 pence, so the
        // basket icon's count checked below is "2".
        bundle.putSerializable("basket", new ArrayList<>(Arrays.asList(
                row("Mojito", "2002", "", 950, 1, false, -1), row("Olives", "2402", "Side", 350, 1, false, -1))));
        // Every intent in these tests carries its extras inside one Bundle under "bundle", which
        // is where the screens read them.
        intent.putExtra("bundle", bundle);
        MenuCategoryActivity menu = Host.launch(intent);

        ListView list = menu.findViewById(R.id.category_menu);
        // The three categories must arrive in this order, which the loop checks by position.
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 3));
        for (int i = 0; i < 3; i++) {
            assertEquals(new String[]{"Cocktails", "Food", "Champagne"}[i], ((ProductCategory) list.getAdapter().getItem(i)).getName());
        }
        assertEquals("Illuminati Soho Table Service Menu", text(menu, R.id.menu_category_title));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // a frame: the list lays out its rows
        // getChildAt(0) is only filled once the list has laid out, which is why the frame above
        // runs first.
        ImageView image = list.getChildAt(0).findViewById(R.id.item_productcategory_image);
        assertTrue("the category image arrives from the uploads host",
                Host.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable));
        // Shop.field uses getDeclaredField, so "menu" must be declared on MenuCategoryActivity
        // itself and not on a superclass.
        Menu options = field(menu, "menu");
        LayerDrawable icon = (LayerDrawable) options.findItem(R.id.menu_view_basket).getIcon();
        // The count layer's drawable keeps its number in a field named "count", read the same way.
        assertEquals("2", field(icon.findDrawableByLayerId(R.id.ic_group_count), "count"));

        // Food has sub-categories: they open, and one of them opens its products.
        tapRow(list, 1);
        // The intent the category list started for Food is run here as the next screen.
        MenuSubCategoryActivity sub = Host.launch(Phone.started(menu, MenuSubCategoryActivity.class));
        RecyclerView rv = sub.findViewById(R.id.menu_sub_category_rv);
        assertTrue(Host.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2));
        // The holder is created and bound by hand, with view type 0 and position 1, so the second
        // sub-category can be checked without the RecyclerView laying out.
        RecyclerView.ViewHolder mains = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(mains, 1);
        assertEquals("Mains", text(mains.itemView, R.id.item_productcategory_name));
        mains.itemView.performClick();
        Intent toProducts = Phone.started(sub, MenuActivity.class);
        // Tapping Mains hands its own ID, 1022, to the products screen as "categoryid".
        assertEquals(1022, toProducts.getBundleExtra("bundle").getInt("categoryid"));

        // The upsell call has filled the upsell list: the basket icon offers it first.
        assertTrue(Host.idleUntil(() -> upsellLoaded(menu)));
        // With the upsell list already loaded, the basket item leads to UpsellPdtsActivity rather
        // than to the basket.
        shadowOf(menu).clickMenuItem(R.id.menu_view_basket);
        Intent toUpsell = Phone.started(menu, UpsellPdtsActivity.class);
        @SuppressWarnings("unchecked")
        ArrayList<Product> offered = (ArrayList<Product>) toUpsell.getBundleExtra("bundle").getSerializable("upsellPdts");
        assertEquals("Nachos", offered.get(0).getName());
        // The two launch rows are carried through unchanged to the upsell screen.
        assertEquals(2, basketOf(toUpsell).size());
    }

    @Test
    public void productsShowTheClubPriceLevelAndOptionsQuantityAndAddFillTheBasket() throws Exception {
        // Shoreditch sells at price level 2 (tsg stored it): the pint is £6.00 there, not £5.50.
        member(12, 2, "Illuminati Shoreditch", 2);
        // A single category is expected at this club; tapping it opens its products directly.
        MenuCategoryActivity categories = Phone.open(MenuCategoryActivity.class);
        ListView catList = categories.findViewById(R.id.category_menu);
        assertTrue(Host.idleUntil(() -> catList.getAdapter().getCount() == 1));
        tapRow(catList, 0);
        MenuActivity beers = Host.launch(Phone.started(categories, MenuActivity.class));
        ListView list = beers.findViewById(R.id.menu_products_list);
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 1));
        assertEquals("£6.00", text(rowView(list, 0), R.id.ipProductPrice));
        // The lager has a second measure: the half, charged at its own level-2 price.
        assertTrue(Host.idleUntil(() -> upsellLoaded(beers)));
        tapRow(list, 0);
        AlertDialog measures = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each measure is listed as its name, two spaces and its price; position 1 is the half at
        // 330 pence at price level 2.
        assertEquals("Half  £3.30", measures.getListView().getAdapter().getItem(1).toString());
        // Clicks position 1 with ID 1 without a row view, as the dialog's list would on a tap.
        measures.getListView().performItemClick(null, 1, 1);
        addQuantity(1);
        // The basket starts empty, so the half is its only row.
        Sale half = basketOf(shadowOf(beers).getNextStartedActivity()).get(0);
        assertEquals("Half", half.getSaleMeasure());
        // The shift stored on the row equals the club's price level, 2, while Shop.row's rows
        // carry 1.
        assertEquals(Integer.valueOf(2), half.getSalePriceShift());
        assertEquals(Integer.valueOf(330), half.getPrice());

        // Soho's cocktails: allergens, then the Espresso Martini with its required glass option.
        Shop.club(11, 1, "Illuminati Soho", 1);
        // Shop.club replaces only the club settings, so the member and table stored for Shoreditch
        // remain; category 1001 with no discount.
        MenuActivity menu = Host.launch(productsOf(1001, 0));
        ListView products = menu.findViewById(R.id.menu_products_list);
        assertTrue(Host.idleUntil(() -> products.getAdapter().getCount() == 2 && upsellLoaded(menu)));
        // Row 0 is the Espresso Martini at 1100 pence, shown undiscounted because productsOf
        // passed 0.
        assertEquals("£11.00", text(rowView(products, 0), R.id.ipProductPrice));
        rowView(products, 0).findViewById(R.id.ib_allergen).performClick();
        Intent allergens = Phone.started(menu, AllergenActivity.class);
        // The allergen button hands the product's allergen names on as a string list under
        // "allergen".
        assertEquals(Arrays.asList("Milk"), allergens.getStringArrayListExtra("allergen"));

        tapRow(products, 0);
        AlertDialog glass = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing OK with nothing chosen must be refused, since the glass option has a minimum of
        // 1.
        glass.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Please choose at least 1.", ShadowToast.getTextOfLatestToast());
        assertTrue("a required option keeps its dialog open", glass.isShowing());
        // Choosing position 1 (the Large glass) then satisfies the minimum.
        glass.getListView().performItemClick(null, 1, 1);
        glass.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The quantity picked here, 2, applies to the product and to its option row.
        addQuantity(2);

        // Add goes on towards the basket, here through the club's upsell offer.
        Intent next = Phone.started(menu, UpsellPdtsActivity.class);
        // The product and its chosen option become two separate rows.
        ArrayList<Sale> basket = basketOf(next);
        assertEquals(2, basket.size());
        assertSale(basket.get(0), "Espresso Martini", "2001", 1100, 2, false, -1);
        // The option row takes the product's quantity, 2, is marked as a condiment and keeps the
        // minimum of 1 that produced the toast above.
        assertSale(basket.get(1), "Large", "7002", 200, 2, true, 1);
    }

    @Test
    public void upsellProductsAreOfferedBeforeTheBasketAndAddedToIt() throws Exception {
        member(11, 1, "Illuminati Soho", 1);
        // Back from the basket, with the member's 10% group discount: the prices shown are less it.
        MenuActivity menu = Host.launch(productsOf(1001, 10));
        ListView products = menu.findViewById(R.id.menu_products_list);
        assertTrue(Host.idleUntil(() -> products.getAdapter().getCount() == 2 && upsellLoaded(menu)));
        assertEquals("£8.55", text(rowView(products, 1), R.id.ipProductPrice));
        tapRow(products, 1); // Mojito: one measure, no options
        addQuantity(1);
        UpsellPdtsActivity upsell = Host.launch(Phone.started(menu, UpsellPdtsActivity.class));

        assertEquals("Add a side?", text(upsell, R.id.upsell_title));
        ListView offers = upsell.findViewById(R.id.upsell_products_list);
        // Olives at 350 pence less 10% is 315, prefixed by the measure "Side".
        assertEquals("Side: £3.15", text(rowView(offers, 1), R.id.ipProductPrice));
        tapRow(offers, 1); // Olives
        addQuantity(1);
        // The button counts the basket rows: the Mojito plus the Olives just added.
        assertEquals("Continue to basket (2)", text(upsell, R.id.upsell_continue_button));
        upsell.findViewById(R.id.upsell_continue_button).performClick();

        Intent toBasket = Phone.started(upsell, BasketActivity.class);
        ArrayList<Sale> basket = basketOf(toBasket);
        assertEquals(Arrays.asList("Mojito", "Olives"), Arrays.asList(basket.get(0).getName(), basket.get(1).getName()));
        // Continuing also closes the upsell screen, so Back does not return to it.
        assertTrue(upsell.isFinishing());
    }

    /** The intent the category list sends for a category without sub-categories. */
    private static Intent productsOf(int categoryId, double discountPercentage) {
        Intent intent = Phone.intentFor(MenuActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("basket", new ArrayList<Sale>());
        extras.putSerializable("categories", new ArrayList<ProductCategory>());
        extras.putInt("categoryid", categoryId);
        extras.putInt("categoryindex", 0);
        extras.putInt("pricelevel", 1);
        extras.putDouble("discountPercentage", discountPercentage);
        extras.putString("altModText", "");
        intent.putExtra("bundle", extras);
        return intent;
    }

    /**
     * Any failure (no such field, a null list, another type) counts as not loaded, so the check
     * can be polled until the screen's upsell call has filled the list.
     */
    private static boolean upsellLoaded(Object screen) {
        try {
            return !((List<?>) field(screen, "upsellProductsList")).isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /** The quantity dialog: picks n and presses "Add to basket". */
    private static void addQuantity(int n) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The picker is looked up in the dialog's own view tree, since the dialog is a separate
        // window from the activity.
        NumberPicker picker = Phone.find(dialog.getWindow().getDecorView(), NumberPicker.class::isInstance);
        assertNotNull(picker);
        picker.setValue(n);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is already true and the result is ignored; the call only gives the app's
        // pending work a turn before the caller looks for the next screen.
        Host.idleUntil(() -> true);
    }

    /**
     * Comparing two lists reports all six fields in one failure: name, record, price in pence,
     * quantity, condiment flag and minimum.
     */
    private static void assertSale(Sale s, String name, String record, int price, int qty, boolean condiment, int min) {
        assertEquals(Arrays.asList(name, record, price, qty, condiment, min), Arrays.asList(
                s.getName(), s.getRecord(), s.getPrice(), s.getSaleQuantity(), s.getCondiment(), s.getMinVaule()));
    }
}
