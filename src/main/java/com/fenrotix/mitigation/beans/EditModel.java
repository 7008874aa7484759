package com.fenrotix.mitigation.beans;

/**
 * Element type of the code list that GenericDAO.getSearchedPricingItems takes; the search does not
 * read it, so it carries nothing.
 */
public class EditModel {
}
