package com.britevan.tiatele.models;

/**
 * One detail entry of a FavouriteForm category. Nothing reads a field of it.
 */
public class FavouriteCategoryDetails {
}
