package uk.co.dortetor.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * An order of the basket, as recorded under orders/<guid>/<key> in the database and shown by
 * the order screens. It travels between screens as a Serializable extra.
 */
public class Order implements Serializable {

    private String orderReference;
    /**
     * The key of the order under orders/<guid> in the database.
     */
    private String orderId;
    /**
     * "yyyy-MM-dd HH:mm".
     */
    private String orderDate;
    /**
     * Total in pounds, e.g. "12.50".
     */
    private String orderCost;
    private Integer orderDeliveryOption;
    private Integer orderStatus;
    private Integer tableNumber;
    /**
     * Item lines by index ("0", "1", ...), each a map {name, qty, cost}. Raw, because one
     * caller reads it as Map<String, Object> and another as Map<String, Map<String, Object>>.
     */
    private Map orderList = new HashMap();

    public Order() {
    }

    public String getOrderReference() {
        return orderReference;
    }

    public void setOrderReference(String orderReference) {
        this.orderReference = orderReference;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderCost() {
        return orderCost;
    }

    public void setOrderCost(String orderCost) {
        this.orderCost = orderCost;
    }

    public Integer getOrderDeliveryOption() {
        return orderDeliveryOption;
    }

    public void setOrderDeliveryOption(Integer orderDeliveryOption) {
        this.orderDeliveryOption = orderDeliveryOption;
    }

    public Integer getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(Integer orderStatus) {
        this.orderStatus = orderStatus;
    }

    public Integer getTableNumber() {
        return tableNumber;
    }

    public void setTableNumber(Integer tableNumber) {
        this.tableNumber = tableNumber;
    }

    public Map getOrderList() {
        return orderList;
    }

    public void setOrderList(Map orderList) {
        this.orderList = orderList;
    }
}
