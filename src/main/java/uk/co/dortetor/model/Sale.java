/*
 * Holds one basket row as a plain serializable bean: each setter stores its argument and each
 * getter returns it unchanged, with no checks and no derived values. The 27 price fields form a
 * grid of three shifts by nine levels, with one field for each pair. Reference fields other than
 * condiment and isInternal start as null, so code that unboxes an Integer getter such as getPrice
 * or getSaleQuantity before the matching setter has run throws a NullPointerException.
 */
package uk.co.dortetor.model;

import java.io.Serializable;

/**
 * One basket row: a product or an option of the product before it. Prices are in pence, by
 * price level (l2..l9) and price shift (price2, price3). Baskets travel between screens as
 * ArrayList<Sale> in bundles.
 */
public class Sale implements Serializable {

    private String name;
    private String saleMeasure;
    /**
     * -1: a product row, removed with the option rows after it; 0: an optional option row,
     * removed alone; above 0: a required option row, which a tap cannot remove.
     */
    private Integer minValue;
    /**
     * True for an option row that belongs to the product row before it.
     */
    private Boolean condiment = false;
    /**
     * In the price field names, the digit after "price" is the shift and the digit after "l" is
     * the level, and a missing digit marks the first shift or the unsuffixed level. So price,
     * price2 and price3 are the three shifts of the unsuffixed level, and shift 3 at level 5 is
     * price3l5.
     */
    private Integer price;
    private Integer price2;
    private Integer price3;
    /**
     * From here on each level has a group of three fields ordered by shift. For example, pricel2
     * is shift 1, price2l2 is shift 2 and price3l2 is shift 3. Levels 3 to 9 below repeat the same
     * pattern.
     */
    private Integer pricel2;
    private Integer price2l2;
    private Integer price3l2;
    private Integer pricel3;
    private Integer price2l3;
    private Integer price3l3;
    private Integer pricel4;
    private Integer price2l4;
    private Integer price3l4;
    private Integer pricel5;
    private Integer price2l5;
    private Integer price3l5;
    private Integer pricel6;
    private Integer price2l6;
    private Integer price3l6;
    private Integer pricel7;
    private Integer price2l7;
    private Integer price3l7;
    private Integer pricel8;
    private Integer price2l8;
    private Integer price3l8;
    private Integer pricel9;
    private Integer price2l9;
    private Integer price3l9;
    /**
     * Only three shift names and nine level names exist among the price fields, so a shift or
     * level outside that range has no matching price field in this class.
     */
    private Integer salePriceShift;
    /**
     * Boxed and null until setSaleQuantity runs, so callers that multiply by it must set it first.
     */
    private Integer saleQuantity;
    private String record;
    private Integer priceLevel;
    /**
     * Starts as false like condiment; it becomes null only if a caller passes null to
     * setIsInternal.
     */
    private Boolean isInternal = false;
    /**
     * JSON array text of allergen names.
     */
    private String allergens;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSaleMeasure() {
        return saleMeasure;
    }

    public void setSaleMeasure(String saleMeasure) {
        this.saleMeasure = saleMeasure;
    }

    /**
     * The getter for minValue is spelled getMinVaule and its setter setMinValue, so a search for
     * reads of this field must use the getter's own spelling.
     */
    public Integer getMinVaule() {
        return minValue;
    }

    /**
     * The sign of minValue decides how a tap treats the row: with -1 the product and its following
     * option rows go together, with 0 only this option row goes, and with 2 the row stays.
     */
    public void setMinValue(Integer minValue) {
        this.minValue = minValue;
    }

    public Boolean getCondiment() {
        return condiment;
    }

    /**
     * Passing null is accepted, but getCondiment then returns null, and a caller that tests it
     * directly in a condition throws a NullPointerException.
     */
    public void setCondiment(Boolean condiment) {
        this.condiment = condiment;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Integer getPrice2() {
        return price2;
    }

    public void setPrice2(Integer price2) {
        this.price2 = price2;
    }

    public Integer getPrice3() {
        return price3;
    }

    public void setPrice3(Integer price3) {
        this.price3 = price3;
    }

    public Integer getPricel2() {
        return pricel2;
    }

    public void setPricel2(Integer pricel2) {
        this.pricel2 = pricel2;
    }

    public Integer getPrice2l2() {
        return price2l2;
    }

    public void setPrice2l2(Integer price2l2) {
        this.price2l2 = price2l2;
    }

    public Integer getPrice3l2() {
        return price3l2;
    }

    public void setPrice3l2(Integer price3l2) {
        this.price3l2 = price3l2;
    }

    public Integer getPricel3() {
        return pricel3;
    }

    public void setPricel3(Integer pricel3) {
        this.pricel3 = pricel3;
    }

    public Integer getPrice2l3() {
        return price2l3;
    }

    public void setPrice2l3(Integer price2l3) {
        this.price2l3 = price2l3;
    }

    public Integer getPrice3l3() {
        return price3l3;
    }

    public void setPrice3l3(Integer price3l3) {
        this.price3l3 = price3l3;
    }

    public Integer getPricel4() {
        return pricel4;
    }

    public void setPricel4(Integer pricel4) {
        this.pricel4 = pricel4;
    }

    public Integer getPrice2l4() {
        return price2l4;
    }

    public void setPrice2l4(Integer price2l4) {
        this.price2l4 = price2l4;
    }

    public Integer getPrice3l4() {
        return price3l4;
    }

    public void setPrice3l4(Integer price3l4) {
        this.price3l4 = price3l4;
    }

    public Integer getPricel5() {
        return pricel5;
    }

    public void setPricel5(Integer pricel5) {
        this.pricel5 = pricel5;
    }

    public Integer getPrice2l5() {
        return price2l5;
    }

    public void setPrice2l5(Integer price2l5) {
        this.price2l5 = price2l5;
    }

    public Integer getPrice3l5() {
        return price3l5;
    }

    public void setPrice3l5(Integer price3l5) {
        this.price3l5 = price3l5;
    }

    public Integer getPricel6() {
        return pricel6;
    }

    public void setPricel6(Integer pricel6) {
        this.pricel6 = pricel6;
    }

    public Integer getPrice2l6() {
        return price2l6;
    }

    public void setPrice2l6(Integer price2l6) {
        this.price2l6 = price2l6;
    }

    public Integer getPrice3l6() {
        return price3l6;
    }

    public void setPrice3l6(Integer price3l6) {
        this.price3l6 = price3l6;
    }

    public Integer getPricel7() {
        return pricel7;
    }

    public void setPricel7(Integer pricel7) {
        this.pricel7 = pricel7;
    }

    public Integer getPrice2l7() {
        return price2l7;
    }

    public void setPrice2l7(Integer price2l7) {
        this.price2l7 = price2l7;
    }

    public Integer getPrice3l7() {
        return price3l7;
    }

    public void setPrice3l7(Integer price3l7) {
        this.price3l7 = price3l7;
    }

    public Integer getPricel8() {
        return pricel8;
    }

    public void setPricel8(Integer pricel8) {
        this.pricel8 = pricel8;
    }

    public Integer getPrice2l8() {
        return price2l8;
    }

    public void setPrice2l8(Integer price2l8) {
        this.price2l8 = price2l8;
    }

    public Integer getPrice3l8() {
        return price3l8;
    }

    public void setPrice3l8(Integer price3l8) {
        this.price3l8 = price3l8;
    }

    public Integer getPricel9() {
        return pricel9;
    }

    public void setPricel9(Integer pricel9) {
        this.pricel9 = pricel9;
    }

    public Integer getPrice2l9() {
        return price2l9;
    }

    public void setPrice2l9(Integer price2l9) {
        this.price2l9 = price2l9;
    }

    public Integer getPrice3l9() {
        return price3l9;
    }

    public void setPrice3l9(Integer price3l9) {
        this.price3l9 = price3l9;
    }

    public Integer getSalePriceShift() {
        return salePriceShift;
    }

    public void setSalePriceShift(Integer salePriceShift) {
        this.salePriceShift = salePriceShift;
    }

    public Integer getSaleQuantity() {
        return saleQuantity;
    }

    public void setSaleQuantity(Integer saleQuantity) {
        this.saleQuantity = saleQuantity;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public Integer getPriceLevel() {
        return priceLevel;
    }

    public void setPriceLevel(Integer priceLevel) {
        this.priceLevel = priceLevel;
    }

    public Boolean getIsInternal() {
        return isInternal;
    }

    public void setIsInternal(Boolean isInternal) {
        this.isInternal = isInternal;
    }

    public String getAllergens() {
        return allergens;
    }

    public void setAllergens(String allergens) {
        this.allergens = allergens;
    }
}
