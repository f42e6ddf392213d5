package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * The shopping cart a checkout returns. No member of it is read yet.
 */
public class ShoppingCart implements Serializable {

    private static final long serialVersionUID = 8873972912361845612L;

    public ShoppingCart() {
    }

    @Override
    public String toString() {
        return "ShoppingCart []";
    }
}
