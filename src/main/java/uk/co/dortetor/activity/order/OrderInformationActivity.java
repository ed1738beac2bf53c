/*
 * Shows one order's items and total, using an Order passed in the starting Intent under the
 * "order" extra. The activity reads the order's item map and turns each item into a text row in a
 * ListView. It then shows the order's stored cost as the total. The toolbar's navigation button
 * opens the order list.
 */
package uk.co.dortetor.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.Map;

import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.Order;

public class OrderInformationActivity extends AppCompatActivity {

    private static final String TAG = "OrderInformationActivity";
    private String orderID;
    private TextView orderInfoTitle;
    private ListView orderItemList;
    private ArrayAdapter<String> adapter;
    private ArrayList<String> orderItems;
    private Order selectedOrder;
    private TextView orderInfoTotalCost;
    private DatabaseReference orderFirbaseReference;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_information);

        orderInfoTitle = findViewById(R.id.order_info_title);
        orderInfoTotalCost = findViewById(R.id.order_info_total_cost);

        Toolbar toolbar = findViewById(R.id.order_information_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Opens a new OrderListActivity instead of finishing this one, so this screen stays below
        // it on the back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent i = new Intent(OrderInformationActivity.this, OrderListActivity.class);
                startActivity(i);
            }
        });

        Intent intent = getIntent();
        // Precondition: the Intent must carry a Serializable Order under "order"; if the extra is
        // absent, selectedOrder is null and the next line throws.
        selectedOrder = (Order) intent.getSerializableExtra("order");
        Integer orderTableNumber = selectedOrder.getTableNumber();

        for(int i = 0; i < 10; i++) {
            Log.d(TAG, "testing if table number comes up on OrderInformationActivity:" + orderTableNumber);
        }



        Map<String, Map<String, Object>> orderItemsMap = selectedOrder.getOrderList();

        for(int i = 0; i < 10; i++) {
            Log.d(TAG, "testing if order list comes up on OrderInformationActivity:"+orderItemsMap);
        }

        orderItemList = findViewById(R.id.order_item_list);
        orderItems = new ArrayList<>();

        // Rows appear in the map's iteration order. Every item map must hold "name", an
        // integer-text "qty" and a decimal-text "cost"; a missing key or unparsable number throws
        // and stops onCreate.
        for(Map.Entry<String, Map<String, Object>> entry : orderItemsMap.entrySet()){
            Map<String, Object> orderInfo = entry.getValue();

            String name = orderInfo.get("name").toString(); // Get item name
            int qty = Integer.parseInt(orderInfo.get("qty").toString()); // Get quantity
            double price = Double.parseDouble(orderInfo.get("cost").toString()); // Get cost

            // The price is printed through Double.toString, so a cost of "1.5" with qty 2 and name
            // "Tea" gives "2 x Tea     £1.5", with no trailing zero.
            String entryString = qty + " x " + name + "     " + "£" + price; // Format '1 x Food     £3.99'
            orderItems.add(entryString);

        }


        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, orderItems); // Set the ListView's adapter
        orderItemList.setAdapter(adapter);

        // The total comes straight from the order's stored cost string and is not recomputed from
        // the item rows.
        String selectedOrderCost = selectedOrder.getOrderCost();
        orderInfoTotalCost.setText("Total: £"+ selectedOrderCost.toString());
    }
}
