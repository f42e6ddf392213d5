package stubserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;

import stubserver.Seed.Appointment;
import stubserver.Seed.Availability;
import stubserver.Seed.ClassInst;
import stubserver.Seed.Client;
import stubserver.Seed.ClientService;
import stubserver.Seed.Sale;
import stubserver.Seed.SaleItem;
import stubserver.Seed.Schedule;
import stubserver.Seed.Service;
import stubserver.Seed.SessionType;
import stubserver.Seed.Site;
import stubserver.Seed.Staff;
import stubserver.Seed.Visit;
import stubserver.Seed.WaitEntry;

/**
 * Stands in for the SOAP booking API (POST /0_5/&lt;X&gt;Service.asmx, operation named by the SOAPAction
 * header): every operation the app sends, worked out on the seed data in memory. Each call's source
 * credentials and site (and user credentials, when sent) are checked; the reply is
 * &lt;Op&gt;Response/&lt;Op&gt;Result with Status, ErrorCode, Message and the data. Unknown operations and
 * unreadable envelopes get a SOAP fault.
 */
public final class SoapServer extends StubHttpServer {

    private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String[] CLIENT_FIELDS = {"ID", "FirstName", "MiddleName", "LastName", "Email",
            "EmailOptIn", "AddressLine1", "AddressLine2", "City", "State", "PostalCode", "Country", "MobilePhone",
            "HomePhone", "WorkPhone", "Gender", "BirthDate", "ReferredBy", "EmergencyContactInfoName",
            "EmergencyContactInfoPhone", "EmergencyContactInfoRelationship", "Username", "PhotoURL"};
    /** The message the app recognises for a booking without payment (its ErrorConstants). */
    private static final String NO_PAYMENT = "ClientID %s has no available payments for ClassID %s";

    private final Seed seed;
    private final String imageBase;

    SoapServer(Seed seed, String imageBase) {
        this.seed = seed;
        this.imageBase = imageBase;
    }

    /** A refused request: its status, error code and message make the whole reply. */
    private static final class Refusal extends RuntimeException {
        final String status, code;

        Refusal(String status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private static Refusal invalid(String message) {
        return new Refusal("InvalidParameters", "201", message);
    }

    /** Reply header values; the data goes to the Xml given to the operation. */
    private static final class Reply {
        String status = "Success", code = "200", message;
        int count;

        Reply(int count) {
            this.count = count;
        }

        Reply failedIf(boolean failed) {
            if (failed) {
                status = "FailedAction";
                code = "600";
                message = "One or more actions failed.";
            }
            return this;
        }
    }

    // ------------------------------------------------------------------ transport

    @Override
    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!"POST".equals(ex.getRequestMethod()) || !path.matches("/0_5/[A-Za-z]+Service\\.asmx")) {
            send(ex, 404, "text/plain; charset=utf-8", "No service at " + path);
            return;
        }
        Element op;
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = in.readAllBytes();
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element envelope = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
            op = first(child(envelope, "Body"));
        } catch (Exception e) {
            send(ex, 400, "text/xml; charset=utf-8", fault("Unreadable request: " + e.getMessage()));
            return;
        }
        String action = ex.getRequestHeaders().getFirst("SOAPAction");
        String name = op == null ? null : op.getLocalName();
        if (action != null) {
            action = action.replace("\"", "").trim();
            action = action.substring(action.lastIndexOf('/') + 1);
        }
        Element req = op == null ? null : child(op, "Request");
        if (req == null || (action != null && !action.equals(name))) {
            send(ex, 500, "text/xml; charset=utf-8", fault("The SOAPAction and the body do not name the same operation."));
            return;
        }
        Xml data = new Xml();
        Reply reply;
        synchronized (seed) {
            try {
                reply = call(name, auth(req), req, data);
            } catch (Refusal r) {
                reply = new Reply(0);
                reply.status = r.status;
                reply.code = r.code;
                reply.message = r.getMessage();
                data = new Xml();
            } catch (UnsupportedOperationException u) {
                send(ex, 500, "text/xml; charset=utf-8", fault("Unknown operation " + name + "."));
                return;
            }
        }
        Xml out = new Xml();
        out.sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"")
                .append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>")
                .append('<').append(name).append("Response xmlns=\"").append(op.getNamespaceURI() == null ? "" : op.getNamespaceURI()).append("\">");
        out.open(name + "Result").el("Status", reply.status).el("ErrorCode", reply.code).el("Message", reply.message)
                .el("XMLDetail", text(req, "XMLDetail")).el("ResultCount", reply.count).el("CurrentPageIndex", 0)
                .el("TotalPageCount", 1);
        out.sb.append(data.sb);
        out.close(name + "Result").close(name + "Response");
        out.sb.append("</soap:Body></soap:Envelope>");
        send(ex, 200, "text/xml; charset=utf-8", out.sb.toString());
    }

    private static String fault(String message) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + Xml.esc(message)
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    private Site auth(Element req) {
        Element sc = child(req, "SourceCredentials");
        List<String> siteIds = items(sc, "SiteIDs");
        Site site = siteIds.size() == 1 ? seed.sites.get(siteIds.get(0)) : null;
        if (site == null || !site.sourceName.equals(text(sc, "SourceName")) || !site.sourcePass.equals(text(sc, "Password"))) {
            throw new Refusal("InvalidCredentials", "102", "Invalid SourceCredentials or SiteID.");
        }
        Element uc = child(req, "UserCredentials");
        if (uc != null && (!site.user.equalsIgnoreCase(String.valueOf(text(uc, "Username")))
                || !site.userPass.equals(text(uc, "Password")) || !items(uc, "SiteIDs").equals(siteIds))) {
            throw new Refusal("InvalidCredentials", "103", "Invalid UserCredentials.");
        }
        return site;
    }

    private Reply call(String op, Site s, Element req, Xml x) {
        switch (op) {
            case "ValidateLogin": return validateLogin(s, req, x);
            case "GetClients": return getClients(s, req, x);
            case "GetClientAccountBalances": return getClientAccountBalances(s, req, x);
            case "SendUserNewPassword": return sendUserNewPassword(s, req);
            case "AddOrUpdateClients": return addOrUpdateClients(s, req, x);
            case "GetRequiredClientFields": return strings(x, "RequiredClientFields", s.requiredFields);
            case "GetClientReferralTypes": return strings(x, "ReferralTypes", s.referralTypes);
            case "GetAcceptedCardType": return strings(x, "CardTypes", s.cardTypes);
            case "GetPrograms": return getPrograms(s, req, x);
            case "GetClientServices": return getClientServices(s, req, x);
            case "GetClientPurchases": return getClientPurchases(s, req, x);
            case "GetClientSchedule": return getClientSchedule(s, req, x);
            case "GetClasses": return getClasses(s, req, x);
            case "GetClassVisits": return getClassVisits(s, req, x);
            case "GetClassSchedules": return getClassSchedules(s, req, x);
            case "GetEnrollments": return getEnrollments(s, req, x);
            case "AddClientsToClasses": return addClientsToClasses(s, req, x);
            case "RemoveClientsFromClasses": return removeClientsFromClasses(s, req, x);
            case "RemoveFromWaitlist": return removeFromWaitlist(s, req);
            case "AddClientsToEnrollments": return addClientsToEnrollments(s, req, x);
            case "GetBookableItems": return getBookableItems(s, req, x);
            case "GetActiveSessionTimes": return getActiveSessionTimes(s, req, x);
            case "AddOrUpdateAppointments": return addOrUpdateAppointments(s, req, x);
            case "GetServices": return getServices(s, req, x);
            case "CheckoutShoppingCart": return checkout(s, req, x);
            case "SelectDataXml": return selectDataXml(s, req, x);
            default: throw new UnsupportedOperationException(op);
        }
    }

    // ------------------------------------------------------------------ clients

    private Reply validateLogin(Site s, Element req, Xml x) {
        String user = text(req, "Username"), pass = text(req, "Password");
        for (Client c : s.clients.values()) {
            if (c.fields.get("Username").equalsIgnoreCase(String.valueOf(user)) && c.fields.get("Password").equals(pass)) {
                x.el("GUID", UUID.randomUUID());
                client(x, c, false, null, null);
                return new Reply(1);
            }
        }
        throw new Refusal("InvalidCredentials", "104", "Invalid username or password.");
    }

    private Reply getClients(Site s, Element req, Xml x) {
        boolean card = items(req, "Fields").contains("Clients.ClientCreditCard");
        int n = 0;
        x.open("Clients");
        for (String id : items(req, "ClientIDs")) {
            Client c = s.clients.get(id);
            if (c != null) {
                client(x, c, card, null, null);
                n++;
            }
        }
        x.close("Clients");
        return new Reply(n);
    }

    private Reply getClientAccountBalances(Site s, Element req, Xml x) {
        x.open("Clients");
        List<String> ids = items(req, "ClientIDs");
        for (String id : ids) {
            Client c = client(s, id);
            x.open("Client").el("ID", id).el("FirstName", c.fields.get("FirstName"))
                    .el("LastName", c.fields.get("LastName")).el("AccountBalance", c.balance).close("Client");
        }
        x.close("Clients");
        return new Reply(ids.size());
    }

    private Reply sendUserNewPassword(Site s, Element req) {
        String mail = String.valueOf(text(req, "UserEmail"));
        for (Client c : s.clients.values()) {
            if (mail.equalsIgnoreCase(c.fields.get("Email")) || mail.equalsIgnoreCase(c.fields.get("Username"))) {
                // No e-mail is sent and the client's stored password is left unchanged. Only the
                // success message comes back, whereas the real operation sends the user a new
                // password.
                Reply r = new Reply(0);
                r.message = "A new password has been sent to " + mail + ".";
                return r;
            }
        }
        throw invalid("No client has the e-mail address " + mail + ".");
    }

    private Reply addOrUpdateClients(Site s, Element req, Xml x) {
        boolean update = "Update".equals(text(req, "UpdateAction"));
        boolean failed = false;
        List<Element> list = elements(child(req, "Clients"));
        x.open("Clients");
        for (Element e : list) {
            Map<String, String> given = new LinkedHashMap<>();
            for (Element f : elements(e)) {
                given.put(f.getLocalName(), f.getTextContent().trim());
            }
            List<String> messages = new ArrayList<>();
            Client c = update ? s.clients.get(given.get("ID")) : new Client();
            if (c == null) {
                messages.add("Client ID " + given.get("ID") + " was not found.");
            }
            if (!update) {
                Set<String> required = new LinkedHashSet<>();
                for (String f : new String[]{"Username", "Password", "FirstName", "LastName"}) required.add(f);
                for (String f : s.requiredFields) {
                    if (f.equals("EmergContact")) {
                        required.add("EmergencyContactInfoName");
                        required.add("EmergencyContactInfoPhone");
                        required.add("EmergencyContactInfoRelationship");
                    } else {
                        required.add(f.equals("IsMale") ? "Gender" : f);
                    }
                }
                if (s.showLiability) required.add("LiabilityRelease");
                for (String f : required) {
                    String v = given.get(f);
                    if (v == null || v.isEmpty() || (f.equals("LiabilityRelease") && !v.equalsIgnoreCase("true"))) {
                        messages.add(f + " is required.");
                    }
                }
            }
            String user = given.get("Username");
            if (c != null && user != null && !user.isEmpty()) {
                for (Client o : s.clients.values()) {
                    if (o != c && o.fields.get("Username").equalsIgnoreCase(user)) {
                        messages.add("Username " + user + " is already in use.");
                    }
                }
            }
            if (messages.isEmpty()) {
                for (String f : CLIENT_FIELDS) {
                    if (!f.equals("ID") && !f.equals("PhotoURL") && given.containsKey(f)) c.fields.put(f, given.get(f));
                }
                if (given.containsKey("Password")) c.fields.put("Password", given.get("Password"));
                if (!update) {
                    long max = 0;
                    for (String id : s.clients.keySet()) max = Math.max(max, Long.parseLong(id));
                    c.fields.put("ID", String.valueOf(max + 1));
                    if (c.fields.get("Email") == null || c.fields.get("Email").isEmpty()) c.fields.put("Email", user);
                    s.clients.put(c.id(), c);
                }
                client(x, c, false, update ? "Updated" : "Added", messages);
            } else {
                failed = true;
                x.open("Client").el("ID", given.get("ID")).el("FirstName", given.get("FirstName"))
                        .el("LastName", given.get("LastName")).el("Username", user).el("Action", "Failed");
                messages(x, messages).close("Client");
            }
        }
        x.close("Clients");
        return new Reply(list.size()).failedIf(failed);
    }

    private Reply strings(Xml x, String container, List<String> values) {
        x.open(container);
        for (String v : values) x.el("string", v);
        x.close(container);
        return new Reply(values.size());
    }

    // ------------------------------------------------------------------ programs, services, purchases

    private Reply getPrograms(Site s, Element req, Xml x) {
        boolean onlineOnly = Boolean.parseBoolean(text(req, "OnlineOnly"));
        int n = 0;
        x.open("Programs");
        for (Seed.Program p : s.programs.values()) {
            if (p.online || !onlineOnly) {
                program(x, p);
                n++;
            }
        }
        x.close("Programs");
        return new Reply(n);
    }

    private Reply getClientServices(Site s, Element req, Xml x) {
        Client c = client(s, text(req, "ClientID"));
        Set<Integer> programs = ints(items(req, "ProgramIDs"));
        LocalDate from = date(req, "StartDate"), to = date(req, "EndDate");
        int n = 0;
        x.open("ClientServices");
        for (ClientService cs : s.clientServices) {
            if (cs.clientId.equals(c.id()) && (programs.isEmpty() || programs.contains(cs.programId))
                    && cs.remaining > 0 && !cs.active.isAfter(to) && !cs.expires.isBefore(from)) {
                x.open("ClientService").el("ID", cs.id).el("Current", true).el("Count", cs.count)
                        .el("Remaining", cs.remaining).el("Name", cs.name).el("PaymentDate", dt(cs.paid))
                        .el("ActiveDate", dt(cs.active)).el("ExpirationDate", dt(cs.expires));
                program(x, s.programs.get(cs.programId));
                x.close("ClientService");
                n++;
            }
        }
        x.close("ClientServices");
        return new Reply(n);
    }

    private Reply getClientPurchases(Site s, Element req, Xml x) {
        Client c = client(s, text(req, "ClientID"));
        LocalDate from = date(req, "StartDate"), to = date(req, "EndDate");
        int n = 0;
        x.open("Purchases");
        for (Sale sale : s.sales) {
            LocalDate d = sale.at.toLocalDate();
            if (sale.clientId.equals(c.id()) && !d.isBefore(from) && !d.isAfter(to)) {
                for (SaleItem i : sale.items) {
                    x.open("SaleItem").open("Sale").el("ID", sale.id).el("SaleDate", dt(d))
                            .el("SaleTime", sale.at.toLocalTime().toString()).el("SaleDateTime", DT.format(sale.at));
                    location(x, s, sale.locationId);
                    x.close("Sale").el("Description", i.description).el("AccountPayment", false).el("Price", i.price)
                            .el("AmountPaid", i.paid).el("Discount", "0.00").el("Tax", i.tax).el("Returned", false)
                            .el("Quantity", i.quantity).close("SaleItem");
                    n++;
                }
            }
        }
        x.close("Purchases");
        return new Reply(n);
    }

    private Reply getServices(Site s, Element req, Xml x) {
        int location = integer(text(req, "LocationID"), "LocationID");
        if (!s.locations.containsKey(location)) throw invalid("Invalid LocationID " + location + ".");
        Set<Integer> programs = ints(items(req, "ProgramIDs"));
        int n = 0;
        x.open("Services");
        for (Service v : s.services.values()) {
            if (programs.isEmpty() || programs.contains(v.programId)) {
                x.open("Service").el("Price", v.price).el("OnlinePrice", v.online).el("TaxRate", v.tax)
                        .el("ProductID", v.productId).el("ID", v.id).el("Name", v.name).el("Count", v.count)
                        .close("Service");
                n++;
            }
        }
        x.close("Services");
        return new Reply(n);
    }

    private Reply checkout(Site s, Element req, Xml x) {
        Client c = client(s, text(req, "ClientID"));
        List<Service> cart = new ArrayList<>();
        List<Integer> quantities = new ArrayList<>();
        BigDecimal sub = BigDecimal.ZERO, tax = BigDecimal.ZERO;
        for (Element ci : elements(child(req, "CartItems"))) {
            String id = text(child(ci, "Item"), "ID");
            Service v = s.services.get(id);
            for (Service o : s.services.values()) {
                if (v == null && String.valueOf(o.productId).equals(id)) v = o;
            }
            if (v == null) throw invalid("Service ID " + id + " was not found.");
            int q = integer(text(ci, "Quantity"), "Quantity");
            if (q < 1) throw invalid("Quantity must be at least 1.");
            cart.add(v);
            quantities.add(q);
            sub = sub.add(v.online.multiply(BigDecimal.valueOf(q)));
            tax = tax.add(v.online.multiply(v.tax).multiply(BigDecimal.valueOf(q)));
        }
        if (cart.isEmpty()) throw invalid("The shopping cart is empty.");
        BigDecimal total = sub.add(tax).setScale(2, RoundingMode.HALF_UP);
        BigDecimal paid = BigDecimal.ZERO, debit = BigDecimal.ZERO;
        int n = 0;
        for (Element p : elements(child(req, "Payments"))) {
            n++;
            String type = p.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "type");
            type = type.substring(type.indexOf(':') + 1);
            BigDecimal amount = money(text(p, "Amount"), "Amount");
            if (amount.signum() < 0) throw payment("Payment " + n + " must have a positive amount.");
            if (type.equals("CompInfo")) {
                if (total.signum() != 0 || amount.signum() != 0) {
                    throw payment("Payment " + n + " is a comp, which needs a cart total of zero.");
                }
            } else if (type.equals("DebitAccountInfo")) {
                if (amount.compareTo(c.balance) > 0) {
                    throw payment("Payment method  does not allow for payments greater than " + c.balance);
                }
                debit = debit.add(amount);
            } else if (type.equals("StoredCardInfo")) {
                String last = text(p, "LastFour");
                if (c.card == null || !c.card.lastFour().equals(last)) {
                    throw payment("Card Authorization Failed: client " + c.id() + " has no stored card ending in " + last + ".");
                }
                checkCard(s, c.card.number, c.card.month, c.card.year);
            } else if (type.equals("CreditCardInfo")) {
                checkCard(s, String.valueOf(text(p, "CreditCardNumber")).replaceAll("[ -]", ""),
                        text(p, "ExpMonth"), text(p, "ExpYear"));
            } else {
                throw invalid("Payment " + n + " has an unknown type " + type + ".");
            }
            paid = paid.add(amount);
        }
        if (paid.subtract(total).abs().compareTo(new BigDecimal("0.005")) > 0) {
            throw payment("The payments total " + paid + " but the shopping cart totals " + total + ".");
        }
        // Every check passed: record the sale, take the balance, add what was bought.
        c.balance = c.balance.subtract(debit);
        Sale sale = new Sale();
        sale.id = s.nextId++;
        sale.clientId = c.id();
        sale.at = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        sale.locationId = s.locations.keySet().iterator().next();
        x.open("ShoppingCart").el("ID", UUID.randomUUID()).open("CartItems");
        for (int i = 0; i < cart.size(); i++) {
            Service v = cart.get(i);
            int q = quantities.get(i);
            SaleItem item = new SaleItem();
            item.serviceId = v.id;
            item.description = v.name;
            item.quantity = q;
            item.price = v.online.multiply(BigDecimal.valueOf(q)).setScale(2, RoundingMode.HALF_UP);
            item.tax = item.price.multiply(v.tax).setScale(2, RoundingMode.HALF_UP);
            item.paid = item.price.add(item.tax);
            sale.items.add(item);
            ClientService cs = new ClientService();
            cs.id = s.nextId++;
            cs.clientId = c.id();
            cs.programId = v.programId;
            cs.name = v.name;
            cs.count = cs.remaining = v.count * q;
            cs.paid = cs.active = LocalDate.now();
            cs.expires = cs.active.plusDays(v.days);
            s.clientServices.add(cs);
            x.open("CartItem").el("ID", i + 1).el("Quantity", q).open("Item").el("Price", v.price)
                    .el("OnlinePrice", v.online).el("TaxRate", v.tax).el("ProductID", v.productId).el("ID", v.id)
                    .el("Name", v.name).el("Count", v.count).close("Item").el("DiscountAmount", "0.00").close("CartItem");
        }
        s.sales.add(sale);
        x.close("CartItems").el("SubTotal", sub.setScale(2, RoundingMode.HALF_UP)).el("DiscountTotal", "0.00")
                .el("TaxTotal", tax.setScale(2, RoundingMode.HALF_UP)).el("GrandTotal", total).close("ShoppingCart");
        return new Reply(1);
    }

    private static Refusal payment(String message) {
        return new Refusal("InvalidParameters", "901", message);
    }

    private static void checkCard(Site s, String number, String month, String year) {
        // Cards are never sent anywhere for authorization. Any 13 to 19 digit number that passes
        // the Luhn check is approved, except one fixed number that is always declined. A real
        // payment service instead authorizes the charge with the card network.
        if (!number.matches("\\d{13,19}") || !luhn(number) || number.equals("4000000000000002")) {
            throw payment("Card Authorization Failed: the card was declined.");
        }
        String type = number.startsWith("4") ? "Visa" : number.matches("5[1-5].*|2[2-7].*") ? "MasterCard"
                : number.matches("3[47].*") ? "AmericanExpress" : number.startsWith("6") ? "Discover" : "Unknown";
        if (!s.cardTypes.contains(type)) throw payment("Card type " + type + " is not accepted.");
        YearMonth exp;
        try {
            exp = YearMonth.of(Integer.parseInt(year.trim()), Integer.parseInt(month.trim()));
        } catch (RuntimeException e) {
            throw payment("Card Authorization Failed: invalid expiration date.");
        }
        if (exp.isBefore(YearMonth.now())) throw payment("Card Authorization Failed: the card has expired.");
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    // ------------------------------------------------------------------ classes and workshops

    private Reply getClasses(Site s, Element req, Xml x) {
        LocalDate from = date(req, "StartDateTime"), to = date(req, "EndDateTime");
        Set<Integer> descriptions = ints(items(req, "ClassDescriptionIDs")), ids = ints(items(req, "ClassIDs"));
        Set<Integer> locations = locations(s, req);
        boolean hide = Boolean.parseBoolean(text(req, "HideCanceledClasses"));
        List<ClassInst> list = new ArrayList<>();
        for (ClassInst c : s.classes.values()) {
            if (!c.date.isBefore(from) && !c.date.isAfter(to) && !(hide && c.cancelled)
                    && (descriptions.isEmpty() || descriptions.contains(c.schedule.descriptionId))
                    && (ids.isEmpty() || ids.contains(c.id))
                    && (locations.isEmpty() || locations.contains(c.schedule.locationId))) {
                list.add(c);
            }
        }
        list.sort(Comparator.comparing(ClassInst::start).thenComparing(c -> c.id));
        x.open("Classes");
        for (ClassInst c : list) klass(x, s, c, null);
        x.close("Classes");
        return new Reply(list.size());
    }

    private Reply getClassVisits(Site s, Element req, Xml x) {
        ClassInst c = klass(s, text(req, "ClassID"));
        klass(x, s, c, y -> {
            y.open("Visits");
            for (Visit v : visits(s, c.id)) visit(y, s, v);
            y.close("Visits");
        });
        return new Reply(1);
    }

    private Reply getClassSchedules(Site s, Element req, Xml x) {
        LocalDate from = date(req, "StartDate"), to = date(req, "EndDate");
        List<String> ids = items(req, "ClassScheduleIDs");
        for (String id : ids) {
            Schedule sc = s.schedules.get(integer(id, "ClassScheduleID"));
            if (sc == null) throw invalid("ClassScheduleID " + id + " was not found.");
            schedule(x, s, sc, y -> {
                y.open("Classes");
                for (ClassInst c : sc.classes) {
                    if (!c.date.isBefore(from) && !c.date.isAfter(to)) klass(y, s, c, null);
                }
                y.close("Classes");
            });
        }
        return new Reply(ids.size());
    }

    private Reply getEnrollments(Site s, Element req, Xml x) {
        LocalDate from = date(req, "StartDate"), to = date(req, "EndDate");
        Set<Integer> locations = locations(s, req);
        int n = 0;
        x.open("Enrollments");
        for (Schedule sc : s.schedules.values()) {
            if (s.isEnrollment(sc) && !sc.classes.isEmpty() && (locations.isEmpty() || locations.contains(sc.locationId))
                    && !sc.classes.get(0).date.isAfter(to) && !sc.classes.get(sc.classes.size() - 1).date.isBefore(from)) {
                schedule(x, s, sc, null);
                n++;
            }
        }
        x.close("Enrollments");
        return new Reply(n);
    }

    private Reply addClientsToClasses(Site s, Element req, Xml x) {
        boolean waitlist = Boolean.parseBoolean(text(req, "Waitlist"));
        List<Client> clients = clients(s, items(req, "ClientIDs"));
        List<ClassInst> classes = new ArrayList<>();
        for (String id : items(req, "ClassIDs")) classes.add(klass(s, id));
        boolean failed = false;
        x.open("Classes");
        for (ClassInst c : classes) {
            List<String[]> results = new ArrayList<>();
            for (Client cl : clients) {
                String message = book(s, c, cl, waitlist);
                failed |= message != null && !message.startsWith("+");
                results.add(new String[]{cl.id(), message});
            }
            klass(x, s, c, y -> clientResults(y, s, results));
        }
        x.close("Classes");
        return new Reply(classes.size()).failedIf(failed);
    }

    /** Books one client; null when booked, "+..." when put on the waitlist, else why not. */
    private String book(Site s, ClassInst c, Client cl, boolean waitlist) {
        if (!visit(s, c.id, cl.id()).isEmpty()) {
            return "Client is already booked at this time\n" + name(s, c) + " " + DT.format(c.start());
        }
        if (c.cancelled) return "ClassID: " + c.id + " - The class has been cancelled.";
        if (!c.start().isAfter(LocalDateTime.now())) return "ClassID: " + c.id + " - Client is outside scheduling window.";
        if (!s.programOf(c.schedule).online) return "ClassID: " + c.id + " - The class can not be booked online.";
        if (full(s, c)) {
            if (!waitlist || !c.schedule.waitlist) return "ClassID: " + c.id + " - The class is full.";
            for (WaitEntry w : s.waitlist) {
                if (w.classId == c.id && w.clientId.equals(cl.id())) {
                    return "ClientID " + cl.id() + " in waitlist - Client is already in waitlist.";
                }
            }
            WaitEntry w = new WaitEntry();
            w.id = s.nextId++;
            w.clientId = cl.id();
            w.classId = c.id;
            w.requested = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
            s.waitlist.add(w);
            return "+Client added to the waitlist.";
        }
        ClientService cs = payment(s, cl.id(), s.programOf(c.schedule).id, c.date);
        if (cs == null) return String.format((Locale) null, NO_PAYMENT, cl.id(), String.valueOf(c.id));
        cs.remaining--;
        Visit v = new Visit();
        v.id = (int) s.nextId++;
        v.clientId = cl.id();
        v.classId = c.id;
        v.serviceId = cs.id;
        v.web = true;
        s.visits.add(v);
        return null;
    }

    private Reply removeClientsFromClasses(Site s, Element req, Xml x) {
        boolean late = Boolean.parseBoolean(text(req, "LateCancel"));
        List<Client> clients = clients(s, items(req, "ClientIDs"));
        List<ClassInst> classes = new ArrayList<>();
        for (String id : items(req, "ClassIDs")) classes.add(klass(s, id));
        boolean failed = false;
        x.open("Classes");
        for (ClassInst c : classes) {
            List<String[]> results = new ArrayList<>();
            for (Client cl : clients) {
                List<Visit> booked = visit(s, c.id, cl.id());
                String message = null;
                if (booked.isEmpty()) {
                    message = "Client " + cl.id() + " is not booked into ClassID " + c.id + ".";
                } else if (!c.start().isAfter(LocalDateTime.now())) {
                    message = "ClassID: " + c.id + " - Client is outside scheduling window.";
                } else if (!late && !c.start().isAfter(LocalDateTime.now().plusHours(c.schedule.lateCancel))) {
                    message = "ClassID: " + c.id + " - Cancelling now is a late cancel.";
                } else {
                    for (Visit v : booked) {
                        s.visits.remove(v);
                        ClientService cs = service(s, v.serviceId);
                        if (!late && cs != null) cs.remaining++;
                    }
                }
                failed |= message != null;
                results.add(new String[]{cl.id(), message == null ? "+" : message});
            }
            klass(x, s, c, y -> clientResults(y, s, results, "Removed"));
        }
        x.close("Classes");
        return new Reply(classes.size()).failedIf(failed);
    }

    private Reply removeFromWaitlist(Site s, Element req) {
        List<WaitEntry> found = new ArrayList<>();
        for (String id : items(req, "WaitlistEntryIDs")) {
            WaitEntry hit = null;
            for (WaitEntry w : s.waitlist) {
                if (String.valueOf(w.id).equals(id)) hit = w;
            }
            if (hit == null) throw invalid("Waitlist entry " + id + " was not found.");
            found.add(hit);
        }
        if (found.isEmpty()) throw invalid("WaitlistEntryIDs are required.");
        s.waitlist.removeAll(found);
        return new Reply(found.size());
    }

    private Reply addClientsToEnrollments(Site s, Element req, Xml x) {
        boolean waitlist = Boolean.parseBoolean(text(req, "Waitlist"));
        LocalDate forward = date(req, "EnrollDateForward");
        List<Client> clients = clients(s, items(req, "ClientIDs"));
        List<Schedule> schedules = new ArrayList<>();
        for (String id : items(req, "ClassScheduleIDs")) {
            Schedule sc = s.schedules.get(integer(id, "ClassScheduleID"));
            if (sc == null || !s.isEnrollment(sc)) throw invalid("ClassScheduleID " + id + " is not a workshop.");
            schedules.add(sc);
        }
        boolean failed = false;
        x.open("Enrollments");
        for (Schedule sc : schedules) {
            List<String[]> results = new ArrayList<>();
            for (Client cl : clients) {
                String message = enroll(s, sc, cl, forward, waitlist);
                failed |= message != null && !message.startsWith("+");
                results.add(new String[]{cl.id(), message});
            }
            schedule(x, s, sc, y -> clientResults(y, s, results));
        }
        x.close("Enrollments");
        return new Reply(schedules.size()).failedIf(failed);
    }

    private String enroll(Site s, Schedule sc, Client cl, LocalDate forward, boolean waitlist) {
        LocalDateTime now = LocalDateTime.now();
        List<ClassInst> sessions = new ArrayList<>();
        for (ClassInst c : sc.classes) {
            if (!c.cancelled && !c.date.isBefore(forward) && c.start().isAfter(now)) sessions.add(c);
        }
        if (sessions.isEmpty()) return "ClassID: " + sc.id + " - Client is outside scheduling window.";
        Set<String> enrolled = new TreeSet<>();
        for (ClassInst c : sessions) {
            for (Visit v : visits(s, c.id)) enrolled.add(v.clientId);
        }
        if (enrolled.contains(cl.id())) {
            return "Client is already booked at this time\n" + s.descriptions.get(sc.descriptionId).name;
        }
        if (!s.programOf(sc).online) return "ClassID: " + sc.id + " - The workshop can not be booked online.";
        if (enrolled.size() >= sc.max) {
            if (!waitlist || !sc.waitlist) return "ClassScheduleID: " + sc.id + " - The workshop is full.";
            WaitEntry w = new WaitEntry();
            w.id = s.nextId++;
            w.clientId = cl.id();
            w.classId = sessions.get(0).id;
            w.requested = now.truncatedTo(ChronoUnit.SECONDS);
            w.dateForward = forward;
            s.waitlist.add(w);
            return "+Client added to the waitlist.";
        }
        ClientService cs = payment(s, cl.id(), s.programOf(sc).id, sessions.get(0).date);
        if (cs == null) return String.format((Locale) null, NO_PAYMENT, cl.id(), String.valueOf(sc.id));
        cs.remaining--;
        for (ClassInst c : sessions) {
            Visit v = new Visit();
            v.id = (int) s.nextId++;
            v.clientId = cl.id();
            v.classId = c.id;
            v.web = true;
            s.visits.add(v);
        }
        return null;
    }

    private Reply getClientSchedule(Site s, Element req, Xml x) {
        Client c = client(s, text(req, "ClientID"));
        LocalDate from = date(req, "StartDate"), to = date(req, "EndDate");
        Set<Integer> locations = locations(s, req);
        List<Object[]> found = new ArrayList<>();
        for (Visit v : s.visits) {
            ClassInst k = s.classes.get(v.classId);
            if (v.clientId.equals(c.id()) && !k.date.isBefore(from) && !k.date.isAfter(to)
                    && (locations.isEmpty() || locations.contains(k.schedule.locationId))) {
                found.add(new Object[]{k.start(), v});
            }
        }
        for (Appointment a : s.appointments) {
            LocalDate d = a.start.toLocalDate();
            if (a.clientId.equals(c.id()) && !d.isBefore(from) && !d.isAfter(to)
                    && (locations.isEmpty() || locations.contains(a.locationId))) {
                found.add(new Object[]{a.start, a});
            }
        }
        found.sort(Comparator.comparing(o -> (LocalDateTime) o[0]));
        x.open("Visits");
        for (Object[] o : found) {
            if (o[1] instanceof Visit) {
                visit(x, s, (Visit) o[1]);
            } else {
                Appointment a = (Appointment) o[1];
                x.open("Visit").el("ID", a.id).el("ClassID", 0).el("AppointmentID", a.id)
                        .el("StartDateTime", DT.format(a.start)).el("EndDateTime", DT.format(a.end))
                        .el("Name", s.sessionTypes.get(a.sessionTypeId).name);
                staff(x, s.staff.get(a.staffId));
                location(x, s, a.locationId);
                clientRef(x, s.clients.get(a.clientId));
                x.el("WebSignup", true).el("SignedIn", true).el("MakeUp", false).el("LateCancelled", false).close("Visit");
            }
        }
        x.close("Visits");
        return new Reply(found.size());
    }

    // ------------------------------------------------------------------ appointments

    private Reply getBookableItems(Site s, Element req, Xml x) {
        Set<Integer> types = sessionTypes(s, req);
        LocalDate from = date(req, "StartDate"), to = date(req, "EndDate");
        Set<Integer> locations = locations(s, req);
        LocalDateTime now = LocalDateTime.now();
        List<Object[]> items = new ArrayList<>();
        for (Availability a : s.availability) {
            if (!locations.isEmpty() && !locations.contains(a.locationId)) continue;
            for (int d = a.from; d <= a.to; d++) {
                LocalDate date = seed.today.plusDays(d);
                if (date.isBefore(from) || date.isAfter(to)) continue;
                for (int t : a.sessionTypes) {
                    if (!types.contains(t)) continue;
                    SessionType st = s.sessionTypes.get(t);
                    for (LocalDateTime[] free : free(s, a, date, now)) {
                        LocalDateTime last = free[1].minusMinutes(st.length);
                        if (!last.isBefore(free[0])) items.add(new Object[]{free[0], free[1], last, st, a});
                    }
                }
            }
        }
        items.sort(Comparator.comparing(o -> (LocalDateTime) o[0]));
        x.open("ScheduleItems");
        for (Object[] o : items) {
            Availability a = (Availability) o[4];
            x.open("ScheduleItem").el("StartDateTime", DT.format((LocalDateTime) o[0]))
                    .el("EndDateTime", DT.format((LocalDateTime) o[1]))
                    .el("BookableEndDateTime", DT.format((LocalDateTime) o[2]));
            sessionType(x, s, (SessionType) o[3]);
            // An availability naming no known staff member gives items without staff.
            if (s.staff.containsKey(a.staffId)) staff(x, s.staff.get(a.staffId));
            location(x, s, a.locationId);
            x.close("ScheduleItem");
        }
        x.close("ScheduleItems");
        return new Reply(items.size());
    }

    /** The staff's free stretches on a day: availability less booked appointments and time gone by. */
    private List<LocalDateTime[]> free(Site s, Availability a, LocalDate date, LocalDateTime now) {
        List<LocalDateTime[]> out = new ArrayList<>();
        LocalDateTime start = date.atTime(a.start), end = date.atTime(a.end);
        if (start.isBefore(now)) {
            start = now.truncatedTo(ChronoUnit.HOURS).plusMinutes((now.getMinute() / 15 + 1) * 15);
        }
        List<Appointment> busy = new ArrayList<>();
        for (Appointment ap : s.appointments) {
            if (ap.staffId == a.staffId && ap.start.toLocalDate().equals(date)) busy.add(ap);
        }
        busy.sort(Comparator.comparing(ap -> ap.start));
        for (Appointment ap : busy) {
            if (ap.start.isAfter(start) && start.isBefore(end)) out.add(new LocalDateTime[]{start, min(ap.start, end)});
            if (ap.end.isAfter(start)) start = ap.end;
        }
        if (start.isBefore(end)) out.add(new LocalDateTime[]{start, end});
        return out;
    }

    private Reply getActiveSessionTimes(Site s, Element req, Xml x) {
        Set<Integer> types = sessionTypes(s, req);
        LocalDateTime from = dateTime(req, "StartTime"), to = dateTime(req, "EndTime");
        Set<Integer> locations = locations(s, req);
        LocalDateTime now = LocalDateTime.now();
        Set<LocalDateTime> times = new TreeSet<>();
        for (Availability a : s.availability) {
            if (!locations.isEmpty() && !locations.contains(a.locationId)) continue;
            for (int t : a.sessionTypes) {
                if (!types.contains(t)) continue;
                int length = s.sessionTypes.get(t).length;
                for (LocalDate date = from.toLocalDate(); !date.isAfter(to.toLocalDate()); date = date.plusDays(1)) {
                    long d = ChronoUnit.DAYS.between(seed.today, date);
                    if (d < a.from || d > a.to) continue;
                    for (LocalDateTime[] free : free(s, a, date, now)) {
                        for (LocalDateTime tm = free[0]; !tm.plusMinutes(length).isAfter(free[1]); tm = tm.plusMinutes(15)) {
                            if (!tm.isBefore(from) && !tm.isAfter(to)) times.add(tm);
                        }
                    }
                }
            }
        }
        x.open("Times");
        for (LocalDateTime t : times) x.el("dateTime", DT.format(t));
        x.close("Times");
        return new Reply(times.size());
    }

    private Reply addOrUpdateAppointments(Site s, Element req, Xml x) {
        if (!"AddNew".equals(text(req, "UpdateAction"))) throw invalid("UpdateAction must be AddNew.");
        List<Element> list = elements(child(req, "Appointments"));
        if (list.isEmpty()) throw invalid("Appointments are required.");
        boolean failed = false;
        x.open("Appointments");
        for (Element e : list) {
            LocalDateTime start = dateTime(e, "StartDateTime");
            int location = integer(text(child(e, "Location"), "ID"), "Location ID");
            long staffId = integer(text(child(e, "Staff"), "ID"), "Staff ID");
            Client c = client(s, text(child(e, "Client"), "ID"));
            SessionType st = s.sessionTypes.get(integer(text(child(e, "SessionType"), "ID"), "SessionType ID"));
            Staff staff = s.staff.get(staffId);
            if (st == null || staff == null || !s.locations.containsKey(location)) {
                throw invalid("Unknown session type, staff or location.");
            }
            LocalDateTime end = start.plusMinutes(st.length);
            String message = null;
            boolean covered = false;
            for (Availability a : s.availability) {
                long d = ChronoUnit.DAYS.between(seed.today, start.toLocalDate());
                covered |= a.staffId == staffId && a.locationId == location && a.sessionTypes.contains(st.id)
                        && d >= a.from && d <= a.to && !start.toLocalTime().isBefore(a.start)
                        && !end.toLocalTime().isAfter(a.end) && end.toLocalDate().equals(start.toLocalDate());
            }
            if (!start.isAfter(LocalDateTime.now())) {
                message = "The appointment start " + DT.format(start) + " has passed.";
            } else if (!covered) {
                message = "Staff " + staff.name() + " is not available for " + st.name + " at " + DT.format(start) + ".";
            } else {
                for (Appointment a : s.appointments) {
                    if (a.start.isBefore(end) && start.isBefore(a.end)) {
                        if (a.staffId == staffId) message = "Staff " + staff.name() + " Already booked at " + DT.format(a.start) + ".";
                        else if (a.clientId.equals(c.id())) message = "Client " + c.id() + " Already booked at " + DT.format(a.start) + ".";
                    }
                }
            }
            ClientService cs = message == null ? payment(s, c.id(), st.programId, start.toLocalDate()) : null;
            if (message == null && cs == null) message = "Client " + c.id() + " Needs payment for " + st.name + ".";
            Appointment a = new Appointment();
            a.clientId = c.id();
            a.staffId = staffId;
            a.sessionTypeId = st.id;
            a.locationId = location;
            a.start = start;
            a.end = end;
            a.notes = text(e, "Notes");
            if (message == null) {
                cs.remaining--;
                a.id = (int) s.nextId++;
                a.serviceId = cs.id;
                s.appointments.add(a);
            }
            failed |= message != null;
            x.open("Appointment");
            if (message == null) x.el("ID", a.id);
            x.el("StartDateTime", DT.format(start)).el("EndDateTime", DT.format(end)).el("Notes", a.notes)
                    .el("StaffRequested", true).el("Action", message == null ? "Added" : "Failed");
            messages(x, message == null ? new ArrayList<>() : Collections.singletonList(message));
            staff(x, staff);
            location(x, s, location);
            clientRef(x, c);
            sessionType(x, s, st);
            program(x, s.programs.get(st.programId));
            x.close("Appointment");
        }
        x.close("Appointments");
        return new Reply(list.size()).failedIf(failed);
    }

    // ------------------------------------------------------------------ SelectDataXml

    private Reply selectDataXml(Site s, Element req, Xml x) {
        String sql = String.valueOf(text(req, "SelectSql"));
        String lower = sql.toLowerCase(Locale.ROOT);
        List<Map<String, Object>> rows = new ArrayList<>();
        // The SelectSql text is never run as SQL. A table name found in it picks one of three
        // canned row sets, and for the waitlist only the quoted RSSID value is read from the
        // query. Any other filters, joins, columns or ordering in the statement are ignored,
        // whereas the real operation executes the statement it is given.
        if (lower.contains("from tblwaitlist")) {
            Matcher m = Pattern.compile("RSSID\\s*=\\s*'((?:[^']|'')*)'").matcher(sql);
            if (!m.find()) throw invalid("The waitlist query names no client.");
            String clientId = m.group(1).replace("''", "'");
            for (WaitEntry w : s.waitlist) {
                ClassInst c = s.classes.get(w.classId);
                Client cl = s.clients.get(w.clientId);
                if (!w.clientId.equals(clientId) || c.date.isBefore(LocalDate.now())) continue;
                int position = 0;
                for (WaitEntry o : s.waitlist) {
                    if (o.classId == w.classId && !o.requested.isAfter(w.requested)) position++;
                }
                Staff st = s.staff.get(c.schedule.staffId);
                Seed.Description d = s.descriptions.get(c.schedule.descriptionId);
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("ID", w.id);
                r.put("Position", position);
                r.put("ClassID", c.id);
                r.put("ClientID", cl.id());
                r.put("RSSID", cl.id());
                r.put("FirstName", cl.fields.get("FirstName"));
                r.put("LastName", cl.fields.get("LastName"));
                r.put("ClassScheduleID", c.schedule.id);
                r.put("ClassDescriptionID", d.id);
                r.put("ClassName", d.name);
                r.put("ClassDescription", d.text);
                r.put("ClassDate", dt(c.date));
                r.put("StartTime", DT.format(LocalDate.of(1900, 1, 1).atTime(c.schedule.start)));
                r.put("EndTime", DT.format(LocalDate.of(1900, 1, 1).atTime(c.schedule.end)));
                r.put("StartDateTime", DT.format(c.start()));
                r.put("EndDateTime", DT.format(c.end()));
                r.put("TrainerID", st.id);
                r.put("TrFirstName", st.first);
                r.put("TrLastName", st.last);
                r.put("Bio", st.bio);
                r.put("EnrollmentDateForward", w.dateForward == null ? null : dt(w.dateForward));
                r.put("RequestDateTime", DT.format(w.requested));
                r.put("Web", true);
                r.put("LocationID", c.schedule.locationId);
                r.put("LocationName", s.locations.get(c.schedule.locationId).attrs.get("Name"));
                rows.add(r);
            }
        } else if (lower.contains("tblgenopts")) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("showLiability", s.showLiability);
            r.put("liability", s.liability);
            if (s.liability != null) rows.add(r); // no liability text: the joined query has no row
        } else if (lower.contains("tblvisittypes")) {
            for (Seed.Program p : s.programs.values()) {
                if (!"Appointment".equals(p.type) || !p.online) continue;
                for (SessionType t : s.sessionTypes.values()) {
                    if (t.programId != p.id) continue;
                    Map<String, Object> r = new LinkedHashMap<>();
                    r.put("ProgramID", p.id);
                    r.put("ProgramName", p.name);
                    r.put("ID", t.id);
                    r.put("Name", t.name);
                    r.put("DefaultTimeLength", t.length);
                    r.put("VTDescription", t.description);
                    rows.add(r);
                }
            }
            rows.sort(Comparator.comparing((Map<String, Object> r) -> (String) r.get("ProgramName"))
                    .thenComparing(r -> (String) r.get("Name")));
        } else {
            throw invalid("Unsupported query.");
        }
        x.open("Results");
        for (Map<String, Object> r : rows) {
            x.open("Row");
            for (Map.Entry<String, Object> e : r.entrySet()) x.el(e.getKey(), e.getValue());
            x.close("Row");
        }
        x.close("Results");
        return new Reply(rows.size());
    }

    // ------------------------------------------------------------------ shared lookups

    private static Client client(Site s, String id) {
        Client c = id == null ? null : s.clients.get(id);
        if (c == null) throw invalid("Client ID " + id + " was not found.");
        return c;
    }

    private static List<Client> clients(Site s, List<String> ids) {
        if (ids.isEmpty()) throw invalid("ClientIDs are required.");
        List<Client> out = new ArrayList<>();
        for (String id : ids) out.add(client(s, id));
        return out;
    }

    private static ClassInst klass(Site s, String id) {
        ClassInst c = s.classes.get(integer(id, "ClassID"));
        if (c == null) throw invalid("ClassID " + id + " was not found.");
        return c;
    }

    private static Set<Integer> locations(Site s, Element req) {
        Set<Integer> ids = ints(items(req, "LocationIDs"));
        for (int id : ids) {
            if (!s.locations.containsKey(id)) throw invalid("Invalid LocationID " + id + ".");
        }
        return ids;
    }

    private static Set<Integer> sessionTypes(Site s, Element req) {
        Set<Integer> ids = ints(items(req, "SessionTypeIDs"));
        if (ids.isEmpty()) throw invalid("SessionTypeIDs are required.");
        for (int id : ids) {
            if (!s.sessionTypes.containsKey(id)) throw invalid("Invalid SessionTypeID " + id + ".");
        }
        return ids;
    }

    private static List<Visit> visits(Site s, int classId) {
        List<Visit> out = new ArrayList<>();
        for (Visit v : s.visits) {
            if (v.classId == classId) out.add(v);
        }
        return out;
    }

    private static List<Visit> visit(Site s, int classId, String clientId) {
        List<Visit> out = visits(s, classId);
        out.removeIf(v -> !v.clientId.equals(clientId));
        return out;
    }

    private static boolean full(Site s, ClassInst c) {
        List<Visit> booked = visits(s, c.id);
        long web = booked.stream().filter(v -> v.web).count();
        return booked.size() >= c.schedule.max || web >= c.schedule.web;
    }

    /** The client service paying for a visit of this program on that day: the one expiring first. */
    private static ClientService payment(Site s, String clientId, int programId, LocalDate day) {
        ClientService best = null;
        for (ClientService cs : s.clientServices) {
            if (cs.clientId.equals(clientId) && cs.programId == programId && cs.remaining > 0
                    && !day.isBefore(cs.active) && !day.isAfter(cs.expires)
                    && (best == null || cs.expires.isBefore(best.expires))) {
                best = cs;
            }
        }
        return best;
    }

    private static ClientService service(Site s, Long id) {
        for (ClientService cs : s.clientServices) {
            if (id != null && cs.id == id) return cs;
        }
        return null;
    }

    private static String name(Site s, ClassInst c) {
        return s.descriptions.get(c.schedule.descriptionId).name;
    }

    private static LocalDateTime min(LocalDateTime a, LocalDateTime b) {
        return a.isBefore(b) ? a : b;
    }

    // ------------------------------------------------------------------ reply elements

    private void klass(Xml x, Site s, ClassInst c, Consumer<Xml> extra) {
        List<Visit> booked = visits(s, c.id);
        long web = booked.stream().filter(v -> v.web).count();
        boolean full = full(s, c);
        x.open("Class").el("ClassScheduleID", c.schedule.id);
        location(x, s, c.schedule.locationId);
        x.el("MaxCapacity", c.schedule.max).el("WebCapacity", c.schedule.web).el("TotalBooked", booked.size())
                .el("WebBooked", web).el("IsCanceled", c.cancelled).el("Substitute", false).el("Active", true)
                .el("IsWaitlistAvailable", c.schedule.waitlist && full).el("IsEnrolled", false)
                .el("HideCancel", false).el("ID", c.id)
                .el("IsAvailable", !c.cancelled && s.programOf(c.schedule).online && c.start().isAfter(LocalDateTime.now()))
                .el("StartDateTime", DT.format(c.start())).el("EndDateTime", DT.format(c.end()));
        description(x, s, c.schedule.descriptionId);
        staff(x, s.staff.get(c.schedule.staffId));
        if (extra != null) extra.accept(x);
        x.close("Class");
    }

    private void schedule(Xml x, Site s, Schedule sc, Consumer<Xml> extra) {
        LocalDate first = sc.classes.isEmpty() ? seed.today : sc.classes.get(0).date;
        LocalDate last = sc.classes.isEmpty() ? seed.today : sc.classes.get(sc.classes.size() - 1).date;
        boolean future = false;
        Set<String> enrolled = new TreeSet<>();
        for (ClassInst c : sc.classes) {
            if (c.start().isAfter(LocalDateTime.now()) && !c.cancelled) {
                future = true;
                for (Visit v : visits(s, c.id)) enrolled.add(v.clientId);
            }
        }
        x.open("ClassSchedule").el("ID", sc.id);
        description(x, s, sc.descriptionId);
        staff(x, s.staff.get(sc.staffId));
        location(x, s, sc.locationId);
        x.el("StartDate", dt(first)).el("EndDate", dt(last)).el("StartTime", DT.format(first.atTime(sc.start)))
                .el("EndTime", DT.format(first.atTime(sc.end)));
        for (DayOfWeek d : new DayOfWeek[]{DayOfWeek.SUNDAY, DayOfWeek.MONDAY,
                DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY, DayOfWeek.THURSDAY,
                DayOfWeek.FRIDAY, DayOfWeek.SATURDAY}) {
            String n = d.name();
            x.el("Day" + n.charAt(0) + n.substring(1).toLowerCase(Locale.ROOT), sc.weekdays.contains(d));
        }
        x.el("IsAvailable", future && s.programOf(sc).online && enrolled.size() < sc.max);
        if (extra != null) extra.accept(x);
        x.close("ClassSchedule");
    }

    private void clientResults(Xml x, Site s, List<String[]> results) {
        clientResults(x, s, results, "Added");
    }

    /** Clients/Client with Action and Messages: a null or "+..." result is done, anything else failed. */
    private void clientResults(Xml x, Site s, List<String[]> results, String done) {
        x.open("Clients");
        for (String[] r : results) {
            Client c = s.clients.get(r[0]);
            boolean ok = r[1] == null || r[1].startsWith("+");
            x.open("Client").el("ID", r[0]).el("FirstName", c.fields.get("FirstName"))
                    .el("LastName", c.fields.get("LastName")).el("Action", ok ? done : "Failed");
            List<String> m = new ArrayList<>();
            if (r[1] != null && r[1].length() > 1) m.add(ok ? r[1].substring(1) : r[1]);
            messages(x, m).close("Client");
        }
        x.close("Clients");
    }

    private void visit(Xml x, Site s, Visit v) {
        ClassInst c = s.classes.get(v.classId);
        x.open("Visit").el("ID", v.id).el("ClassID", c.id).el("AppointmentID", 0)
                .el("StartDateTime", DT.format(c.start())).el("EndDateTime", DT.format(c.end())).el("Name", name(s, c));
        staff(x, s.staff.get(c.schedule.staffId));
        location(x, s, c.schedule.locationId);
        clientRef(x, s.clients.get(v.clientId));
        x.el("WebSignup", v.web).el("SignedIn", true).el("MakeUp", false).el("LateCancelled", false).close("Visit");
    }

    private void client(Xml x, Client c, boolean card, String action, List<String> messages) {
        x.open("Client");
        for (String f : CLIENT_FIELDS) {
            String v = c.fields.get(f);
            if (v != null && f.equals("PhotoURL")) v = imageBase + v;
            if (v != null && f.equals("BirthDate") && v.length() == 10) v += "T00:00:00";
            x.el(f, v);
        }
        x.el("IsProspect", false).el("AccountBalance", c.balance);
        if (card && c.card != null) {
            x.open("ClientCreditCard").el("CardType", c.card.type).el("LastFour", c.card.lastFour())
                    .el("CardHolder", c.card.holder).el("ExpMonth", c.card.month).el("ExpYear", c.card.year)
                    .el("Address", c.card.address).el("PostalCode", c.card.postal).close("ClientCreditCard");
        }
        if (action != null) {
            x.el("Action", action);
            messages(x, messages);
        }
        x.close("Client");
    }

    private static void clientRef(Xml x, Client c) {
        x.open("Client").el("ID", c.id()).el("FirstName", c.fields.get("FirstName"))
                .el("LastName", c.fields.get("LastName")).close("Client");
    }

    private static Xml messages(Xml x, List<String> messages) {
        x.open("Messages");
        for (String m : messages) x.el("string", m);
        return x.close("Messages");
    }

    private void staff(Xml x, Staff st) {
        x.open("Staff").el("ID", st.id).el("Name", st.name()).el("FirstName", st.first).el("LastName", st.last)
                .el("ImageURL", imageBase + st.image).el("Bio", st.bio).el("isMale", st.male).close("Staff");
    }

    private static void location(Xml x, Site s, int id) {
        x.open("Location").el("ID", id).el("SiteID", s.id);
        for (Map.Entry<String, String> e : s.locations.get(id).attrs.entrySet()) x.el(e.getKey(), e.getValue());
        x.el("HasClasses", true).close("Location");
    }

    private static void description(Xml x, Site s, int id) {
        Seed.Description d = s.descriptions.get(id);
        x.open("ClassDescription").el("ID", d.id).el("Name", d.name).el("Description", d.text);
        program(x, s.programs.get(d.programId));
        x.close("ClassDescription");
    }

    private static void program(Xml x, Seed.Program p) {
        x.open("Program").el("ID", p.id).el("Name", p.name).el("ScheduleType", p.type).el("CancelOffset", 0).close("Program");
    }

    private static void sessionType(Xml x, Site s, SessionType st) {
        x.open("SessionType").el("ID", st.id).el("Name", st.name).el("DefaultTimeLength", st.length)
                .el("ProgramID", st.programId).close("SessionType");
    }

    private static String dt(LocalDate d) {
        return DT.format(d.atStartOfDay());
    }

    /** A tiny writer of element text; null values are left out. */
    static final class Xml {
        final StringBuilder sb = new StringBuilder();

        Xml open(String n) {
            sb.append('<').append(n).append('>');
            return this;
        }

        Xml close(String n) {
            sb.append("</").append(n).append('>');
            return this;
        }

        Xml el(String n, Object v) {
            if (v != null) {
                String t = v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : String.valueOf(v);
                open(n).sb.append(esc(t));
                close(n);
            }
            return this;
        }

        static String esc(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }
    }

    // ------------------------------------------------------------------ request reading

    private static Element first(Element e) {
        if (e == null) return null;
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        return null;
    }

    private static Element child(Element e, String name) {
        if (e == null) return null;
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getLocalName())) return (Element) n;
        }
        return null;
    }

    private static List<Element> elements(Element e) {
        List<Element> out = new ArrayList<>();
        for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) out.add((Element) n);
        }
        return out;
    }

    private static String text(Element e, String name) {
        Element c = child(e, name);
        return c == null ? null : c.getTextContent().trim();
    }

    private static List<String> items(Element e, String container) {
        List<String> out = new ArrayList<>();
        for (Element c : elements(child(e, container))) {
            String t = c.getTextContent().trim();
            if (!t.isEmpty()) out.add(t);
        }
        return out;
    }

    private static int integer(String v, String field) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            throw invalid("Invalid value '" + v + "' for " + field + ".");
        }
    }

    private static Set<Integer> ints(List<String> values) {
        Set<Integer> out = new TreeSet<>();
        for (String v : values) out.add(integer(v, "ID"));
        return out;
    }

    private static BigDecimal money(String v, String field) {
        try {
            return new BigDecimal(v.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (RuntimeException e) {
            throw invalid("Invalid value '" + v + "' for " + field + ".");
        }
    }

    private static LocalDate date(Element e, String field) {
        String v = text(e, field);
        try {
            return LocalDate.parse(v.substring(0, 10));
        } catch (RuntimeException ex) {
            throw invalid("Invalid value '" + v + "' for " + field + ".");
        }
    }

    private static LocalDateTime dateTime(Element e, String field) {
        String v = text(e, field);
        try {
            return v.length() == 10 ? LocalDate.parse(v).atStartOfDay() : LocalDateTime.parse(v);
        } catch (RuntimeException ex) {
            throw invalid("Invalid value '" + v + "' for " + field + ".");
        }
    }
}
