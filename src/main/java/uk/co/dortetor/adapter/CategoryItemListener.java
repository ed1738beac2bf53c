/*
 * Callback that receives the clicked product subcategory and its list position.
 */
package uk.co.dortetor.adapter;

import uk.co.dortetor.model.ProductSubCategory;

public interface CategoryItemListener {
    void onItemClicked(ProductSubCategory catItem, int pos);
}
