package com.weldaza.fma.views.widgets;

import com.weldaza.fma.model.Gym;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the country → state → studio rows for the gym picker's chained spinners.
 */
public class SelectionHierarchyBuilder {

    /**
     * Groups the gyms by country, then by state, keeping the order in which each first appears.
     * The studio rows show the gym's studio name and are tagged with the Gym; country and state
     * rows have no tag.
     */
    public static List<SelectionItem> buildSelectionHierarchy(List<Gym> gyms) {
        Map<String, Map<String, List<SelectionItem>>> countries =
                new LinkedHashMap<String, Map<String, List<SelectionItem>>>();
        for (Gym gym : gyms) {
            Map<String, List<SelectionItem>> states = countries.get(gym.getCountry());
            if (states == null) {
                states = new LinkedHashMap<String, List<SelectionItem>>();
                countries.put(gym.getCountry(), states);
            }
            List<SelectionItem> studios = states.get(gym.getState());
            if (studios == null) {
                studios = new ArrayList<SelectionItem>();
                states.put(gym.getState(), studios);
            }
            studios.add(new SelectionItem(gym.getStudio(), gym, null));
        }

        List<SelectionItem> countryItems = new ArrayList<SelectionItem>();
        for (Map.Entry<String, Map<String, List<SelectionItem>>> country : countries.entrySet()) {
            List<SelectionItem> stateItems = new ArrayList<SelectionItem>();
            for (Map.Entry<String, List<SelectionItem>> state : country.getValue().entrySet()) {
                stateItems.add(new SelectionItem(state.getKey(), null, state.getValue()));
            }
            countryItems.add(new SelectionItem(country.getKey(), null, stateItems));
        }
        return countryItems;
    }
}
