package uk.co.dortetor.activity.menu;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.Choice;
import uk.co.dortetor.model.ListPlu;
import uk.co.dortetor.model.Option;
import uk.co.dortetor.model.Plu;
import uk.co.dortetor.model.Product;
import uk.co.dortetor.model.Sale;

/**
 * Walks the user through ordering one product, as the menu and upsell screens need it: the
 * measure (price, price2, price3 with their texts) when there is more than one, each option group
 * of the product (listplus groups with their minimum and maximum, or options with single
 * choices), then the quantity. It hands back the basket rows: the product row, then one
 * condiment row per chosen option. Prices are in pence at the club's price level.
 */
public class ProductPicker {

    public interface OnPickedListener {
        /** rows: the product row first, then its option rows; name: e.g. "2 x Burger, Cheese". */
        void onPicked(ArrayList<Sale> rows, String name);
    }

    /** One choice of an option group. */
    private static class Pick {
        String name;
        String record;
        JsonObject prices;
        int priceShift;
        String allergens;
        boolean nested;
    }

    /** One option group, e.g. "Sauce", choose between minimum and maximum. */
    private static class Group {
        String name;
        int minimum;
        int maximum;
        List<Pick> picks = new ArrayList<>();
    }

    private final Activity activity;
    private final int priceLevel;
    private final String measureText;
    private final List<Product> products;
    private final Gson gson = new Gson();

    private Product product;
    private OnPickedListener listener;
    private String measureName;
    private int measureShift;
    private final LinkedList<Group> groups = new LinkedList<>();
    private final ArrayList<Pick> chosen = new ArrayList<>();
    private final ArrayList<Integer> chosenMinimum = new ArrayList<>();

    /**
     * measureText: the text of the first measure (the category's AltModText0, may be empty);
     * products: the list shown, where a nested choice finds its product by record.
     */
    public ProductPicker(Activity activity, int priceLevel, String measureText, List<Product> products) {
        this.activity = activity;
        this.priceLevel = priceLevel;
        this.measureText = measureText == null ? "" : measureText;
        this.products = products;
    }

    /** The price in pence of measure shift (1..3) at the price level, or null when there is none. */
    public static Integer levelPrice(JsonObject prices, int level, int shift) {
        Integer value = priceOf(prices, priceKey(level, shift));
        if (value == null && level > 1) {
            value = priceOf(prices, priceKey(1, shift));
        }
        return value;
    }

    /** The shown price of a product's first measure at the price level, or null. */
    public static Integer productPrice(Product product, int level) {
        return levelPrice(new Gson().toJsonTree(product).getAsJsonObject(), level, 1);
    }

    /** "price", "price2", "pricel3", "price2l3" ... as the JSON of Product and Plu names them. */
    private static String priceKey(int level, int shift) {
        return "price" + (shift > 1 ? String.valueOf(shift) : "") + (level > 1 ? "l" + level : "");
    }

    private static Integer priceOf(JsonObject prices, String key) {
        JsonElement e = prices.get(key);
        return (e == null || e.isJsonNull()) ? null : e.getAsInt();
    }

    public void pick(Product product, OnPickedListener listener) {
        this.product = product;
        this.listener = listener;
        groups.clear();
        chosen.clear();
        chosenMinimum.clear();
        groups.addAll(groupsOf(product));

        JsonObject prices = gson.toJsonTree(product).getAsJsonObject();
        final List<String> names = new ArrayList<>();
        final List<Integer> shifts = new ArrayList<>();
        String[] texts = {measureText, product.getAltmodtext1(), product.getAltmodtext2()};
        for (int shift = 1; shift <= 3; shift++) {
            Integer price = levelPrice(prices, priceLevel, shift);
            // The first measure is always offered when priced; the others only with a price above 0.
            if (price != null && (shift == 1 || price > 0)) {
                String text = texts[shift - 1] == null ? "" : texts[shift - 1];
                names.add(text);
                shifts.add(shift);
            }
        }
        if (shifts.size() <= 1) {
            measureName = names.isEmpty() ? "" : names.get(0);
            measureShift = shifts.isEmpty() ? 1 : shifts.get(0);
            nextGroup();
            return;
        }
        CharSequence[] items = new CharSequence[names.size()];
        for (int i = 0; i < items.length; i++) {
            String text = TextUtils.isEmpty(names.get(i)) ? product.getName() : names.get(i);
            items[i] = text + "  " + pounds(levelPrice(prices, priceLevel, shifts.get(i)));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(product.getName())
                .setItems(items, (dialog, which) -> {
                    measureName = names.get(which);
                    measureShift = shifts.get(which);
                    nextGroup();
                })
                .setNegativeButton(R.string.text_picker_cancel, null);
        builder.show();
    }

    /** The option groups of a product: its listplus groups, else its options. */
    private List<Group> groupsOf(Product p) {
        List<Group> result = new ArrayList<>();
        if (!TextUtils.isEmpty(p.getListplus())) {
            List<ListPlu> listPlu = null;
            try {
                listPlu = gson.fromJson(p.getListplus().replaceAll("\\\\", ""), new TypeToken<List<ListPlu>>() {}.getType());
            } catch (Exception e) {
                // Unreadable groups are left out.
            }
            if (listPlu != null) {
                for (ListPlu lp : listPlu) {
                    if (lp == null || lp.getPlus() == null) continue;
                    Group g = new Group();
                    g.name = lp.getName();
                    g.minimum = lp.getMinimum() == null ? 0 : lp.getMinimum();
                    g.maximum = lp.getMaximum() == null ? 1 : lp.getMaximum();
                    boolean free = Boolean.TRUE.equals(lp.getForcezeroprice());
                    for (Plu plu : lp.getPlus()) {
                        Pick pick = new Pick();
                        pick.name = plu.getName();
                        pick.record = plu.getRecord() == null ? "" : plu.getRecord().toString();
                        pick.prices = free ? new JsonObject() : gson.toJsonTree(plu).getAsJsonObject();
                        pick.priceShift = lp.getPriceshift() == null ? 1 : lp.getPriceshift();
                        pick.allergens = plu.getAllergens() == null ? null : gson.toJson(plu.getAllergens());
                        pick.nested = Boolean.TRUE.equals(plu.getNested());
                        g.picks.add(pick);
                    }
                    result.add(g);
                }
            }
        } else if (!TextUtils.isEmpty(p.getOptions())) {
            for (Option option : p.getProductionOption(p.getOptions())) {
                Group g = new Group();
                g.name = option.getOptionName();
                g.minimum = 1;
                g.maximum = 1;
                for (Choice choice : option.getOptionChoices()) {
                    Pick pick = new Pick();
                    pick.name = choice.getChoiceName();
                    pick.record = String.valueOf(choice.getChoiceID());
                    pick.prices = new JsonObject();
                    pick.prices.addProperty("price", choice.getChoicePrice());
                    pick.priceShift = 1;
                    pick.allergens = choice.getChoiceAllergens();
                    pick.nested = Boolean.TRUE.equals(choice.getChoiceNested());
                    g.picks.add(pick);
                }
                result.add(g);
            }
        }
        return result;
    }

    /** Asks the next option group, or the quantity when none is left. */
    private void nextGroup() {
        Group g = groups.poll();
        if (g == null) {
            askQuantity();
            return;
        }
        if (g.picks.isEmpty() || (g.maximum <= 0 && g.minimum <= 0)) {
            nextGroup();
        } else if (g.picks.size() == 1) {
            // A group with a single choice is added without asking.
            choose(g, g.picks.get(0));
            nextGroup();
        } else {
            askGroup(g);
        }
    }

    private void choose(Group g, Pick pick) {
        chosen.add(pick);
        chosenMinimum.add(g.minimum);
        if (pick.nested) {
            // A nested choice brings the option groups of its own product, asked next.
            for (Product p : products) {
                if (pick.record.equals(p.getRecord())) {
                    groups.addAll(0, groupsOf(p));
                    break;
                }
            }
        }
    }

    private void askGroup(final Group g) {
        final boolean multi = g.maximum > 1;
        CharSequence[] items = new CharSequence[g.picks.size()];
        for (int i = 0; i < items.length; i++) {
            Integer price = levelPrice(g.picks.get(i).prices, priceLevel, g.picks.get(i).priceShift);
            items[i] = (price != null && price > 0) ? g.picks.get(i).name + " + " + pounds(price) : g.picks.get(i).name;
        }
        String title = product.getName() + ": " + g.name;
        if (multi) {
            title += " " + activity.getString(R.string.text_picker_up_to, g.maximum);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title);
        if (multi) {
            final boolean[] checked = new boolean[items.length];
            builder.setMultiChoiceItems(items, checked, (dialog, which, isChecked) -> {
                int count = 0;
                for (boolean c : checked) if (c) count++;
                if (isChecked && count > g.maximum) {
                    checked[which] = false;
                    ((AlertDialog) dialog).getListView().setItemChecked(which, false);
                    Toast.makeText(activity, activity.getString(R.string.text_picker_max_reached, g.maximum), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            builder.setSingleChoiceItems(items, -1, null);
        }
        builder.setPositiveButton(R.string.text_picker_next, null);
        builder.setNegativeButton(R.string.text_picker_cancel, null);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Set after show(), so that too few choices keep the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            ListView lv = dialog.getListView();
            List<Pick> picked = new ArrayList<>();
            for (int i = 0; i < g.picks.size(); i++) {
                if (lv.isItemChecked(i)) picked.add(g.picks.get(i));
            }
            if (picked.size() < g.minimum) {
                Toast.makeText(activity, activity.getString(R.string.text_picker_choose_at_least, g.minimum), Toast.LENGTH_SHORT).show();
                return;
            }
            dialog.dismiss();
            for (Pick pick : picked) {
                choose(g, pick);
            }
            nextGroup();
        });
    }

    private void askQuantity() {
        final NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(1);
        picker.setMaxValue(20);
        picker.setValue(1);
        picker.setWrapSelectorWheel(false);
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.text_picker_quantity, product.getName()))
                .setView(picker)
                .setPositiveButton(R.string.text_picker_add, (dialog, which) -> {
                    picker.clearFocus();
                    finish(picker.getValue());
                })
                .setNegativeButton(R.string.text_picker_cancel, null)
                .show();
    }

    private void finish(int quantity) {
        ArrayList<Sale> rows = new ArrayList<>();
        Sale main = newSale(product.getName(), product.getRecord(), gson.toJsonTree(product).getAsJsonObject(),
                measureShift, quantity, product.getAllergens());
        main.setSaleMeasure(measureName);
        main.setCondiment(false);
        main.setMinValue(-1);
        rows.add(main);
        StringBuilder name = new StringBuilder(quantity + " x " + product.getName());
        for (int i = 0; i < chosen.size(); i++) {
            Pick pick = chosen.get(i);
            Sale row = newSale(pick.name, pick.record, pick.prices, pick.priceShift, quantity, pick.allergens);
            row.setSaleMeasure("");
            row.setCondiment(true);
            // 0 for an optional choice, removable alone; above 0 for a required one.
            row.setMinValue(Math.max(0, chosenMinimum.get(i)));
            rows.add(row);
            name.append(", ").append(pick.name);
        }
        listener.onPicked(rows, name.toString());
    }

    /**
     * A basket row with every price column filled (a missing level falls back to the base price,
     * a missing price2/price3 to price, nothing to 0), so the basket's sums never meet a null.
     * price itself is the unit price charged, at the price level and measure: the basket's rows,
     * the sale it sends and the order it records all read it.
     */
    private Sale newSale(String name, String record, JsonObject prices, int shift, int quantity, String allergens) {
        Integer[][] p = new Integer[10][4];
        for (int level = 1; level <= 9; level++) {
            for (int s = 1; s <= 3; s++) {
                Integer v = levelPrice(prices, level, s);
                if (v == null) v = levelPrice(prices, level, 1);
                p[level][s] = v == null ? 0 : v;
            }
        }
        Sale sale = new Sale();
        sale.setName(name);
        sale.setRecord(record);
        sale.setSalePriceShift(shift);
        sale.setSaleQuantity(quantity);
        sale.setPriceLevel(priceLevel);
        sale.setIsInternal(false);
        sale.setAllergens(allergens);
        sale.setPrice(p[priceLevel >= 1 && priceLevel <= 9 ? priceLevel : 1][shift >= 1 && shift <= 3 ? shift : 1]);
        sale.setPrice2(p[1][2]);
        sale.setPrice3(p[1][3]);
        sale.setPricel2(p[2][1]);
        sale.setPrice2l2(p[2][2]);
        sale.setPrice3l2(p[2][3]);
        sale.setPricel3(p[3][1]);
        sale.setPrice2l3(p[3][2]);
        sale.setPrice3l3(p[3][3]);
        sale.setPricel4(p[4][1]);
        sale.setPrice2l4(p[4][2]);
        sale.setPrice3l4(p[4][3]);
        sale.setPricel5(p[5][1]);
        sale.setPrice2l5(p[5][2]);
        sale.setPrice3l5(p[5][3]);
        sale.setPricel6(p[6][1]);
        sale.setPrice2l6(p[6][2]);
        sale.setPrice3l6(p[6][3]);
        sale.setPricel7(p[7][1]);
        sale.setPrice2l7(p[7][2]);
        sale.setPrice3l7(p[7][3]);
        sale.setPricel8(p[8][1]);
        sale.setPrice2l8(p[8][2]);
        sale.setPrice3l8(p[8][3]);
        sale.setPricel9(p[9][1]);
        sale.setPrice2l9(p[9][2]);
        sale.setPrice3l9(p[9][3]);
        return sale;
    }

    /** 250 pence as "£2.50". */
    public static String pounds(Integer pence) {
        return "£" + String.format(Locale.UK, "%.2f", (pence == null ? 0 : pence) / 100d);
    }
}
