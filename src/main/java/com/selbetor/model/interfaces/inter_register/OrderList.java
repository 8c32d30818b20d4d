/*
 * An ArrayList of Order under its own class name, adding nothing.
 */
package com.selbetor.model.interfaces.inter_register;

import com.selbetor.model.domain.model.Order;

import java.util.ArrayList;

public class OrderList extends ArrayList<Order> {
}
