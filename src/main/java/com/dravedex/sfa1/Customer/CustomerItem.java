/*
 * Holds one customer row for the list adapter: the text it displays, a visit status that picks the
 * icon, an optional photo path, and the route and customer ids that a tap reports.
 */
package com.dravedex.sfa1.Customer;

public class CustomerItem {
    String name;
    String code;
    /**
     * The adapter shows misscall for 1, successvisit for 3, and waiting for any other value.
     */
    int visitStatus;
    String subtitle;
    int routeId;
    String contact;
    String callObjective;
    String address;
    /**
     * An absolute file path; when it is null or the file does not exist, the card shows no photo.
     */
    String imagePath;
    String taxNumber;
    String email;
    String credit;
    String creditTerm;
    int customerId;
    int sequence;

    /**
     * The parameter order differs from the field order (visitStatus is third, routeId thirteenth),
     * so callers must follow this signature exactly.
     */
    CustomerItem(int customerId, int sequence, int visitStatus, String name, String code, String contact,
                 String taxNumber, String imagePath, String address, String credit, String creditTerm,
                 String subtitle, int routeId, String email, String callObjective) {
        this.customerId = customerId;
        this.sequence = sequence;
        this.name = name;
        this.code = code;
        this.contact = contact;
        this.address = address;
        this.visitStatus = visitStatus;
        this.imagePath = imagePath;
        this.taxNumber = taxNumber;
        this.credit = credit;
        this.creditTerm = creditTerm;
        this.subtitle = subtitle;
        this.routeId = routeId;
        this.email = email;
        this.callObjective = callObjective;
    }
}
