/*
 * Carries the SaleItem list of a purchases reply plus the inherited status and paging values, and
 * supplies a comparator that orders items by the date of the sale each belongs to.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class GetPurchasesResponse extends BaseMindBodyResponse {

    private List<SaleItem> saleItems;

    public GetPurchasesResponse() {
    }

    public List<SaleItem> getSaleItems() {
        return saleItems;
    }

    public void setSaleItems(List<SaleItem> saleItems) {
        this.saleItems = saleItems;
    }

    /**
     * Sorts by sale date, earliest first. Items with no sale or sale date go last, and two of them
     * compare as equal.
     */
    public static Comparator<SaleItem> getSaleItemComparatorByDate() {
        return new Comparator<SaleItem>() {

            @Override
            public int compare(SaleItem lhs, SaleItem rhs) {
                // saleDate returns null both for a missing sale and for a missing date, so these
                // checks cover both cases; it is called afresh in each test rather than cached.
                if (saleDate(lhs) == null && saleDate(rhs) == null) {
                    return 0;
                } else if (saleDate(lhs) == null && saleDate(rhs) != null) {
                    return 1;
                } else if (saleDate(lhs) != null && saleDate(rhs) == null) {
                    return -1;
                }
                return saleDate(lhs).compareTo(saleDate(rhs));
            }
        };
    }

    /**
     * Example: an item with no Sale and one whose sale is dated the 3rd sort as the 3rd first,
     * then the item with no Sale, without any NullPointerException.
     */
    private static Date saleDate(SaleItem item) {
        return item.getSale() == null ? null : item.getSale().getSaleDateTime();
    }

    @Override
    public String toString() {
        return "GetPurchasesResponse [saleItems=" + saleItems + ", getStatus()=" + getStatus()
                + ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail()
                + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
                + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }
}
