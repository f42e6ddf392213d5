package stubserver;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Stands in for the records behind the two servers the app talks to: the gym chain's database (owners,
 * gyms, contacts, settings, promos) and the booking API's sites (locations, programs, classes, staff,
 * clients, client services, visits, appointments, waitlists, sales). Read from stubs/seed.xml at each
 * start, kept in memory only; day offsets in the file become dates relative to the start day.
 */
public final class Seed {

    public static final class Owner {
        String id;
        boolean enabled;
    }

    public static final class Gym {
        String id, owner, siteId, locationId;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final Map<String, String> contact = new LinkedHashMap<>();
        final List<String[]> links = new ArrayList<>();
        final Map<String, String> settings = new LinkedHashMap<>();
        final List<Map<String, String>> promos = new ArrayList<>();
    }

    public static final class Location {
        int id;
        final Map<String, String> attrs = new LinkedHashMap<>();
    }

    public static final class Program {
        int id;
        String name, type;
        boolean online;
    }

    public static final class Description {
        int id, programId;
        String name, text;
    }

    public static final class Staff {
        long id;
        String first, last, image, bio;
        boolean male;

        String name() {
            return first + " " + last;
        }
    }

    public static final class Schedule {
        int id, descriptionId, locationId, max, web;
        long staffId;
        LocalTime start, end;
        int from, to;
        /** Hours before a class's start within which a plain cancel is refused (a late cancel). */
        int lateCancel;
        Set<DayOfWeek> weekdays = EnumSet.allOf(DayOfWeek.class);
        Set<Integer> cancelled = new TreeSet<>();
        boolean waitlist;
        final List<ClassInst> classes = new ArrayList<>();
    }

    public static final class ClassInst {
        int id;
        Schedule schedule;
        LocalDate date;
        boolean cancelled;

        LocalDateTime start() {
            return date.atTime(schedule.start);
        }

        LocalDateTime end() {
            return date.atTime(schedule.end);
        }
    }

    public static final class SessionType {
        int id, programId, length;
        String name, description;
    }

    public static final class Availability {
        long staffId;
        Set<Integer> sessionTypes = new TreeSet<>();
        int locationId, from, to;
        LocalTime start, end;
    }

    public static final class Service {
        String id;
        long productId;
        String name;
        int programId, count, days;
        BigDecimal price, online, tax;
    }

    public static final class Card {
        String type, number, holder, month, year, address, postal;

        String lastFour() {
            return number.substring(number.length() - 4);
        }
    }

    public static final class Client {
        final Map<String, String> fields = new LinkedHashMap<>();
        BigDecimal balance = BigDecimal.ZERO;
        Card card;

        String id() {
            return fields.get("ID");
        }
    }

    public static final class ClientService {
        long id;
        String clientId, name;
        int programId, count, remaining;
        LocalDate paid, active, expires;
    }

    public static final class Visit {
        int id, classId;
        String clientId;
        Long serviceId;
        boolean web;
    }

    public static final class Appointment {
        int id;
        String clientId, notes;
        long staffId;
        int sessionTypeId, locationId;
        LocalDateTime start, end;
        Long serviceId;
    }

    public static final class SaleItem {
        String serviceId, description;
        BigDecimal price, paid, tax;
        int quantity;
    }

    public static final class Sale {
        long id;
        String clientId;
        LocalDateTime at;
        int locationId;
        final List<SaleItem> items = new ArrayList<>();
    }

    public static final class WaitEntry {
        long id;
        String clientId;
        int classId;
        LocalDateTime requested;
        LocalDate dateForward;
    }

    public static final class Site {
        String id, sourceName, sourcePass, user, userPass;
        final Map<Integer, Location> locations = new LinkedHashMap<>();
        final Map<Integer, Program> programs = new LinkedHashMap<>();
        final Map<Integer, Description> descriptions = new LinkedHashMap<>();
        final Map<Long, Staff> staff = new LinkedHashMap<>();
        final Map<Integer, Schedule> schedules = new LinkedHashMap<>();
        final Map<Integer, ClassInst> classes = new LinkedHashMap<>();
        final Map<Integer, SessionType> sessionTypes = new LinkedHashMap<>();
        final List<Availability> availability = new ArrayList<>();
        final Map<String, Service> services = new LinkedHashMap<>();
        final List<String> cardTypes = new ArrayList<>(), requiredFields = new ArrayList<>(),
                referralTypes = new ArrayList<>();
        boolean showLiability;
        String liability;
        final Map<String, Client> clients = new LinkedHashMap<>();
        final List<ClientService> clientServices = new ArrayList<>();
        final List<Visit> visits = new ArrayList<>();
        final List<Appointment> appointments = new ArrayList<>();
        final List<Sale> sales = new ArrayList<>();
        final List<WaitEntry> waitlist = new ArrayList<>();
        long nextId = 1;

        Program programOf(Schedule s) {
            return programs.get(descriptions.get(s.descriptionId).programId);
        }

        boolean isEnrollment(Schedule s) {
            return "Enrollment".equals(programOf(s).type);
        }
    }

    final LocalDate today = LocalDate.now();
    final Map<String, Owner> owners = new LinkedHashMap<>();
    final Map<String, Gym> gyms = new LinkedHashMap<>();
    final Map<String, Site> sites = new LinkedHashMap<>();

    /** Reads the seed file; called once per server start. */
    static Seed load(File file) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        Element root = f.newDocumentBuilder().parse(file).getDocumentElement();
        Seed seed = new Seed();
        for (Element e : children(root, "owner")) {
            Owner o = new Owner();
            o.id = e.getAttribute("id");
            o.enabled = Boolean.parseBoolean(e.getAttribute("enabled"));
            seed.owners.put(o.id, o);
        }
        for (Element e : children(root, "gym")) {
            Gym g = new Gym();
            g.id = e.getAttribute("id");
            g.owner = e.getAttribute("owner");
            g.siteId = e.getAttribute("site");
            g.locationId = e.getAttribute("location");
            for (String k : new String[]{"name", "city", "country", "state", "studio"}) {
                g.attrs.put(k, e.getAttribute(k));
            }
            Element c = children(e, "contact").get(0);
            g.contact.putAll(attributes(c));
            for (Element l : children(c, "link")) {
                g.links.add(new String[]{l.getAttribute("url"), l.getAttribute("label")});
            }
            g.settings.putAll(attributes(children(e, "settings").get(0)));
            for (Element p : children(e, "promo")) {
                g.promos.add(attributes(p));
            }
            seed.gyms.put(g.id, g);
        }
        for (Element e : children(root, "site")) {
            Site s = seed.readSite(e);
            seed.sites.put(s.id, s);
        }
        return seed;
    }

    private Site readSite(Element e) {
        Site s = new Site();
        s.id = e.getAttribute("id");
        s.sourceName = e.getAttribute("sourcename");
        s.sourcePass = e.getAttribute("sourcepass");
        s.user = e.getAttribute("username");
        s.userPass = e.getAttribute("userpass");
        for (Element x : children(e, "location")) {
            Location l = new Location();
            l.id = num(x, "id");
            l.attrs.putAll(attributes(x));
            l.attrs.remove("id");
            s.locations.put(l.id, l);
        }
        for (Element x : children(e, "program")) {
            Program p = new Program();
            p.id = num(x, "id");
            p.name = x.getAttribute("name");
            p.type = x.getAttribute("type");
            p.online = !"false".equals(x.getAttribute("online"));
            s.programs.put(p.id, p);
        }
        for (Element x : children(e, "description")) {
            Description d = new Description();
            d.id = num(x, "id");
            d.programId = num(x, "program");
            d.name = x.getAttribute("name");
            d.text = x.getTextContent().trim();
            s.descriptions.put(d.id, d);
        }
        for (Element x : children(e, "staff")) {
            Staff st = new Staff();
            st.id = Long.parseLong(x.getAttribute("id"));
            st.first = x.getAttribute("first");
            st.last = x.getAttribute("last");
            st.male = Boolean.parseBoolean(x.getAttribute("male"));
            st.image = x.getAttribute("image");
            st.bio = x.getTextContent().trim();
            s.staff.put(st.id, st);
        }
        for (Element x : children(e, "schedule")) {
            Schedule sc = new Schedule();
            sc.id = num(x, "id");
            sc.descriptionId = num(x, "description");
            sc.staffId = Long.parseLong(x.getAttribute("staff"));
            sc.locationId = num(x, "location");
            sc.start = LocalTime.parse(x.getAttribute("start"));
            sc.end = LocalTime.parse(x.getAttribute("end"));
            int[] range = range(x.getAttribute("days"));
            sc.from = range[0];
            sc.to = range[1];
            if (x.hasAttribute("weekdays")) {
                sc.weekdays = EnumSet.noneOf(DayOfWeek.class);
                for (String d : x.getAttribute("weekdays").split(",")) {
                    sc.weekdays.add(DayOfWeek.valueOf(d.trim()));
                }
            }
            for (String d : x.getAttribute("cancelled").split(",")) {
                if (!d.trim().isEmpty()) {
                    sc.cancelled.add(Integer.parseInt(d.trim()));
                }
            }
            sc.max = num(x, "max");
            sc.web = num(x, "web");
            sc.waitlist = Boolean.parseBoolean(x.getAttribute("waitlist"));
            sc.lateCancel = x.hasAttribute("latecancel") ? num(x, "latecancel") : 0;
            for (int d = sc.from; d <= sc.to; d++) {
                LocalDate date = today.plusDays(d);
                if (sc.weekdays.contains(date.getDayOfWeek())) {
                    ClassInst c = new ClassInst();
                    c.id = sc.id * 100 + 50 + d;
                    c.schedule = sc;
                    c.date = date;
                    c.cancelled = sc.cancelled.contains(d);
                    sc.classes.add(c);
                    s.classes.put(c.id, c);
                }
            }
            s.schedules.put(sc.id, sc);
        }
        for (Element x : children(e, "sessiontype")) {
            SessionType t = new SessionType();
            t.id = num(x, "id");
            t.name = x.getAttribute("name");
            t.programId = num(x, "program");
            t.length = num(x, "length");
            t.description = x.getTextContent().trim();
            s.sessionTypes.put(t.id, t);
        }
        for (Element x : children(e, "availability")) {
            Availability a = new Availability();
            a.staffId = Long.parseLong(x.getAttribute("staff"));
            for (String t : x.getAttribute("sessiontypes").split(",")) {
                a.sessionTypes.add(Integer.parseInt(t.trim()));
            }
            a.locationId = num(x, "location");
            int[] range = range(x.getAttribute("days"));
            a.from = range[0];
            a.to = range[1];
            a.start = LocalTime.parse(x.getAttribute("start"));
            a.end = LocalTime.parse(x.getAttribute("end"));
            s.availability.add(a);
        }
        for (Element x : children(e, "service")) {
            Service v = new Service();
            v.id = x.getAttribute("id");
            v.productId = Long.parseLong(x.getAttribute("product"));
            v.name = x.getAttribute("name");
            v.programId = num(x, "program");
            v.price = money(x.getAttribute("price"));
            v.online = money(x.getAttribute("online"));
            v.tax = new BigDecimal(x.getAttribute("tax"));
            v.count = num(x, "count");
            v.days = num(x, "days");
            s.services.put(v.id, v);
        }
        for (Element x : children(e, "cardtype")) {
            s.cardTypes.add(x.getTextContent().trim());
        }
        for (Element x : children(e, "requiredfield")) {
            s.requiredFields.add(x.getTextContent().trim());
        }
        for (Element x : children(e, "referraltype")) {
            s.referralTypes.add(x.getTextContent().trim());
        }
        for (Element x : children(e, "liability")) {
            s.showLiability = Boolean.parseBoolean(x.getAttribute("show"));
            s.liability = x.getTextContent().trim();
        }
        for (Element x : children(e, "client")) {
            Client c = new Client();
            c.fields.putAll(attributes(x));
            c.balance = money(c.fields.remove("balance"));
            for (Element k : children(x, "card")) {
                Card card = new Card();
                card.type = k.getAttribute("type");
                card.number = k.getAttribute("number");
                card.holder = k.getAttribute("holder");
                card.month = k.getAttribute("month");
                card.year = k.getAttribute("year");
                card.address = k.getAttribute("address");
                card.postal = k.getAttribute("postal");
                c.card = card;
            }
            s.clients.put(c.id(), c);
        }
        for (Element x : children(e, "clientservice")) {
            ClientService cs = new ClientService();
            cs.id = Long.parseLong(x.getAttribute("id"));
            cs.clientId = x.getAttribute("client");
            cs.programId = num(x, "program");
            cs.name = x.getAttribute("name");
            cs.count = num(x, "count");
            cs.remaining = num(x, "remaining");
            cs.paid = today.plusDays(num(x, "paid"));
            cs.active = today.plusDays(num(x, "active"));
            cs.expires = today.plusDays(num(x, "expires"));
            s.clientServices.add(cs);
        }
        for (Element x : children(e, "visit")) {
            Visit v = new Visit();
            v.id = num(x, "id");
            v.clientId = x.getAttribute("client");
            v.classId = num(x, "class");
            v.serviceId = x.hasAttribute("service") ? Long.valueOf(x.getAttribute("service")) : null;
            s.visits.add(v);
        }
        for (Element x : children(e, "appointment")) {
            Appointment a = new Appointment();
            a.id = num(x, "id");
            a.clientId = x.getAttribute("client");
            a.staffId = Long.parseLong(x.getAttribute("staff"));
            a.sessionTypeId = num(x, "sessiontype");
            a.locationId = num(x, "location");
            a.start = today.plusDays(num(x, "day")).atTime(LocalTime.parse(x.getAttribute("start")));
            a.end = a.start.plusMinutes(s.sessionTypes.get(a.sessionTypeId).length);
            a.notes = x.getAttribute("notes");
            a.serviceId = x.hasAttribute("service") ? Long.valueOf(x.getAttribute("service")) : null;
            s.appointments.add(a);
        }
        for (Element x : children(e, "waitlist")) {
            WaitEntry w = new WaitEntry();
            w.id = Long.parseLong(x.getAttribute("id"));
            w.clientId = x.getAttribute("client");
            w.classId = num(x, "class");
            w.requested = today.plusDays(num(x, "requested")).atTime(9, 0);
            s.waitlist.add(w);
        }
        for (Element x : children(e, "sale")) {
            Sale sale = new Sale();
            sale.id = Long.parseLong(x.getAttribute("id"));
            sale.clientId = x.getAttribute("client");
            sale.at = today.plusDays(num(x, "day")).atTime(LocalTime.parse(x.getAttribute("time")));
            sale.locationId = num(x, "location");
            for (Element i : children(x, "item")) {
                SaleItem item = new SaleItem();
                item.serviceId = i.getAttribute("service");
                item.description = i.getAttribute("description");
                item.price = money(i.getAttribute("price"));
                item.paid = money(i.getAttribute("paid"));
                item.tax = money(i.getAttribute("tax"));
                item.quantity = num(i, "quantity");
                sale.items.add(item);
            }
            s.sales.add(sale);
        }
        // New records get ids above every seeded one, whatever their kind.
        long max = 0;
        for (ClientService cs : s.clientServices) max = Math.max(max, cs.id);
        for (Sale sale : s.sales) max = Math.max(max, sale.id);
        for (WaitEntry w : s.waitlist) max = Math.max(max, w.id);
        for (Visit v : s.visits) max = Math.max(max, v.id);
        for (Appointment a : s.appointments) max = Math.max(max, a.id);
        s.nextId = max + 1;
        return s;
    }

    static BigDecimal money(String s) {
        return new BigDecimal(s == null || s.isEmpty() ? "0" : s).setScale(2, RoundingMode.HALF_UP);
    }

    private static int num(Element e, String attr) {
        return Integer.parseInt(e.getAttribute(attr).trim());
    }

    private static int[] range(String s) {
        String[] p = s.split("\\.\\.");
        return new int[]{Integer.parseInt(p[0].trim()), Integer.parseInt(p[p.length - 1].trim())};
    }

    static List<Element> children(Element e, String name) {
        List<Element> out = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                out.add((Element) n);
            }
        }
        return out;
    }

    private static Map<String, String> attributes(Element e) {
        Map<String, String> m = new LinkedHashMap<>();
        NamedNodeMap a = e.getAttributes();
        for (int i = 0; i < a.getLength(); i++) {
            m.put(a.item(i).getNodeName(), a.item(i).getNodeValue());
        }
        return m;
    }
}
