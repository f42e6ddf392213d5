/*
 * Carries a client's services from a response with the inherited status and paging fields, and
 * supplies a comparator that orders services by payment date, earliest first. The list field has
 * package access, so classes in this package can reach it without the getter.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

public class GetClientServicesResponse extends BaseMindBodyResponse {
	List<ClientService> clientServices;

	public List<ClientService> getClientServices() {
		return clientServices;
	}

	public void setClientServices(List<ClientService> clientServices) {
		this.clientServices = clientServices;
	}
	
	
	
	public static Comparator<ClientService> getClientServiceComparatorByDate() {
        return new Comparator<ClientService>() {

            @Override
            public int compare(ClientService lhs, ClientService rhs) {
                // Services without a payment date go last; two undated services compare equal, so
                // a stable sort such as Collections.sort keeps them in their original order.
                if (lhs.getPaymentDate() == null && rhs.getPaymentDate() == null) {
                    return 0;
                } else if (lhs.getPaymentDate() == null && rhs.getPaymentDate() != null) {
                    return 1;
                } else if (lhs.getPaymentDate() != null && rhs.getPaymentDate() == null) {
                    return -1;
                }
                // Both dates are non-null here, so the natural date order applies, e.g. an earlier
                // payment gives a negative result.
                return lhs.getPaymentDate().compareTo(rhs.getPaymentDate());
            }

        };
    }

	@Override
	public String toString() {
		return "GetClientServicesResponse [clientServices=" + clientServices + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage() + ", getXmlDetail()="
				+ getXmlDetail() + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount()
				+ "]";
	}
}
