/*
 * Holds only the date and time of a sale; GetPurchasesResponse's comparator reads it through
 * SaleItem to order purchases.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;

/**
 * The sale a purchased item belongs to.
 */
public class Sale implements Serializable {

    private static final long serialVersionUID = 3622561916399165193L;
    private Date saleDateTime;

    public Sale() {
    }

    public Date getSaleDateTime() {
        return saleDateTime;
    }

    public void setSaleDateTime(Date saleDateTime) {
        // The Date is kept by reference; a later setTime on it changes this sale too.
        this.saleDateTime = saleDateTime;
    }

    @Override
    public String toString() {
        return "Sale [saleDateTime=" + saleDateTime + "]";
    }
}
