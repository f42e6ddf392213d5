/*
 * Builds model objects with only a date or program id set, sorts them with each response class's
 * static comparator, and checks the resulting order by object identity. Undated objects must sort
 * after dated ones. For purchases only the first two positions are checked, so the order between
 * an item without a sale and an item whose sale has no date is left open.
 */
package com.weldaza.fma.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * The responses' comparators order by date, earliest first, with undated items last.
 */
public class ResponseComparatorsTest {

    /**
     * A null time gives a null start date, which is the undated case.
     */
    private static Visit visit(Long time) {
        Visit visit = new Visit();
        visit.setStartDateTime(time == null ? null : new Date(time));
        return visit;
    }

    @Test
    public void visitsByStartTimeUndatedLast() {
        Visit none = visit(null);
        Visit late = visit(3000L);
        Visit early = visit(1000L);
        List<Visit> visits = new ArrayList<Visit>(Arrays.asList(none, late, early));
        // The input order is none, late (3000), early (1000). After sorting it must be early,
        // late, none.
        Collections.sort(visits, GetVisitsResponse.getVisitComparatorByDate());
        assertEquals(Arrays.asList(early, late, none), visits);
    }

    @Test
    public void purchasesBySaleDateItemsWithoutSaleOrDateLast() {
        SaleItem noSale = new SaleItem();
        SaleItem noDate = new SaleItem();
        noDate.setSale(new Sale());
        SaleItem late = new SaleItem();
        late.setSale(new Sale());
        late.getSale().setSaleDateTime(new Date(5000L));
        SaleItem early = new SaleItem();
        early.setSale(new Sale());
        early.getSale().setSaleDateTime(new Date(2000L));
        List<SaleItem> items = new ArrayList<SaleItem>(Arrays.asList(noSale, late, noDate, early));
        Collections.sort(items, GetPurchasesResponse.getSaleItemComparatorByDate());
        // Only the two dated items are pinned. The two undated items may come in either order
        // after them.
        assertSame(early, items.get(0));
        assertSame(late, items.get(1));
    }

    @Test
    public void enrollmentsAndBookableItemsByStartUndatedLast() {
        ClassSchedule undated = new ClassSchedule();
        ClassSchedule june = new ClassSchedule();
        june.setStartDate(new Date(9000L));
        ClassSchedule may = new ClassSchedule();
        may.setStartDate(new Date(8000L));
        List<ClassSchedule> schedules = new ArrayList<ClassSchedule>(Arrays.asList(undated, june, may));
        // The schedules are sorted by start date, 8000 before 9000, with the one without a date
        // last.
        Collections.sort(schedules, GetEnrollmentsResponse.getClassScheduleByDate());
        assertEquals(Arrays.asList(may, june, undated), schedules);

        ScheduleItem undatedItem = new ScheduleItem();
        ScheduleItem ten = new ScheduleItem();
        ten.setStartDateTime(new Date(10000L));
        ScheduleItem nine = new ScheduleItem();
        nine.setStartDateTime(new Date(9000L));
        List<ScheduleItem> items = new ArrayList<ScheduleItem>(Arrays.asList(undatedItem, ten, nine));
        // The items are sorted by start time, 9000 before 10000, with the one without a time last.
        Collections.sort(items, GetBookableItemsResponse.getItemComparatorByDate());
        assertEquals(Arrays.asList(nine, ten, undatedItem), items);
    }

    @Test
    public void sessionTypesByProgramIdValue() {
        SessionType high = new SessionType();
        high.setProgramID(1000);
        SessionType low = new SessionType();
        low.setProgramID(200);
        SessionType sameAsHigh = new SessionType();
        // 1000 lies outside the range of boxed Integers that are cached, so this is a separate
        // object from high's. The comparator must therefore compare by value.
        sameAsHigh.setProgramID(Integer.valueOf(1000));
        List<SessionType> types = new ArrayList<SessionType>(Arrays.asList(high, low, sameAsHigh));
        Collections.sort(types, GetSessionTypesResponse.getSessionTypeComparatorByProgramID());
        // high and sameAsHigh compare equal, and Collections.sort is stable, so they keep their
        // input order after low.
        assertEquals(Arrays.asList(low, high, sameAsHigh), types);
    }
}
