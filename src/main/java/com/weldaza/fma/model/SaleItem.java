/*
 * Holds one purchased line of a sale: description, price, amount paid, tax, quantity and a link to
 * the parent Sale, all nullable, serializable with Java serialization.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * One purchased item of a client's sale.
 */
public class SaleItem implements Serializable {

    private static final long serialVersionUID = 2154941957090349495L;
    private String description;
    /**
     * The money fields and quantity are wrapper types, null until set; unboxing a null one into a
     * double or int throws NullPointerException.
     */
    private Double price;
    private Double amountPaid;
    private Double tax;
    private Integer quantity;
    /**
     * May stay null; GetPurchasesResponse's date comparator then treats the item as undated and
     * sorts it last.
     */
    private Sale sale;

    public SaleItem() {
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getAmountPaid() {
        return amountPaid;
    }

    public void setAmountPaid(Double amountPaid) {
        this.amountPaid = amountPaid;
    }

    public Double getTax() {
        return tax;
    }

    public void setTax(Double tax) {
        this.tax = tax;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Sale getSale() {
        return sale;
    }

    public void setSale(Sale sale) {
        this.sale = sale;
    }

    @Override
    public String toString() {
        return "SaleItem [description=" + description + ", price=" + price + ", amountPaid=" + amountPaid
                + ", tax=" + tax + ", quantity=" + quantity + ", sale=" + sale + "]";
    }
}
